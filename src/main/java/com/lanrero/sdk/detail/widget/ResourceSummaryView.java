/*
 * Shows a resource's name and description with one of two info arrangements. Movie-style resources
 * show the base row with score and year, plus two labeled info rows filled from the director and
 * cast. Other resources hide the base row and the first info row, and the second row shows the
 * full episode text under the title the layout gave it. The default title is saved once at init so
 * it can be restored after a movie-style call. The close icon forwards to closeListener, if one is
 * set.
 */
package com.lanrero.sdk.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;

public class ResourceSummaryView extends FrameLayout {

    private TextView titleView;
    private View closeView;
    private View baseLayout;    // 只有电影时用到
    private TextView scoreView;
    private TextView timeView;
    private View info1Layout;
    private TextView info1TitleView;
    private TextView info1ContentView;
    private View info2Layout;
    private TextView info2TitleView;
    /**
     * Captured from the inflated layout before any setData call can overwrite it.
     */
    private CharSequence info2DefaultTitle;
    private TextView info2ContentView;
    private TextView summaryContentView;

    private ResourceSummaryCloseListener closeListener;

    public ResourceSummaryView(Context context) {
        this(context, null);
    }

    public ResourceSummaryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceSummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // Making the panel clickable lets it consume touches, so taps on it do not fall through to
        // views underneath.
        setClickable(true);
    }

    private void initViews() {
        inflate(getContext(), R.layout.ys_view_resource_summary, this);
        titleView = findViewById(R.id.ys_summary_view_name);
        closeView = findViewById(R.id.ys_summary_view_close_img);
        baseLayout = findViewById(R.id.ys_summary_view_base_layout);
        scoreView = findViewById(R.id.ys_summary_view_score);
        timeView = findViewById(R.id.ys_summary_view_time);
        info1Layout = findViewById(R.id.ys_summary_view_1info);
        info1TitleView = findViewById(R.id.ys_summary_view_1info_title);
        info1ContentView = findViewById(R.id.ys_summary_view_1info_content);
        info2Layout = findViewById(R.id.ys_summary_view_2info);
        info2TitleView = findViewById(R.id.ys_summary_view_2info_title);
        // This read must happen right after the lookup, before any setText on info2TitleView.
        info2DefaultTitle = info2TitleView.getText();
        info2ContentView = findViewById(R.id.ys_summary_view_2info_content);
        summaryContentView = findViewById(R.id.ys_summary_view_summary_content);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public void setData(ResourceBean resourceBean) {
        titleView.setText(resourceBean.getName());
        // Each branch sets the visibility of all three layouts, so changing style between calls
        // leaves no stale row on screen.
        if (resourceBean.isMovieStyle()) {
            baseLayout.setVisibility(VISIBLE);
            info1Layout.setVisibility(VISIBLE);
            info2Layout.setVisibility(VISIBLE);

            scoreView.setText(resourceBean.getScoreStr());
            timeView.setText(resourceBean.getScreenTimeToYear());

            // These labels are fixed in code and overwrite the layout's title text for both info
            // rows.
            info1TitleView.setText("导演：");
            info1ContentView.setText(resourceBean.getDirector());
            info2TitleView.setText("主演：");
            info2ContentView.setText(resourceBean.getCast());

        } else {
            // This branch restores info2TitleView to its layout text, replacing any text
            // from an earlier movie-style call.
            info2TitleView.setText(info2DefaultTitle);
            baseLayout.setVisibility(GONE);
            info1Layout.setVisibility(GONE);
            info2Layout.setVisibility(VISIBLE);
            info2ContentView.setText(resourceBean.getEpisodeAllFormat());
        }
        // The description is set for both styles.
        summaryContentView.setText(resourceBean.getDescription());
    }

    public void setOnClickCloseListener(ResourceSummaryCloseListener listener) {
        this.closeListener = listener;
    }

    public interface ResourceSummaryCloseListener {
        void onClose();
    }
}
