package com.lanrero.sdk.searchnew.model;

/**
 * One hotline entry of the search result's hotline panel: a name and the phone number that the
 * dialer is opened with.
 */
public class HotlineBean {
    private String name;
    private String phone;

    public HotlineBean(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
