/*
 * Pairs a tab title with the fragment shown as its page.
 */
package com.lanrero.sdk.commonui.tab;

import androidx.fragment.app.Fragment;

public class TabItem {
    public String title;
    public Fragment fragment;
}
