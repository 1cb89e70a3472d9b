/*
 * Holds eight values captured at construction and, on each click, hands them unchanged, plus the
 * clicked view, to a static method of CategoryChooserDialog, so all the click behaviour lives in
 * that method.
 */
package com.lanrero.sdk.userupload.widget;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;

import java.util.List;
import java.util.Map;

public final class CategoryChooserDialogLambda implements View.OnClickListener {
   private final List f$0;
   private final TextView f$1;
   private final ChipGroup f$2;
   private final Map f$3;
   private final List f$4;
   private final int f$5;
   private final CategoryChooserDialog.OnCategoryChosenListener f$6;
   private final com.google.android.material.bottomsheet.a_2 f$7;

   public CategoryChooserDialogLambda(List items, TextView textView, ChipGroup chipGroup, Map map, List otherItems, int value, CategoryChooserDialog.OnCategoryChosenListener listener, com.google.android.material.bottomsheet.a_2 dialog) {
      this.f$0 = items;
      this.f$1 = textView;
      this.f$2 = chipGroup;
      this.f$3 = map;
      this.f$4 = otherItems;
      this.f$5 = value;
      this.f$6 = listener;
      this.f$7 = dialog;
   }

   @Override
   public final void onClick(View view) {
      // Arguments go in field order f$0 to f$7 with the view last; that order has to match the
      // target method's parameters, since several share a type such as List.
      CategoryChooserDialog._lambda$Ce1anEoeUQLueMdd3RsnXoFM0Rc(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, view);
   }
}
