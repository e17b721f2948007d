/*
 * Wraps one HttpURLConnection that the subclass opens, and sends a single request through execute.
 * The constructor sets the timeouts, the JSON content type and any extra headers. Headers added
 * with setRequestProperty must come before get, post, put or delete, because execute sends the
 * request and always disconnects in its finally block. Each builder therefore serves one call.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request of the cloud-trade service over a connection the subclass opens: headers,
 * then get/post/put/delete returning the response body (an IOException for a status other than 2xx).
 */
public abstract class BaseHttpBuilder<T extends HttpURLConnection> {

    private static final int TIMEOUT_MS = 10000;

    protected T httpConn;

    protected BaseHttpBuilder(String url) {
        this(url, null);
    }

    /**
     * A failure to open the URL surfaces as IllegalArgumentException, so the caller sees an
     * unchecked error; PbHttpUtils catches it and returns null.
     */
    protected BaseHttpBuilder(String url, Map<String, String> headers) {
        try {
            httpConn = getHttpConn(url);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot open " + url, e);
        }
        // Connecting and reading each wait at most ten seconds.
        httpConn.setConnectTimeout(TIMEOUT_MS);
        httpConn.setReadTimeout(TIMEOUT_MS);
        httpConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                httpConn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
    }

    protected abstract T getHttpConn(String url) throws Exception;

    protected abstract boolean isDoInput();

    /** Security settings of the connection (https); nothing for plain http. */
    protected void setupSecurityMethods(T urlConnection) throws Exception {
    }

    public BaseHttpBuilder<T> setRequestProperty(String key, String value) {
        // A null value is sent as an empty header value rather than passed on.
        httpConn.setRequestProperty(key, value == null ? "" : value);
        return this;
    }

    public String get() throws Exception {
        return execute("GET", null);
    }

    public String post(String body) throws Exception {
        return execute("POST", body);
    }

    public String put(String body) throws Exception {
        return execute("PUT", body);
    }

    public String delete() throws Exception {
        return execute("DELETE", null);
    }

    private String execute(String method, String body) throws Exception {
        // Security settings are applied before the method is set and before anything is sent,
        // since the connection can't be configured once it is connected.
        setupSecurityMethods(httpConn);
        httpConn.setRequestMethod(method);
        httpConn.setDoInput(isDoInput());
        try {
            if (body != null) {
                // Output is enabled only when there is a body, so GET and DELETE send none. The
                // stream is closed before the response code is read.
                httpConn.setDoOutput(true);
                try (OutputStream out = httpConn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = httpConn.getResponseCode();
            // Any status outside 200 to 299, for example 404, throws before the body is read, so
            // error bodies are never returned.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + httpConn.getResponseMessage());
            }
            if (!isDoInput()) {
                return "";
            }
            try (InputStream in = httpConn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            httpConn.disconnect();
        }
    }
}
