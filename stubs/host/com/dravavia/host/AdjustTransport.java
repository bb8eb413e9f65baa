package com.dravavia.host;

import com.adjust.sdk.network.UtilNetworking;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

/**
 * Adjust's transport to the game server stand-in: Adjust asks for HTTPS connections, and the
 * stand-in speaks plain HTTP on 127.0.0.1, so each connection Adjust opens is an HTTP one behind
 * the HTTPS type. Only the members Adjust calls are passed on.
 */
public class AdjustTransport extends HttpsURLConnection {

    public static final UtilNetworking.IHttpsURLConnectionProvider PROVIDER = url -> {
        try {
            return new AdjustTransport(url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    };

    private final HttpURLConnection http;

    private AdjustTransport(URL url) throws IOException {
        super(url);
        http = (HttpURLConnection) url.openConnection();
    }

    @Override
    public void connect() throws IOException {
        http.connect();
    }

    @Override
    public void disconnect() {
        http.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        http.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        http.setRequestProperty(key, value);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        http.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        http.setReadTimeout(timeout);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        http.setUseCaches(useCaches);
    }

    @Override
    public void setDoInput(boolean doInput) {
        http.setDoInput(doInput);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        http.setDoOutput(doOutput);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return http.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return http.getResponseCode();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return http.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return http.getErrorStream();
    }

    /**
     * Gives null; a real HttpsURLConnection throws IllegalStateException before it connects and
     * otherwise names the negotiated suite.
     */
    @Override
    public String getCipherSuite() {
        return null;
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return null;
    }

    /**
     * Gives null; a real HttpsURLConnection throws SSLPeerUnverifiedException when the server was
     * not verified.
     */
    @Override
    public Certificate[] getServerCertificates() {
        return null;
    }
}
