/*
 * A horizontal row of text items where the selected item's icon shows the selected image and every
 * other item shows the unselected one. addItem appends items one at a time, keeping their views in
 * itemViews in insertion order, and selectedIndex indexes into that list. A tap or selectByText
 * changes selectedIndex, after which refreshSelection repaints every icon; only a tap notifies the
 * listener. Because selectedIndex starts at 0, the first item added is marked selected at once.
 */
package com.lanrero.sdk.userupload.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanrero.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选控件
 */
public class SingleChoiceView extends LinearLayout {

    public interface OnItemChooseListener {
        void onItemChoose(View view, String name);
    }

    private List<View> itemViews = new ArrayList<>();

    private int selectedIndex = 0;
    private OnItemChooseListener listener;

    public SingleChoiceView(@NonNull Context context) {
        this(context, null);
    }

    public SingleChoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleChoiceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * 添加一个子项
     *
     * @param data 子项文本
     */
    public void addItem(String data) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_choice, this, false);
        final TextView textView = view.findViewById(R.id.text);
        final ImageView imageView = view.findViewById(R.id.icon);
        textView.setText(data);
        imageView.setImageResource(R.mipmap.icon_type_unselected);
        itemViews.add(view);
        addView(view);
        view.setOnClickListener(v -> onItemClicked(view, data, v));
        // Repainting after each add keeps the new icon in step with selectedIndex; e.g. the first
        // item added is switched to the selected image straight after being set to unselected
        // above.
        refreshSelection();
    }

    /**
     * 子项点击时
     *
     * @param view 子项view
     * @param data 子项文本
     * @param v 被点击的view
     */
    private void onItemClicked(View view, String data, View v) {
        // 改变选中项索引值
        for (int i = 0; i < itemViews.size(); i++) {
            View itemView = itemViews.get(i);
            if (view == itemView) {
                selectedIndex = i;

                refreshSelection();
            }
        }
        // The listener is called even when the item that was already selected is tapped again.
        if (listener != null) {
            listener.onItemChoose(view, data);
        }
    }

    /**
     * 更新选中状态UI
     */
    private void refreshSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            final ImageView imageView = view.findViewById(R.id.icon);
            if (i == selectedIndex) {
                imageView.setImageResource(R.mipmap.icon_type_selected);
            } else {
                imageView.setImageResource(R.mipmap.icon_type_unselected);
            }
        }
    }

    /**
     * 根据文本改变选中状态
     *
     * @param text 子项文本
     */
    public void selectByText(String text) {
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            final TextView textView = view.findViewById(R.id.text);
            // TextUtils.equals compares the view's CharSequence with the given string by content;
            // the first matching item wins.
            if (TextUtils.equals(text, textView.getText())) {
                selectedIndex = i;
                break;
            }
        }
        // When nothing matches, selectedIndex keeps its old value and the icons are repainted
        // unchanged.
        refreshSelection();
    }

    /**
     * 获取当前选中项的文本
     *
     * @return 子项文本
     */
    public String getChooseText() {
        // Yields the selected item's text, or an empty string when selectedIndex lies outside the
        // list, e.g. before any item has been added.
        for (int i = 0; i < itemViews.size(); i++) {
            if (i == selectedIndex) {
                View view = itemViews.get(i);
                final TextView textView = view.findViewById(R.id.text);
                return textView.getText().toString();
            }
        }
        return "";
    }

    /**
     * 设置事件监听
     *
     * @param listener 监听者
     */
    public void setOnItemChooseListener(OnItemChooseListener listener) {
        this.listener = listener;
    }

}
