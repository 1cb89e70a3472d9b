/*
 * Stand-in for com.lljjcoder.bean.CityBean (citypicker, not served by Maven Central): one city of
 * a province.
 */
package com.lljjcoder.bean;

public class CityBean {
    private String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
