/*
 * A footer with a text line and a spinner that switches between a loading state and a finished
 * state. In the finished state showNoMore shows the text set by setLoadingText, or a fixed
 * default, and hides the spinner.
 */
package com.lanrero.sdk.comment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrero.sdk.R;

public class LoadMoreFooter extends LinearLayout {
    private TextView loadMoreText;
    private ProgressBar progressBar;
    private String loadingText;

    public LoadMoreFooter(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View root = inflate(getContext(), R.layout.view_nomore_data_foot, this);
        loadMoreText= (TextView) root.findViewById(R.id.load_more_tv);
        progressBar= (ProgressBar) root.findViewById(R.id.load_more_progress);
    }

    /**
     * The text is left as it is, so after showNoMore it still reads the finished message.
     */
    public void showLoading() {
        loadMoreText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Null or empty text is ignored, keeping the earlier value; the text is only applied on the
     * next showNoMore.
     */
    public void setLoadingText(String text) {
        if (!TextUtils.isEmpty(text)) {
            loadingText = text;
        }
    }

    public void showNoMore() {
        loadMoreText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(loadingText)) {
            loadMoreText.setText(loadingText);
        } else {
            loadMoreText.setText("已经全部加载完毕");
        }
        progressBar.setVisibility(GONE);
    }
}
