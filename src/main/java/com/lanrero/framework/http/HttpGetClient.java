/*
 * Performs blocking HTTP GET calls on a shared OkHttp client, turning a parameter map into a query
 * string and wrapping a successful body in an HttpResponse. The same client instance is reused by
 * HttpPostClient.
 */
package com.lanrero.framework.http;

import android.util.Log;

import com.lanrero.framework.response.HttpResponse;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

public class HttpGetClient {

   /**
    * Shared by GET and POST: 3 s connect timeout, 11 s read and write timeouts, and no OkHttp
    * retry on connection failure, so any retrying is up to the caller.
    */
   static OkHttpClient httpClient = new OkHttpClient.Builder()
           .connectTimeout(3000L,TimeUnit.MILLISECONDS)
           .readTimeout(11000L,TimeUnit.MILLISECONDS)
              .writeTimeout(11000L,TimeUnit.MILLISECONDS)
              .retryOnConnectionFailure(false)
                .build();


   /**
    * Blocks the calling thread until the response arrives; network failures surface as
    * IOException.
    */
   public static HttpResponse get(String url, Headers header,  LinkedHashMap<String, Object> param) throws IOException{
      Request.Builder builder = new Request.Builder();

      if (header != null){
          Log.d("HttpPost", "HttpGet.get, header = " + header);
          builder.headers(header);
      }

      if (param != null){
         // append the parameters as a query string
         Iterator<Map.Entry<String, Object>> iterator = param.entrySet().iterator();
         StringBuffer paramString = null;
         while (iterator.hasNext()){
             if (paramString == null){
                 paramString = new StringBuffer();
                 paramString.append('?');
             }else{
                 paramString.append('&');
             }
             Map.Entry<String, Object> entry = iterator.next();
             paramString.append(entry.getKey());
             paramString.append('=');
             paramString.append(entry.getValue());
         }
         if (paramString != null){
             url = url+paramString.toString();
         }
      }
     Log.d("HttpPost", "url = " + url);
     Request request = builder
              .url(url)
              .build();
      Response response = httpClient.newCall(request).execute();
      ResponseBody responseBody = response.body();
      String body = "";
      if (responseBody != null){
         // string() reads the whole body into memory and can be consumed only once.
         body = responseBody.string();
          Log.d("HttpPost", "body = " + body);
      }else{
          Log.d("HttpPost", "responseBody is null");
      }
      // When response.isSuccessful() is false, the body read above is dropped and an empty HttpResponse is
      // returned.
      if(response.isSuccessful()){
          HttpResponse httpResponse = new HttpResponse();
          httpResponse.setRawJson(body);
          return httpResponse;
      }else{
          return  new HttpResponse();
      }

   }
}
