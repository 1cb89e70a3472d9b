/*
 * Binds MyNewsActivity's tab layout and view pager from a source view, and nulls them on unbind.
 */
package com.lanrero.sdk.comment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;

public class MyNewsActivity_ViewBinding implements Unbinder {
    private MyNewsActivity target;

    public MyNewsActivity_ViewBinding(MyNewsActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given type.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", CustomScrollViewPager.class);
    }

    @Override
    public void unbind() {
        MyNewsActivity target = this.target;
        // Unbinding twice throws, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
    }
}
