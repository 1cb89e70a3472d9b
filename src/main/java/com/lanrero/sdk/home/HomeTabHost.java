package com.lanrero.sdk.home;

/**
 * The home screen that holds the category tabs. ClassifyFragment asks it to switch to the tab of a
 * resource type when a type tag is clicked.
 */
public interface HomeTabHost {

    /**
     * Selects the tab titled typeName. Returns false when no tab has that title.
     */
    boolean selectTab(String typeName);
}
