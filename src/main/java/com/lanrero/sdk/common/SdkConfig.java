/*
 * Eagerly created singleton holding UI resource ids for icons and colors, default share
 * parameters, a channel string and a splash flag. Every field is public and mutable, so callers
 * can override defaults on the shared instance returned by getInstance.
 */
package com.lanrero.sdk.common;

import com.lanrero.dependency.SdkManager;
import com.lanrero.sdk.R;

public class SdkConfig {
    public SdkManager.ShareParams shareInfo;

    public int backIcon = R.mipmap.ys_ic_back;

    public int topTextColor = R.color.top_text_color;

    public int loadingColor = R.color.common_loading_color;

    public int homeIcon = R.mipmap.ys_ic_home;

    public int recordIcon = R.mipmap.ys_ic_record;

    public int selectedTabColor = R.color.main_tab_selected_color;

    public int checkSelectedIcon = R.mipmap.ys_ic_check_selected;

    public int checkNormalIcon = R.mipmap.ys_ic_check_normal;

    public String channel = "";

    public boolean showSplash = false;

    /**
     * The private constructor plus this eager field make it the one instance.
     */
    private static SdkConfig instance = new SdkConfig();

    private SdkConfig() {

    }

    public static SdkConfig getInstance() {
        return instance;
    }
}
