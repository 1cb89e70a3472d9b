/*
 * Single-method callback through which a finished request hands back its HttpResponse.
 */
package com.lanrero.framework.http;

import com.lanrero.framework.response.HttpResponse;

public interface HttpCallback {

      void onResult(HttpResponse response);
}
