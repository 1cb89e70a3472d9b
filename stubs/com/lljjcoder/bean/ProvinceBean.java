/*
 * Stand-in for com.lljjcoder.bean.ProvinceBean (citypicker, not served by Maven Central): a
 * province and its cities.
 */
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceBean {
    private String name;
    private List<CityBean> cityList = new ArrayList<>();

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }
}
