/*
 * Builds a bottom sheet menu of text rows. create inflates the menu layout and wraps it in a
 * BottomSheetDialog, addItems appends one centered TextView per string in call order, and show
 * displays the sheet. A tap on a row passes the dialog and that row's text to the item listener,
 * then dismisses the sheet while dismissOnClick is set.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.R;
import com.lanrero.framework.util.DensityUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomMenuBuilder {
    private Context context;
    private BottomSheetDialog dialog;
    private LinearLayout container;
    private OnItemClickListener itemClickListener;
    private boolean dismissOnClick = true;

    private BottomMenuBuilder(Context context) {
        this.context = context;
        View rootView = View.inflate(context, R.layout.dialog_bottom_menu, null);
        container = rootView.findViewById(R.id.container);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(rootView);
    }

    public BottomMenuBuilder addItems(String... items) {
        for (String str : items) {
            // Each call appends, so repeated calls or duplicate strings add more rows, and
            // duplicates reach the listener with the same text.
            container.addView(createItemView(str));
        }

        return this;
    }

    private View createItemView(final String text) {
        TextView tv_yes = new TextView(context);
        tv_yes.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tv_yes.setText(text);
        tv_yes.setTextColor(Color.parseColor("#454545"));
        tv_yes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_yes.setGravity(Gravity.CENTER);
        tv_yes.setPadding(0,
                DensityUtils.dpToPx(19f),
                0,
                DensityUtils.dpToPx(19f));

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at tap time, so setOnItemClickListener may be called
                // before or after addItems.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(dialog, text);
                }

                // Dismissal comes after the listener, so the listener still receives an open
                // dialog.
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });

        return tv_yes;
    }

    public BottomMenuBuilder setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * The constructor is private, so this factory is how a builder is obtained.
     */
    public static BottomMenuBuilder create(Context context) {
        return new BottomMenuBuilder(context);
    }

    public interface OnItemClickListener {
        void onItemClick(BottomSheetDialog dialog, String item);
    }
}
