/*
 * Stand-in for com.lljjcoder.bean.DistrictBean (citypicker, not served by Maven Central): a
 * district; the stand-in's bundled list has none, so it is always the empty bean.
 */
package com.lljjcoder.bean;

public class DistrictBean {
    private String name = "";

    public String getName() {
        return name;
    }
}
