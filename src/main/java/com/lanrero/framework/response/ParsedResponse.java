/*
 * Pairs an HttpResponse with a parse result of the type parameter ParsedResult; the result stays
 * null until setResult is called.
 */
package com.lanrero.framework.response;

public class ParsedResponse<ParsedResult> {
    private HttpResponse response;
    private ParsedResult result;

    public ParsedResponse(HttpResponse response) {
        this.response = response;
    }

    public ParsedResult getResult() {
        return result;
    }

    public void setResult(ParsedResult result) {
        this.result = result;
    }

    public HttpResponse getResponse() {
        return response;
    }
}
