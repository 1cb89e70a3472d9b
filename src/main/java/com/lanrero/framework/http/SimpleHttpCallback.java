/*
 * Callback base that wraps each raw HttpResponse in a ParsedResponse and passes it to onSuccess,
 * whatever code the reply carries; onResult itself never calls onStart.
 */
package com.lanrero.framework.http;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.response.ParsedResponse;

public abstract class SimpleHttpCallback<Result> implements HttpCallback {

    public abstract void onStart();

    public abstract void onSuccess(ParsedResponse<Result> parsedResponse);

    @Override
    public void onResult(HttpResponse response) {

        ParsedResponse<Result> parsedResponse = new ParsedResponse<>(response);
        onSuccess(parsedResponse);
    }

}
