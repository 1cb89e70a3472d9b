/*
 * Builds a horizontal row of round color swatches, one RadioButton per hex string passed to
 * addColors, and maps each button id to its hex in colorMap. The group's check-change listener
 * looks up the hex, stores it in checkedColor and forwards it to the optional
 * OnColorCheckedListener. A task posted from the constructor checks the first swatch, which
 * selects and reports it.
 */
package com.lanrero.sdk.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description <p>颜色选择器</p>
 */
public class SimpleColorChooseView extends RadioGroup {

    private Map<Integer, String> colorMap = new HashMap<>();
    private OnColorCheckedListener listener;
    /**
     * getCheckedColor returns this until a swatch is checked; after that it holds that swatch's
     * hex.
     */
    private String checkedColor = "#ffffff";

    public void addColors(String... hexs) {
        for (String hex : hexs) {
            addColor(hex);
        }
    }

    private void addColor(String hex) {
        RadioButton button = new RadioButton(getContext());
        // Ids come from the child count before adding, so the first swatch gets id 1 and the third
        // id 3; colorMap is keyed by these ids.
        button.setId((getChildCount() + 1));
        LayoutParams params = new LayoutParams(DensityUtils.dp(12.0F), DensityUtils.dp(12.0F));
        params.leftMargin = DensityUtils.dp(5.0F);
        params.rightMargin = DensityUtils.dp(5.0F);
        button.setLayoutParams(params);
        addView(button);

        // mutate gives this button its own drawable state, so recoloring does not change drawables
        // loaded from the same resource for other swatches; layer 1 is the filled dot.
        LayerDrawable normalDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.bg_color_choose_item_normal, null).mutate();
        GradientDrawable ovalDrawable = (GradientDrawable) normalDrawable.getDrawable(1);
        ovalDrawable.setColor(Color.parseColor(hex));

        LayerDrawable checkedDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.bg_color_choose_item_checked, null).mutate();
        // In the checked look, layer 0 becomes a transparent ring stroked in the swatch color and
        // layer 1 the dot.
        GradientDrawable ringDrawable = (GradientDrawable) checkedDrawable.getDrawable(0);
        ringDrawable.setColor(Color.parseColor("#00000000"));
        ringDrawable.setStroke(DensityUtils.dp(1.0F), Color.parseColor(hex));
        ovalDrawable = (GradientDrawable) checkedDrawable.getDrawable(1);
        ovalDrawable.setColor(Color.parseColor(hex));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The checked entry must come first, because StateListDrawable uses the first matching
        // entry and the empty state set matches any state.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        stateListDrawable.setBounds(0, 0, stateListDrawable.getIntrinsicWidth(), stateListDrawable.getIntrinsicHeight());

        // set drawable to button
        button.setButtonDrawable(android.R.color.transparent);
        button.setBackground(stateListDrawable);

        // add to map
        colorMap.put(button.getId(), hex);
    }

    public void setOnColorCheckedListener(OnColorCheckedListener listener) {
        this.listener = listener;
    }

    private void onCheckedChanged(RadioGroup group, int id) {
        // colorMap.get yields null for an id it does not hold, and that null is then stored and
        // passed to the listener.
        checkedColor = colorMap.get(id);
        if (listener != null) {
            listener.onColorChecked(checkedColor);
        }
    }

    public SimpleColorChooseView(Context context) {
        this(context, null);
    }

    private void checkFirstChild() {
        if (getChildCount() > 0) {
            View firstChild = getChildAt(0);
            check(firstChild.getId());
        }
    }

    public SimpleColorChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener((group, checkedId) -> onCheckedChanged(group, checkedId));
        // Posted because the constructor runs before any swatch exists; the check runs later on
        // the main thread, after colors added in the same pass.
        post(() -> checkFirstChild());
    }

    public String getCheckedColor() {
        return checkedColor;
    }

    public interface OnColorCheckedListener {
        void onColorChecked(String color);
    }
}
