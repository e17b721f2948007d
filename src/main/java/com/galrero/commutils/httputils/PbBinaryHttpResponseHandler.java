package com.galrero.commutils.httputils;

import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Byte response handler accepting only the given content types (regular expressions on Content-Type),
 * with the callbacks the app overrides: onSuccess(status, body) and onFailure(error, body text or null).
 */
public class PbBinaryHttpResponseHandler extends BinaryHttpResponseHandler {

    public PbBinaryHttpResponseHandler(String[] allowedContentTypes) {
        super(allowedContentTypes);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        onSuccess(statusCode, binaryData);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        onFailure(error, binaryData == null ? null : new String(binaryData));
    }

    /** Called with the response bytes; subclasses override. */
    public void onSuccess(int statusCode, byte[] binaryData) {
    }

    /** Called when the request failed or the content type is not allowed; subclasses override. */
    public void onFailure(Throwable error, String content) {
    }
}
