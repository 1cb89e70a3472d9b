/*
 * Builds an authorization value for an HttpRequest by signing, with HMAC-SHA1, a text made of the
 * HTTP verb, a formatted date, a fixed user field and the request path with its query. The secret
 * is chosen by the app key held in AppState.userId. signRequest assembles the text and looks up
 * the secret, then buildAuthorization computes the signature and prefixes it with "CMS" and the
 * key. An unknown key yields an empty secret, so signRequest returns an empty string instead of a
 * header.
 */
package com.lanrero.sdk.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.common.auth.HmacSHA1Signature;
import com.lanrero.framework.request.HttpRequest;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.util.CodecUtil;
import com.lanrero.sdk.common.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RequestSigner
{

    public static String signRequest(HttpRequest req)
    {
        /*
         * 使用app密钥对以下内容做HMAC-SHA1签名
         *
         * signed content = [HTTP Verb]\n[Date]\nUID_DEFAULT:GUEST\n[api_path]?[parameters]
         */
        String method = req.getMethod() == HttpRequest.HttpMethod.POST ? "POST" : "GET";
        // Every occurrence of the host text is removed from the full URL, leaving the path that
        // gets signed.
        String API_PATH = req.getUrl().replace(req.getHost(), "");

        // Parameters for the signed text are taken from getCookies.
        RequestParams params = req.getCookies();
        String other = "UID_DEFAULT:GUEST";

        //request path and request parameters
        String apiAndParam = appendQuery(API_PATH, params);

        //request content
        String requestLine = method + "\n" + getGmtDate() + "\n" + other + "\n" + apiAndParam;

        String appKey = AppState.userId;
        String secret = lookupSecret(appKey);
        if (TextUtils.isEmpty(requestLine) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret))
            return "";
        // Both the secret and the signed text go through CodecUtil.encode before the HMAC is
        // computed.
        return buildAuthorization(appKey, CodecUtil.encode(secret), CodecUtil.encode(requestLine));
    }

    private static String buildAuthorization(String appKey, String secret, String requestLine)
    {
        final HmacSHA1Signature signature = new HmacSHA1Signature();
        String signStr;
        try
        {
            signStr = signature.computeSignature(secret, requestLine).trim();
        }
        catch (Exception e)
        {
            // Any failure in the signing library is rethrown unchecked, so callers of signRequest
            // get an exception rather than an empty header.
            throw new IllegalStateException("Compute signature failed!", e);
        }

        return "CMS " + appKey + ":" + signStr;
    }

    private static String appendQuery(String apiPath, RequestParams params)
    {
        if (params == null)
            return apiPath;
        else
        {
            String s = params.toOperateString();
            return apiPath + "?" + s;
        }
    }

    private static String lookupSecret(String keyId)
    {
        if (TextUtils.equals(keyId, "YOUR_APP_KEY_1"))
        {
            return "YOUR_APP_SECRET_1";
        }
        if (TextUtils.equals(keyId, "YOUR_APP_KEY_2"))
        {
            return "YOUR_APP_SECRET_2";
        }
        if (TextUtils.equals(keyId, "YOUR_APP_KEY_3"))
        {
            return "YOUR_APP_SECRET_3";
        }
        return "";
    }

    public static String getGmtDate()
    {
        SimpleDateFormat gmt_format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        gmt_format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String f = gmt_format.format(new Date());
        // With the GMT+8 zone the z pattern prints a suffix like GMT+08:00; cutting six characters
        // removes +08:00, so the text ends in GMT while the clock time stays in GMT+8.
        String s = f.substring(0, f.length() - 6);
        Log.d("requestDateGMTstring", "time: " + s);
        return s;
    }
}
