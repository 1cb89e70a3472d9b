/*
 * Runs one request described by the request-package HttpRequest, either on a shared background
 * pool or on the caller's thread, and turns the outcome into an HttpResponse. The RequestHandler
 * preprocesses the data first and sees each network response; GET uses getCookies() as query
 * parameters while other methods post getCookieString() as the body. Network responses are cached
 * by request key, and a failed attempt is retried after a pause while the retry count allows.
 */
package com.lanrero.framework.http;

import android.text.TextUtils;
import android.util.Log;

import com.lanrero.framework.cache.HttpCacheStore;
import com.lanrero.framework.request.HttpRequest.HttpMethod;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.network.NetworkUtil;
import com.lanrero.framework.util.ToastUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    private com.lanrero.framework.request.HttpRequest requestData;
    private RequestHandler handler;

    public HttpRequest(com.lanrero.framework.request.HttpRequest httpRequest, RequestHandler handler) {
        this.requestData = httpRequest;
        this.handler = handler;
    }


    /**
     * The handler's preprocessing runs on the calling thread before the work is queued, so its
     * changes are visible to the background run.
     */
    public void execute() {
        //请求的通用预处理
        handler.requestBeforeController(requestData);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // When the multipart flag is set, a cached copy is delivered first and the network
                // result follows, so the callbacks can receive two results for one call, the first
                // marked as from cache.
                if(requestData.getMultipart()) {

                    HttpResponse cachedResponse = getCachedResponse();
                    if (cachedResponse != null) {
                        requestData.deliverResult(cachedResponse);
                    }
                }

                HttpResponse httpResponse = doRequest();
                if (httpResponse != null) {
                    requestData.deliverResult(httpResponse);
                }
            }
        });
    }

    /**
     * Blocks the caller and returns the result directly instead of delivering it to callbacks.
     */
    public HttpResponse executeSync(){
        //请求的通用预处理
        handler.requestBeforeController(requestData);
        return doRequest();
    }

    private HttpResponse doRequest() {

        // Without a network no call is made: nothing is cached and the handler's responseHandler
        // is not called.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast("网络不可用，请稍后再试");
            return buildNoNetworkResponse();
        }
        try {
            HttpResponse httpResponse;
            if (requestData.getMethod() == HttpMethod.GET){
                httpResponse = HttpGetClient.get(requestData.getUrl(), requestData.getHeaders(), requestData.getCookies());
            }else{
                httpResponse = HttpPostClient.post(requestData.getUrl(), requestData.getHeaders(), requestData.getCookieString());
            }
            // Whatever the client returned is stored, including the error-shaped JSON a POST
            // produces for a non-success status.
            cacheResponse(requestData, httpResponse);
            handler.responseHandler(httpResponse);
            return httpResponse;

        } catch (Exception e) {
            // Exceptions thrown while caching or inside the handler land here too and trigger the
            // same retry.
            String errMsg = e.toString();
            Log.d("HttpPost", "HttpRequest->sendRequest: exception = " + e);
            // retry after a short pause while retries remain
            if (requestData.getRetryCount() > 0) {
                requestData.setRetryCount(requestData.getRetryCount() - 1);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    Log.d("HttpPost", "sendRequest: sleep exception = " + e1);
                }
                // Recursion consumes one retry per failure, so a retry count of 2 allows up to
                // three attempts, about one second apart, before the code -2 response.
                return doRequest();
            }

            return buildErrorResponse(errMsg);
        }
    }

    private HttpResponse getCachedResponse(){

        HttpCacheStore cacheStore = HttpCacheStore.getInstance();
        String value = cacheStore.getValue(requestData.getRequestKey());
        // An empty or missing cached value counts as no cache hit.
        if (!TextUtils.isEmpty(value)){
            HttpResponse cacheResponse = new HttpResponse();
            cacheResponse.setRawJson(value);
            cacheResponse.setFromCache(true);
            return cacheResponse;
        }else {
            return null;
        }
    }
    private void cacheResponse(com.lanrero.framework.request.HttpRequest requestData, HttpResponse httpResponse) {
        String requestKey = requestData.getRequestKey();
        HttpCacheStore cacheStore = HttpCacheStore.getInstance();
        cacheStore.putValue(requestKey, httpResponse.getRawJson());
    }


    private static HttpResponse buildNoNetworkResponse(){
        HttpResponse errResponse = new HttpResponse();
        JSONObject errRes = new JSONObject();
        try {
            errRes.put("code", -1);
            errRes.put("res", "");
            errRes.put("msg", "网络未连接");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        errResponse.setRawJson(errRes.toString());
        errResponse.setCookieLines(new ArrayList<>());
        return errResponse;
    }

    /**
     * Builds a response carrying code -2 with the given message, the same shape as the no-network
     * reply, which uses code -1.
     */
    public static HttpResponse buildErrorResponse(String errMsg) {
        HttpResponse errResponse = new HttpResponse();
        JSONObject errRes = new JSONObject();
        try {
            errRes.put("code", -2);
            errRes.put("res", "");
            errRes.put("msg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        errResponse.setRawJson(errRes.toString());
        errResponse.setCookieLines(new ArrayList<>());
        return errResponse;
    }


    private static class BackgroundExecutor{
        private static ExecutorService executor = Executors.newCachedThreadPool();

        public static  void  execute(Runnable runnable){
            // The pool is recreated if the field is ever null; otherwise one cached thread pool
            // serves every asynchronous request.
            if (executor == null){
                executor = Executors.newCachedThreadPool();
            }
            executor.execute(runnable);
        }
    }
}
