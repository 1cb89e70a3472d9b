package com.lanrero.sdk.jni;

/**
 * Values for InformationManager.init. ENVTYPE_* go to envType and KEYTYPE_* go to keyType, and
 * SDK_DEFAULT_UID is the default for uid.
 */
public class InformationDefine {

    /**
     * UID 字段默认值
     */
    public static final String SDK_DEFAULT_UID = "UID_DEFAULT:GUEST";

    /**
     * env type 开发环境
     */
    public static final int ENVTYPE_DEVELOP = 0;
    /**
     * env type 异地调试环境
     */
    public static final int ENVTYPE_TEST = 1;
    /**
     * env type release环境
     */
    public static final int ENVTYPE_RELEASE = 2;

    /**
     * key type 开发环境
     */
    public static final int KEYTYPE_DEVELOP = 0;
    /**
     * key type 异地调试环境
     */
    public static final int KEYTYPE_TEST = 1;
    /**
     * key type 韩国剧环境
     */
    public static final int KEYTYPE_KOREAN_DRAMA = 2;
    /**
     * key type 动漫环境
     */
    public static final int KEYTYPE_NYAFAN = 3;
    /**
     * key type 展示环境
     */
    public static final int KEYTYPE_DISPLAY = 4;
    /**
     * key type 泉分
     */
    public static final int KEYTYPE_QUANFEN = 5;
}
