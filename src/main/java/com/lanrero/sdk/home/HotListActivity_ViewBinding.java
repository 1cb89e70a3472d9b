/*
 * Assigns HotListActivity's tab layout and pager fields from views found by id under the given
 * root, and nulls both on unbind.
 */
package com.lanrero.sdk.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;

public class HotListActivity_ViewBinding implements Unbinder {
    private HotListActivity target;

    public HotListActivity_ViewBinding(HotListActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when either id is absent from the layout or the view found
        // there has another class.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class );
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", CustomScrollViewPager.class );
    }

    @Override
    public void unbind() {
        HotListActivity target = this.target;
        // A repeated unbind returns at once, because the first call already cleared target.
        if (target == null) {
            return;
        }
        this.target = null;
        target.tabLayout = null;
        target.viewPager = null;
    }
}
