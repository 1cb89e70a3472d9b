/*
 * Offers a two-level category choice in a bottom sheet and reports the picked pair to a callback.
 * All category and sub-category views are inflated once, up front. A map links each category view
 * to its own list of sub-category views. Tapping a category highlights it and swaps the
 * sub-category group to that category's views. Tapping a sub-category passes the matching
 * CategoryInfo and SubCategory to the listener, then closes the sheet. The first category is
 * selected as soon as the sheet shows.
 */
package com.lanrero.sdk.userupload.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.userupload.bean.CategoryInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryChooserDialog {

    public interface OnCategoryChosenListener
    {
        void onChoose(CategoryInfo category,CategoryInfo.SubCategory subCategory);
    }

    /**
     * categories must not be null and listener must not be null. Every CategoryInfo must return a
     * non-null sub-category list, because both loops below and the tap handler read it.
     */
    public static void show(Activity activity, List<CategoryInfo> categories, OnCategoryChosenListener listener) {
        // With no categories nothing is shown. Returning here also keeps the later
        // categoryViews.get(0) from failing on an empty list.
        if (categories.size() == 0) {
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View contentView = layoutInflater.inflate(R.layout.dialog_category_chooser, (ViewGroup) activity.getWindow().getDecorView(), false);
        ViewGroup categoryContainer = contentView.findViewById(R.id.category_container);
        ChipGroup subCategoryContainer = contentView.findViewById(R.id.sub_category_container);
        subCategoryContainer.setSingleLine(false);
        subCategoryContainer.setChipSpacing(DensityUtils.dpToPx(activity, 15.0F));
        // 缓存
        final List<TextView> categoryViews = new ArrayList<>();
        // The views are keyed by identity, so each category view finds exactly the sub-category
        // list built for it. The same TextView objects are added to and removed from the group
        // again on every category tap.
        final Map<TextView, List<TextView>> cache = new HashMap<>();

        for (CategoryInfo category : categories) {
            TextView categoryView = (TextView) layoutInflater.inflate(R.layout.item_category, categoryContainer, false);
            categoryView.setText(category.getCategory());
            List<TextView> subCategoryViews = new ArrayList<>();
            for (CategoryInfo.SubCategory subCategory : category.getSubCats()) {
                TextView subCategoryView = (TextView) layoutInflater.inflate(R.layout.item_sub_category, subCategoryContainer, false);
                subCategoryView.setText(subCategory.getCategory());
                subCategoryViews.add(subCategoryView);
            }
            cache.put(categoryView, subCategoryViews);
            categoryViews.add(categoryView);
        }

        // categoryViews keeps the order of categories, so index i here is also the category's
        // index in the input list.
        for (int i = 0; i < categoryViews.size(); i++) {
            TextView categoryView = categoryViews.get(i);
            
            categoryContainer.addView(categoryView);
            int finalI = i;
        // The handler sets every category view back to the idle colours, then paints only the
        // tapped one, so exactly one category looks selected.
        categoryView.setOnClickListener(arg0 -> {
            // 重置所有的一级分类COLOR
            for (TextView view: categoryViews)
            {
                view.setBackgroundColor(Color.parseColor("#F1F2F6"));
                view.setTextColor(Color.parseColor("#999999"));
            }

            // 重置当前被点中一级分类颜色
            categoryView.setBackgroundColor(Color.parseColor("#ffffff"));
            categoryView.setTextColor(Color.parseColor("#FF759E"));

            // The group is cleared before the cached views are added. A view that still had a
            // parent could not be added again, so a second tap on the same category would fail
            // without this step.
            subCategoryContainer.removeAllViews();
            List<TextView> subCategoryViews = cache.get(categoryView);
            if (subCategoryViews != null) {
                for (int j = 0; j < subCategoryViews.size(); j++) {
                    TextView subCategoryView = subCategoryViews.get(j);
                    subCategoryContainer.addView(subCategoryView);

                    int finalJ = j;
                    // The sub-category listener is set again on every category tap. finalI and
                    // finalJ stay the same, so the result does not change.
                    subCategoryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sub-category views were built in getSubCats() order, so j is the
                            // SubCategory's index. For example, the third chip of the second
                            // category reports categories.get(1) and getSubCats().get(2).
                            CategoryInfo category = categories.get(finalI);
                            listener.onChoose(category, category.getSubCats().get(finalJ));

                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        }

        dialog.setContentView(contentView);
        dialog.show();

        // The first category is clicked through code after show(), so its sub-categories are
        // already listed when the sheet opens.
        categoryViews.get(0).performClick();

        // The sheet is made non-hideable so it cannot be dragged away. A sub-category tap or the
        // dialog's other dismiss paths still close it.
        View bottomSheetView = dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheetView != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetView);
            behavior.setHideable(false);
        } else {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(contentView);
            behavior.setHideable(false);
        }
    }
}
