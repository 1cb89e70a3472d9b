/*
 * Fits text into a TextView as a shortened excerpt ending in a colored two-character label when it
 * needs more than a given number of lines, and lets taps switch between the excerpt and the full
 * text, which has its own colored label. Lines are counted with a StaticLayout at the screen width
 * minus 40dp, not at the view's own width. The view's selected state records which form is shown:
 * true means the excerpt.
 */
package com.lanrero.sdk.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class TextExpander {

    private static int maxLines = 3;

    public static void setExpandableText(@NonNull TextView textView, int maxLines, String fullText) {
        setExpandableText(textView, maxLines, fullText, true);
    }

    /**
     * Builds both spanned forms up front, shows the excerpt and, when enabled, installs a toggling
     * click listener; text that fits is shown unchanged.
     */
    public static void setExpandableText(@NonNull final TextView textView, int maxLines, String fullText, boolean enabled) {
        // 获取 TextView 的宽度
        TextPaint textPaint = textView.getPaint();
        // For example, a density of 2.75 gives 40*2.75+0.5 = 110.5, which truncates to 110 px.
        int padding = dpToPx(textView.getContext(), 40);
        int screenWidth = textView.getContext().getResources().getDisplayMetrics().widthPixels;
        int targetWidth = screenWidth - padding; // 假设 TextView 的最大宽度为屏幕宽度减去 40dp

        // 创建 StaticLayout 来计算文本的实际显示情况
        StaticLayout layout = new StaticLayout(
                fullText, textPaint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        // 检查文本行数是否大于最大行数
        if (layout.getLineCount() > maxLines) {
            String expandedFullText = fullText + " 收起";
            final SpannableString expandedText = new SpannableString(expandedFullText);
            // Colors only the last two characters, the label after the space.
            expandedText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF719B")),
                    expandedFullText.length() - 2, expandedFullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // getLineStart(maxLines) is the offset where the first hidden line begins, and backing
            // off 5 characters leaves room for the suffix. With maxLines 3 and a fourth line
            // starting at offset 60, the excerpt keeps 55 characters; max keeps the end from going
            // negative.
            int visibleRange = Math.max(0, layout.getLineStart(maxLines) - 1 - 4);
            String collapsed = fullText.substring(0, visibleRange) + "...更多";
            final SpannableString collapsedText = new SpannableString(collapsed);
            collapsedText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF719B")), collapsed.length() - 2,
                    collapsed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            textView.setText(collapsedText);

            // 设置点击事件
            if (enabled)
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selected means the excerpt is showing, so this tap expands the text and
                        // clears the flag.
                        if (v.isSelected()) {
                            textView.setText(expandedText);
                            v.setSelected(false);
                        } else {
                            textView.setText(collapsedText);
                            v.setSelected(true);
                        }
                    }
                });
            // Marks the view as showing the excerpt, matching the text just set, even when no
            // listener was installed.
            textView.setSelected(true);

        } else {

            // 如果行数小于或等于最大行数，直接显示文本
            textView.setText(fullText);
            // Clears any listener left by an earlier call on the same view, but only when enabled.
            if (enabled)
                textView.setOnClickListener(null);
        }
    }

    private static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
