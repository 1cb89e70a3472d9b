package com.lanrero.framework.http;

import com.lanrero.framework.response.ParsedResponse;

/**
 * Numbers a screen's requests for one list. Only the answer to the latest request is handed on;
 * an answer that a newer request (a refresh) has overtaken is dropped.
 */
public class LatestRequest {
    private int latest;

    /**
     * The callback for a new request, which makes every earlier one stale.
     */
    public <Result> SimpleHttpCallback<Result> newCallback(final SimpleHttpCallback<Result> callback) {
        final int request = ++latest;
        return new SimpleHttpCallback<Result>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(ParsedResponse<Result> parsedResponse) {
                if (request == latest) {
                    callback.onSuccess(parsedResponse);
                }
            }
        };
    }
}
