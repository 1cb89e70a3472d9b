/*
 * Holds the settings for one HTTP call: the URL parts, method (POST by default), headers, cookies,
 * the cacheable and multipart flags, a retry count and two callbacks that deliverResult invokes
 * with the response. Most setters return this so calls can be chained. copy and clone duplicate
 * the host, path, suffix, flags, method and headers, but not the callbacks, cookies or retry
 * count. getRequestKey combines the path, the Cookie header and the cookies into one string.
 */
package com.lanrero.framework.request;

import android.text.TextUtils;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.response.HttpResponse;

import okhttp3.Headers;

public class HttpRequest implements Cloneable {
    public enum HttpMethod {
        POST, GET
    }

    private String host;
    private String path;
    private String suffix;

    private boolean cacheable = true;
    private boolean multipart = false;
    private HttpMethod method = HttpMethod.POST;
    private RequestParams cookies;
    private Headers headers;

    private HttpCallback callback;
    private HttpCallback asyncCallback;

    private int retryCount = 1;
    private boolean cancelled = false;

    /**
     * Delegates to copy rather than Object.clone, so the clone has the limits described on copy.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * 构造请求对象
     *
     * @param path 请求路径
     */
    public HttpRequest(String path) {
        suffix = "";
        this.path = path;
    }

    public String getHost() {
        return host;
    }

    public HttpRequest setHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * For example, host "H", path "/user" and suffix "42" give "H/user/42". An empty or null
     * suffix gives "H/user".
     */
    public String getUrl() {
        if (!TextUtils.isEmpty(suffix)) {
            return host + path + "/" + suffix;
        } else {
            return host + path;
        }
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    /**
     * Headers is immutable, so it is rebuilt. Removing the name before adding it keeps only the
     * newest value; calling addHeader("Cookie", …) twice leaves only the second value.
     */
    public HttpRequest addHeader(String key, String value) {
        if (headers == null) {
            headers = new Headers.Builder().build();
        }

        headers = headers.newBuilder().removeAll(key).build();
        headers = headers.newBuilder().add(key, value).build();
        return this;
    }

    public RequestParams getCookies() {
        return cookies;
    }

    public String getCookieString() {
        return cookies.toString();
    }

    /**
     * Null is replaced with an empty RequestParams, so cookies is non-null after this call.
     */
    public void setCookies(RequestParams cookies) {
        if (cookies == null) {
            this.cookies = new RequestParams();
        } else {
            this.cookies = cookies;
        }
    }

    public boolean getCacheable() {
        return cacheable;
    }

    public HttpRequest setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public void setCallbacks(HttpCallback callback, HttpCallback asyncCallback) {
        this.callback = callback;
        this.asyncCallback = asyncCallback;
    }

    public boolean getMultipart() {
        return multipart;
    }

    public HttpRequest setMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    /**
     * asyncCallback is handed to AppContext.runOnMain, and callback is invoked directly on the
     * thread that delivers the result. Either callback may be null.
     */
    public void deliverResult(final HttpResponse response) {
        if (asyncCallback != null) {
            AppContext.runOnMain(new Runnable() {
                @Override
                public void run() {
                    asyncCallback.onResult(response);
                }
            });
        }

        if (callback != null) {
            callback.onResult(response);
        }
    }

    public String getRequestKey() {
        // headers must be non-null here. If there is no Cookie header, the string "null" is
        // concatenated in. For example, path "/user", Cookie "sid=1" and no cookies give
        // "/usersid=1".
        return path + headers.get("Cookie") + (cookies == null ? "" : cookies.toString());
    }

    public HttpMethod getMethod() {
        return method;
    }

    public HttpRequest setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean getCancelled() {
        return cancelled;
    }

    /**
     * The copy keeps retryCount 1 and has null callbacks and cookies. Headers is rebuilt into a
     * new Headers object rather than shared by reference.
     */
    public HttpRequest copy() {
        HttpRequest request = new HttpRequest(path);
        request.host = this.host;
        request.path = this.path;
        request.multipart = this.multipart;
        request.method = this.method;
        request.suffix = this.suffix;
        request.cacheable = this.cacheable;
        request.cancelled = this.cancelled;
        if (this.headers != null) {
            request.headers = this.headers.newBuilder().build();
        }
        return request;
    }
}
