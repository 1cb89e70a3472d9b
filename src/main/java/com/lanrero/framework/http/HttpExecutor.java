/*
 * Static entry points that take a RequestHandler's request data, attach headers, the RequestParams
 * (via setCookies) and callbacks, then run it through HttpRequest either on a background thread or
 * synchronously. The shorter asynchronous overloads funnel into the five-argument one, filling
 * absent pieces with null.
 */
package com.lanrero.framework.http;

import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;

import okhttp3.Headers;

public class HttpExecutor {

    protected static void execute(RequestHandler handler, RequestParams inputParam, HttpCallback callback) {
        // The single callback is passed in the asyncCallback position, so it ends up as the second
        // callback argument with the first left null.
        execute(handler, inputParam, null,  callback);
    }


    protected static void execute(RequestHandler handler, RequestParams inputParam, HttpCallback callback, HttpCallback asyncCallback) {
        execute(handler, null, inputParam, callback, asyncCallback);
    }

    protected static void execute(RequestHandler handler, Headers header,  RequestParams inputParam, HttpCallback callback, HttpCallback asyncCallback){
        com.lanrero.framework.request.HttpRequest requestData = handler.getRequestData();
        requestData.setHeaders(header);
        requestData.setCookies(inputParam);
        requestData.setCallbacks(callback, asyncCallback);
        HttpRequest httpRequest = new HttpRequest(requestData, handler);
        httpRequest.execute();
    }

    protected static HttpResponse executeSync(RequestHandler handler, RequestParams inputParam){
        com.lanrero.framework.request.HttpRequest requestData = handler.getRequestData();
        requestData.setCookies(inputParam);
        HttpRequest httpRequest = new HttpRequest(requestData, handler);
        return httpRequest.executeSync();
    }
}
