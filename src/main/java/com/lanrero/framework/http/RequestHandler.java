/*
 * Supplies the request data, preprocesses it before sending, and receives each HttpResponse
 * obtained from the network.
 */
package com.lanrero.framework.http;

import com.lanrero.framework.request.HttpRequest;
import com.lanrero.framework.response.HttpResponse;

public interface RequestHandler {

    HttpRequest getRequestData();

    void requestBeforeController(HttpRequest requestData);

    void responseHandler(HttpResponse httpResponse);
}
