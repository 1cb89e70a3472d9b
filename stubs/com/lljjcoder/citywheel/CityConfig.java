/*
 * Stand-in for com.lljjcoder.citywheel.CityConfig (citypicker, not served by Maven Central): the
 * options of a CityPickerView, set through its Builder.
 */
package com.lljjcoder.citywheel;

/**
 * Holds a CityPickerView's options, copied field by field from a Builder in the private
 * constructor, so a CityConfig does not change after build(); every Builder setter returns the
 * Builder so that calls can be chained, and its fields start at the same defaults as this class.
 * In this stub, provinceCyclic and cityCyclic are stored but have no getters.
 */
public class CityConfig {

    /**
     * Which columns the picker shows. PRO_CITY: province and city.
     */
    public enum WheelType {
        /**
         * This stub's WheelType has only PRO_CITY, unlike citypicker, whose enum also offers PRO
         * and PRO_CITY_DIS.
         */
        PRO_CITY
    }

    private String title = "选择地区";
    private int visibleItems = 5;
    private String defaultProvinceName = "";
    private String defaultCityName = "";
    /**
     * Kept for the wheel's looping; the stand-in shows plain lists, which do not loop.
     */
    private boolean provinceCyclic = true;
    private boolean cityCyclic = true;
    private WheelType wheelType = WheelType.PRO_CITY;
    /**
     * Row layout and the id of its TextView; null uses a plain text row.
     */
    private Integer customItemLayout;
    private Integer customItemTextViewId;
    /**
     * Whether Hong Kong, Macao and Taiwan are listed.
     */
    private boolean showGAT = false;
    private String confirmTextColorStr = "#0000FF";
    private String cancelTextColorStr = "#000000";
    /**
     * Height of the divider between rows, in pixels.
     */
    private int lineHeigh = 3;

    private CityConfig(Builder builder) {
        this.title = builder.title;
        this.visibleItems = builder.visibleItems;
        this.defaultProvinceName = builder.defaultProvinceName;
        this.defaultCityName = builder.defaultCityName;
        this.provinceCyclic = builder.provinceCyclic;
        this.cityCyclic = builder.cityCyclic;
        this.wheelType = builder.wheelType;
        this.customItemLayout = builder.customItemLayout;
        this.customItemTextViewId = builder.customItemTextViewId;
        this.showGAT = builder.showGAT;
        this.confirmTextColorStr = builder.confirmTextColorStr;
        this.cancelTextColorStr = builder.cancelTextColorStr;
        this.lineHeigh = builder.lineHeigh;
    }

    public String getTitle() {
        return title;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public String getDefaultProvinceName() {
        return defaultProvinceName;
    }

    public String getDefaultCityName() {
        return defaultCityName;
    }

    public WheelType getWheelType() {
        return wheelType;
    }

    public Integer getCustomItemLayout() {
        return customItemLayout;
    }

    public Integer getCustomItemTextViewId() {
        return customItemTextViewId;
    }

    public boolean isShowGAT() {
        return showGAT;
    }

    public String getConfirmTextColorStr() {
        return confirmTextColorStr;
    }

    public String getCancelTextColorStr() {
        return cancelTextColorStr;
    }

    public int getLineHeigh() {
        return lineHeigh;
    }

    public static class Builder {
        private String title = "选择地区";
        private int visibleItems = 5;
        private String defaultProvinceName = "";
        private String defaultCityName = "";
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private WheelType wheelType = WheelType.PRO_CITY;
        private Integer customItemLayout;
        private Integer customItemTextViewId;
        private boolean showGAT = false;
        private String confirmTextColorStr = "#0000FF";
        private String cancelTextColorStr = "#000000";
        private int lineHeigh = 3;

        public Builder() {
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder visibleItemsCount(int visibleItems) {
            this.visibleItems = visibleItems;
            return this;
        }

        public Builder province(String defaultProvinceName) {
            this.defaultProvinceName = defaultProvinceName;
            return this;
        }

        public Builder city(String defaultCityName) {
            this.defaultCityName = defaultCityName;
            return this;
        }

        public Builder provinceCyclic(boolean provinceCyclic) {
            this.provinceCyclic = provinceCyclic;
            return this;
        }

        public Builder cityCyclic(boolean cityCyclic) {
            this.cityCyclic = cityCyclic;
            return this;
        }

        public Builder setCityWheelType(WheelType wheelType) {
            this.wheelType = wheelType;
            return this;
        }

        public Builder setCustomItemLayout(Integer customItemLayout) {
            this.customItemLayout = customItemLayout;
            return this;
        }

        public Builder setCustomItemTextViewId(Integer customItemTextViewId) {
            this.customItemTextViewId = customItemTextViewId;
            return this;
        }

        public Builder setShowGAT(boolean showGAT) {
            this.showGAT = showGAT;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColorStr = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColorStr = color;
            return this;
        }

        public Builder setLineHeigh(int lineHeigh) {
            this.lineHeigh = lineHeigh;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
