package com.lanrero.framework.http;

import com.lanrero.framework.http.request.RequestData;
import com.lanrero.framework.response.HttpResponse;

/**
 * requestBeforeController runs first on the caller's thread. responseHandler runs only after a
 * completed call.
 */
public interface RequestHandler {

    RequestData getRequestData();

    void requestBeforeController(RequestData requestData);

    void responseHandler(HttpResponse httpResponse);
}
