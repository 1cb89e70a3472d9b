/*
 * A Dialog that takes a layout or view, applies optional animation and size settings to its window
 * and shows itself in one step. The constructor captures the window and its attribute object.
 * showContent sets the content view, edits those attributes and writes them back before calling
 * show.
 */
package com.lanrero.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanrero.framework.R;

/**
 * 使用方法:
 * 1. ConfigurableDialog dialog = new ConfigurableDialog(context);
 * 2. View contentView = dialog.inflateView(layoutId);
 */
public class ConfigurableDialog extends Dialog {
    private Context context;
    private android.view.Window window = null;
    private WindowManager.LayoutParams layoutParams = null;
    private int width = 0;//对话框的宽度
    private int height = 0;//对话框的高度
    private int windowAnimation = -1;  //自定义Dialog显示隐藏动画
    private View contentView;

    public ConfigurableDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public ConfigurableDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.window = getWindow();// 得到对话框窗口
        this.layoutParams = window.getAttributes(); // 获取对话框当前的参数值
    }

    public View inflateView(int layoutId) {
        LayoutInflater mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout parameters are not applied;
        // showContent also shows the dialog.
        View view = mInflate.inflate(layoutId, null);
        showContent(view);
        return view;
    }

    /**
     * 设置内容view并显示对话框
     *
     * @param view
     */
    public void showContent(final View view) {
        contentView = view;
        setContentView(view);
        if (windowAnimation != -1) {
            window.setWindowAnimations(windowAnimation); // 添加动画
        }
        // A width of 0 leaves the window width as the theme set it, and a height that is not
        // positive becomes WRAP_CONTENT.
        if (width != 0) {
            layoutParams.width = width;
        }
        if (height > 0) {
            layoutParams.height = height;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(layoutParams);
        // Any exception from show is caught and dropped, so the caller gets no error if the window
        // cannot be shown.
        try {
            show();
        } catch (Exception e) {

        }
    }


    public void hideAndDismiss() {
        try {
            hide();
            dismiss();
        } catch (Exception e) {
        }

    }

}
