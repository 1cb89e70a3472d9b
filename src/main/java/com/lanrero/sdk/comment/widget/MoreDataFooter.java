/*
 * A footer inflated from its own layout that shows a single text line, which setLoadingText
 * replaces.
 */
package com.lanrero.sdk.comment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.sdk.R;

/**
 * 用于显示“加载更多”这种提示信息
 */
public class MoreDataFooter extends LinearLayout {
    private TextView loadMoreText;
    private String loadingText;

    public MoreDataFooter(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View root = inflate(getContext(), R.layout.view_more_data_foot, this);
        loadMoreText = (TextView) root.findViewById(R.id.load_more_tv);
    }

    /**
     * Null or empty text is ignored, so the label keeps the layout's text or the last one set.
     */
    public void setLoadingText(String text) {
        if (!TextUtils.isEmpty(text)) {
            loadingText = text;
            loadMoreText.setText(loadingText);
        }
    }


}
