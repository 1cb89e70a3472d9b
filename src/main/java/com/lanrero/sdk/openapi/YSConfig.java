/*
 * Process-wide settings kept in one lazily created instance; callers read and change the public
 * fields directly, with no synchronisation around them.
 */
package com.lanrero.sdk.openapi;

public final class YSConfig {

    /**
     * volatile lets the double-checked test in getInstance see a fully constructed instance from
     * any thread.
     */
    private static volatile YSConfig sConfig;
    public boolean openLog = true;
    public String p2pId = "";
    public String p2pName = "demo";

    private YSConfig() {
    }

    public static YSConfig getInstance() {
        if (sConfig == null) {
            synchronized (YSConfig.class) {
                if (sConfig == null) {
                    sConfig = new YSConfig();
                }
            }
        }
        return sConfig;
    }

}
