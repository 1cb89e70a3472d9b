/*
 * Holds integer constants in four groups set by name prefix: UI_CONFIG_, CONFIG_, INFO_ and
 * ERROR_. The class has no behaviour; callers compare or pass these values.
 */
package com.elvetro.support;

/**
 * @Description: 常数定义
 */

public class DogeInclude {

    /**
     * UI_CONFIG_ values start at 1001, above every CONFIG_, INFO_ and ERROR_ value, so they never
     * equal one of those; 1002 and 1007 are skipped.
     */
    public static final int UI_CONFIG_HASCOVER           = 1001;
    public static final int UI_CONFIG_THEMECOLOR         = 1003;
    public static final int UI_CONFIG_CONTROLLER         = 1004;
    public static final int UI_CONFIG_CONTROLLERAUTOHIDE = 1005;
    public static final int UI_CONFIG_SEEKBAR            = 1006;
    public static final int UI_CONFIG_THUMBNAIL          = 1008;
    public static final int UI_CONFIG_PLAYBTN            = 1009;
    public static final int UI_CONFIG_TOUCHPAUSE         = 1010;
    public static final int UI_CONFIG_TOUCHVOLUMEBRIGHTNESS = 1011;
    public static final int UI_CONFIG_TIME               = 1012;
    public static final int UI_CONFIG_QUALITYBTN         = 1013;
    public static final int UI_CONFIG_SPEEDBTN           = 1014;
    public static final int UI_CONFIG_LOOPBTN            = 1015;
    public static final int UI_CONFIG_FULLSCREENBTN      = 1016;
    public static final int UI_CONFIG_NOTICE             = 1017;
    public static final int UI_CONFIG_TOUCHSEEK          = 1018;
    public static final int UI_CONFIG_SCREENSHOTBTN      = 1019;
    public static final int UI_CONFIG_BOTTOMPROGRESS     = 1020;


    /**
     * CONFIG_ values run from 1 to 9 one step apart and overlap the INFO_ range of 0 to 9, so a
     * bare value does not tell the two groups apart.
     */
    public static final int CONFIG_USERID                = 1;
    public static final int CONFIG_VCODE                 = 2;
    public static final int CONFIG_TITLE                 = 3;
    public static final int CONFIG_AUTOPLAY              = 4;
    public static final int CONFIG_VTYPE                 = 5;
    public static final int CONFIG_AUTOROTATE            = 6;
    public static final int CONFIG_OFFLINEPLAY           = 7;
    public static final int CONFIG_MUTED                 = 8;
    public static final int CONFIG_LOOP                 = 9;

    public static final int INFO_GET_BASEINFO            = 0;
    /**
     * INFO_NOTICE and INFO_GET_THUMB both equal 1, and INFO_GET_STORYBORAD and
     * INFO_QUALITYSWITCHING both equal 2, so one switch cannot use both of a pair as case labels
     * and a receiver cannot tell them apart by value.
     */
    public static final int INFO_NOTICE                  = 1;
    public static final int INFO_GET_THUMB               = 1;
    public static final int INFO_GET_STORYBORAD          = 2;
    public static final int INFO_QUALITYSWITCHING        = 2;
    public static final int INFO_QUALITYSWITCHED         = 3;
    public static final int INFO_SPEEDCHANGED            = 4;
    public static final int INFO_LOOPING                 = 5;
    public static final int INFO_MIRROR                  = 6;
    public static final int INFO_SCALE                   = 7;
    public static final int INFO_LOCKING                 = 8;
    public static final int INFO_MUTE                 = 9;

    /**
     * ERROR_ codes start at 10, just past the highest INFO_ value of 9.
     */
    public static final int ERROR_OFFLINE_NO_FOUNT       = 10;
    public static final int ERROR_VTYPE_NO_FOUNT         = 11;
}
