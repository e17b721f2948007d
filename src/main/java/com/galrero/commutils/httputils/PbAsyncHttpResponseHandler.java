package com.galrero.commutils.httputils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Text response handler with the callbacks the app overrides: onSuccess(body text) and
 * onFailure(error, body text or null). onStart/onFinish come from loopj.
 */
public class PbAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    private String toText(byte[] body) {
        if (body == null) {
            return null;
        }
        try {
            return new String(body, getCharset());
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(body);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(toText(responseBody));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(error, toText(responseBody));
    }

    /** Called with the response text; subclasses override. */
    public void onSuccess(String content) {
    }

    /** Called when the request failed; subclasses override. */
    public void onFailure(Throwable error, String content) {
    }
}
