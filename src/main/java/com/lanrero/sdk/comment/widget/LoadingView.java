/*
 * Status overlay that fills its parent and shows an icon, a line of text, or both. Each show
 * method makes the whole view visible again, and hide() removes it from layout. Tapping the icon
 * calls the registered ReloadListener, if one is set.
 */
package com.lanrero.sdk.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrero.sdk.R;

public class LoadingView extends RelativeLayout {

    private TextView noRecordText;
    private ImageView noNetworkIcon;
    private ReloadListener reloadListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, then added with MATCH_PARENT params so the content fills this
        // layout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.loading_view_layout, null, false);
        noNetworkIcon = rootView.findViewById(R.id.no_network_iv);
        noRecordText = rootView.findViewById(R.id.no_record_tv);
        noNetworkIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping before setOnReloadListener has been called does nothing.
                if (reloadListener != null) {
                    reloadListener.onReload();
                }

            }
        });
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);

    }

    public void setOnReloadListener(ReloadListener rl) {

        this.reloadListener = rl;
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Text only: the icon is hidden so only the message shows.
     */
    public void setLoadingText(String text) {
        this.setVisibility(VISIBLE);
        noNetworkIcon.setVisibility(GONE);
        noRecordText.setVisibility(VISIBLE);
        noRecordText.setText(text);
    }

    /**
     * Icon only: the text line is hidden.
     */
    public void setLoadingRes(int tipImg) {
        this.setVisibility(VISIBLE);
        noNetworkIcon.setVisibility(VISIBLE);
        noNetworkIcon.setImageResource(tipImg);
        noRecordText.setVisibility(GONE);
    }

    //显示loading
    public void showLoadingWithIcon(int tipImg, String tipText) {
        // Shows the icon and the text together, the only method that makes both visible.
        this.setVisibility(VISIBLE);
        noNetworkIcon.setVisibility(VISIBLE);
        noRecordText.setVisibility(VISIBLE);
        noNetworkIcon.setImageResource(tipImg);
        noRecordText.setText(tipText);
    }

    public interface ReloadListener {
        void onReload();
    }
}
