/*
 * Plain-HTTP form of BaseHttpBuilder: it opens the URL and casts the result to HttpURLConnection,
 * and it reports input as enabled; only the URL-only constructor is public.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpBuilder extends BaseHttpBuilder<HttpURLConnection> {

    public HttpBuilder(String url) throws Exception {
        super(url);
    }

    protected HttpBuilder(String url,Map<String, String> headers) {
        super(url, headers);
    }

    @Override
    protected HttpURLConnection getHttpConn(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Override
    protected boolean isDoInput() {
        return true;
    }
}
