/*
 * Stand-in for com.lljjcoder.Interface.OnCityItemClickListener (citypicker, not served by Maven
 * Central): receives the confirmed choice or the cancel of a CityPickerView.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    /**
     * With the province-and-city wheel type, district is an empty bean.
     */
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
