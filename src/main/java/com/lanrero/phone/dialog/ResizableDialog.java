/*
 * Dialog subclass that inflates a layout into itself, applies optional animation and size settings
 * to its window, and shows itself in one step.
 */
package com.lanrero.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrero.phone.R;

public class ResizableDialog extends Dialog {

    private int width;
    private int height;
    private Context context;
    private View contentView;
    /**
     * The window and its attributes are fetched once in the constructor and reused every time a
     * view is shown.
     */
    private Window window;
    private WindowManager.LayoutParams layoutParams;

    /**
     * animation style id
     */
    private int windowAnimations = -1;

    public ResizableDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public ResizableDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        window = getWindow();
        layoutParams = window.getAttributes();
    }

    /**
     * Inflates with no parent and shows at once, so the caller gets back a view that is already on
     * screen.
     */
    public View inflateView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewGroup = inflater.inflate(layoutId, null);
        showDialog(viewGroup);
        return viewGroup;
    }

    public void showDialog(View view) {
        contentView = view;
        setContentView(view);
        if (windowAnimations != -1)
            window.setWindowAnimations(windowAnimations);
        // A width of 0 leaves the theme's width as it is. The height falls back to WRAP_CONTENT
        // unless it is positive.
        if (width != 0) {
            layoutParams.width = width;
        }
        if (height > 0) {
            layoutParams.height = height;
        } else {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        window.setAttributes(layoutParams);

        // Exceptions from show() are swallowed, so a failed show leaves the dialog hidden without
        // telling the caller.
        try {
            show();
        } catch (Exception ignored) {
        }
    }

    public void dismissDialog() {
        try {
            // Calls hide and then dismiss, dropping any exception, so a failed dismissal never
            // reaches the caller.
            hide();
            dismiss();
        } catch (Exception ignored) {
        }
    }
}
