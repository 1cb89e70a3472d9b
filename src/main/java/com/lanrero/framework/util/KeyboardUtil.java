/*
 * Shows or hides the soft keyboard for an EditText. Showing posts a delayed task to AppContext's
 * handler that makes the field focusable and focused before asking InputMethodManager to show
 * input. Hiding goes through AppContext.runOnMain, which clears focus and hides input using the
 * field's window token.
 */
package com.lanrero.framework.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanrero.framework.AppContext;

public class KeyboardUtil {
    /**
     * 延时弹起键盘
     */
    public static void showKeyboardDelayed(final EditText editText, long delay) {
        AppContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // showSoftInput acts on the view that holds input focus, so the field is made
                // focusable and focused first.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null, in which case nothing is shown.
                if (imm != null) {
                    imm.showSoftInput(editText, 0);
                }
            }
        }, delay);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(final EditText editText) {
        AppContext.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Focus is cleared before hiding, so a later focus change does not bring the
                // keyboard straight back for this field.
                editText.clearFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });
    }

}
