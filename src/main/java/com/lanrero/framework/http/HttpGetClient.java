package com.lanrero.framework.http;

import android.util.Log;

import com.lanrero.framework.response.HttpResponse;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ac;
import okhttp3.ae;
import okhttp3.af;
import okhttp3.v;
import okhttp3.z;

public class HttpGetClient {

   /**
    * Shared with HttpPostClient, so changes here affect POST requests too.
    */
   static z httpClient = new z.a_2()
           .a(3000L,TimeUnit.MILLISECONDS)
           .b(11000L,TimeUnit.MILLISECONDS)
              .c(11000L,TimeUnit.MILLISECONDS)
              .a(false)
                .D();


   public static HttpResponse get(String url, v header,  LinkedHashMap<String, Object> param){
      ac.a_2 builder = new ac.a_2();

      if (header != null){
          Log.d("HttpPost", "HttpGet.get, header = " + header);
          builder.a(header);
      }

      // Entries are appended in map order as key=value without encoding. For example, {a=1, b=x}
      // on /list gives /list?a=1&b=x. An empty map leaves the URL unchanged.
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
     ac request = builder
              .a(url)
              .d();
      ae response = httpClient.a(request).b();
      af responseBody = response.j();
      String body = "";
      if (responseBody != null){
         body = responseBody.string();
          Log.d("HttpPost", "body = " + body);
      }else{
          Log.d("HttpPost", "responseBody is null");
      }
      // When response.a() is false, the body read above is dropped and an empty HttpResponse is
      // returned.
      if(response.a()){
          HttpResponse httpResponse = new HttpResponse();
          httpResponse.setRawJson(body);
          return httpResponse;
      }else{
          return  new HttpResponse();
      }

   }
}
