package com.lanrero.sdk.home.adapter;

import android.content.Context;

import com.lanrero.sdk.resource.bean.VideoModuleBean;

import java.util.List;

/**
 * Adapter of the home module list (HomeListViewNew). Each module type is drawn by the delegate
 * registered for it: banner, tabs, binge row, hot lists, coming soon, film lists, documentaries,
 * classify grid and ad rows.
 */
public class HomeModuleAdapter extends MultiItemTypeAdapter<VideoModuleBean> {

    public HomeModuleAdapter(Context context, List<VideoModuleBean> modules) {
        super(context, modules);
    }
}
