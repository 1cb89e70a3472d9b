/*
 * Sends blocking JSON POST requests on the client shared with HttpGetClient and converts the
 * outcome into an HttpResponse. A success carries the raw body and any Set-Cookie lines; an HTTP
 * error status is reshaped into a small JSON object holding the status code and message, so
 * callers can parse errors the same way as normal replies.
 */
package com.lanrero.framework.http;

import android.util.Log;

import com.lanrero.framework.response.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostClient {

    private static OkHttpClient httpClient = HttpGetClient.httpClient;
    /**
     * Every body is sent with this content type; on Android getBytes() encodes with the platform
     * default, UTF-8.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");


    /**
     * body must not be null, since its bytes are taken before anything else.
     */
    public static HttpResponse post(String url,
                                    Headers header,String body) throws IOException{

        RequestBody requestBody = RequestBody.create(
                jsonMediaType,
                body.getBytes());
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(requestBody);
        if(header != null){
            builder.headers(header);
        }
        Request request = builder.build();

        Response response = httpClient.newCall(request).execute();
        boolean isSuccess = response.isSuccessful();

        if (isSuccess){
            // All Set-Cookie header values are kept, one list entry per header line, giving an
            // empty list when there are none.
            List<String> cookieList = response.headers("Set-Cookie");
            ResponseBody responseBody = response.body();
            String responseBodyString = "";
            if (responseBody != null){
                responseBodyString = responseBody.string();
            }
            HttpResponse httpResponse = new HttpResponse();
            httpResponse.setCookieLines(cookieList);
            httpResponse.setRawJson(responseBodyString);
            // video api calls are logged under their own tag
            if (!isVideoApi(url)) {
                Log.d("HttpPost", "http success: url=" + url + "\n header=" + (header != null ? header.toString() : "") + "\n param=" + body +
                        "\n responseBody=" + responseBodyString);
            }else{
                Log.d("HttpPostn", "http success: url=" + url + "\n header=" + (header != null ? header.toString() : "") + "\n param=" + body +
                        "\n responseBody=" + responseBodyString);
            }
            return  httpResponse;
        }else {
            // The response is closed here since its body is never read on this path.
            int s = response.code();
            String errmsg = response.message();
            response.close();


            Log.d("HttpPost", "http failed: " + " url=" + url +"\n header="+(header != null ? header.toString() : "") +"\n param=" + body + "\n  response code = " + s + "  msg = " + errmsg);
            // For example a 404 with message Not Found becomes an object holding code 404, msg Not
            // Found and an empty res.
            JSONObject errRes = new JSONObject();
            try {
                errRes.put("code", s);
                errRes.put("msg", errmsg);
                errRes.put("res", "");
                HttpResponse httpResponse = new HttpResponse();
                httpResponse.setCookieLines(new ArrayList<>());
                httpResponse.setRawJson(errRes.toString());
                return httpResponse;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only if building the JSON fails, giving a fresh, unfilled HttpResponse.
            return new HttpResponse();
        }
    }
    /**
     * Matches by substring anywhere in the url, so a host or query containing one of these paths
     * also counts; the last pattern has no leading slash.
     */
    private static boolean isVideoApi(String url) {
        if (url.contains("/client/video/settings") || url.contains("/client/video/recommendList") ||
                url.contains("/client/video/catList")
                || url.contains("/client/video/info")
                || url.contains("/client/video/relatedVideos")
                || url.contains("/client/video/search")
                || url.contains("/client/video/record/report") || url.contains("/client/video/record/sync")|| url.contains("client/video/getVideoInfo")) {
            return true;
        } else {
            return false;
        }
    }

}
