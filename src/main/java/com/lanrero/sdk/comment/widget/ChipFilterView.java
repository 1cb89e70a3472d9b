/*
 * Builds a horizontal row of chips, either plain labels from setTypeList or one chip per condition
 * from setConditions, appending to whatever chips the group already holds. With setConditions the
 * first chip starts checked, and each chip that later becomes checked reports the stored category
 * and that condition's key to the listener. The condition keys are also kept as strings in keys.
 */
package com.lanrero.sdk.comment.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

public class ChipFilterView<K> extends LinearLayout {

    private ChipGroup chipGroup;
    /**
     * Holds the chip labels after setTypeList, or the condition keys as strings after
     * setConditions, in chip order; each call replaces this list but not the chips already in the
     * group.
     */
    private List<String> keys;
    private String category;
    private ChipCheckedListener listener;
    public ChipFilterView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        View root=View.inflate(getContext(), R.layout.view_horizontal_chip_group_view,this);
        chipGroup=root.findViewById(R.id.type_chip_group);
    }

    public List<String> getTypeList(){
        return keys;
    }

    public void setTypeList(List<String> keys){
        this.keys=keys;
        for (String key : keys) {
            Chip chip = (Chip) View.inflate(getContext(), R.layout.view_item_chip, null);
            chip.setText(key);
            chipGroup.addView(chip);
        }
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
            }
        });
    }

    public void setConditions(List<ResourcePageBean.ConditionBean> conditions, String category, ChipCheckedListener listener){
        this.listener=listener;
        keys=new ArrayList<>();
        this.category=category;
        for (int i = 0; i < conditions.size(); i++) {
            Chip chip = (Chip) View.inflate(getContext(), R.layout.view_item_chip, null);
            chipGroup.addView(chip);
            final ResourcePageBean.ConditionBean bean=conditions.get(i);
            chip.setText(bean.getValue());
            // The first chip is checked before its own listener is attached below, so this initial
            // selection is not reported.
            if (i==0){
                chipGroup.check(chip.getId());
            }
            keys.add(String.valueOf(bean.getKey()));
            // The listener and category are read when the event fires, so a later setConditions
            // call changes what earlier chips report; a chip being unchecked reports nothing.
            chip.setOnCheckedChangeListener((buttonView, isChecked) -> {
                ChipCheckedListener checkedListener = this.listener;
                if (checkedListener!=null && isChecked){
                    checkedListener.onCheckedChanged(this.category,bean.getKey());
                }
            });
        }
    }

    public interface ChipCheckedListener{
        void onCheckedChanged(String category, String conditionKey);
    }
}
