/*
 * Stand-in for the QQ open SDK (com.tencent.connect.share), which Maven Central does not serve:
 * the share constants the app reads.
 */
package com.tencent.connect.share;

public class QQShare {

    /**
     * A text and picture message that opens the target url.
     */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
}
