/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which Maven Central does not serve: the
 * listener through which the SDK answers a login or a share.
 */
package com.tencent.tauth;

public interface IUiListener {

    /**
     * @param response the host's answer, a org.json.JSONObject
     */
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
