/*
 * HTTPS form of BaseHttpBuilder: it opens the URL as an HttpsURLConnection and lets callers chain
 * a custom hostname verifier and SSL socket factory. Each setter stores its value and applies it
 * to httpConn at once, and setupSecurityMethods later fills in whichever of the two was left
 * unset.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Https 连接
 */
public class HttpsBuilder extends BaseHttpBuilder<HttpsURLConnection> {

    private HostnameVerifier  hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;

    public HttpsBuilder(String url) {
        super(url);
    }

    protected HttpsBuilder(String url,Map<String, String> headers) {
        super(url, headers);
    }

    @Override
    protected HttpsURLConnection getHttpConn(String url) throws IOException {
        return (HttpsURLConnection) new URL(url).openConnection();
    }

    /**
     * A null verifier is ignored and this is returned unchanged, so an earlier choice, or the
     * default, stays in force.
     */
    public HttpsBuilder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        if (hostnameVerifier == null) return this;

        this.hostnameVerifier = hostnameVerifier;
        httpConn.setHostnameVerifier(hostnameVerifier);
        return this;

    }

    /**
     * Same null rule as the verifier: null keeps the current factory.
     */
    public HttpsBuilder setSSlSocketFactory(SSLSocketFactory sslSocketFactory) {
        if (sslSocketFactory == null) return this;
        this.sslSocketFactory = sslSocketFactory;
        httpConn.setSSLSocketFactory(sslSocketFactory);
        return this;
    }

    @Override
    protected void setupSecurityMethods(HttpsURLConnection urlConnection) throws Exception {
        //设置证书处理：未指定时使用系统默认的主机名与证书校验
        if (hostnameVerifier == null) {
            urlConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }

        if (sslSocketFactory == null) {
            urlConnection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        }
    }


    @Override
    protected boolean isDoInput() {
        return true;
    }

}
