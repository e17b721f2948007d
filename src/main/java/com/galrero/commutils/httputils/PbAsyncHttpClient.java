package com.galrero.commutils.httputils;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The app's asynchronous HTTP client: loopj's AsyncHttpClient (setTimeout in ms, get, post with an entity),
 * used with PbAsyncHttpResponseHandler / PbBinaryHttpResponseHandler.
 */
public class PbAsyncHttpClient extends AsyncHttpClient {
}
