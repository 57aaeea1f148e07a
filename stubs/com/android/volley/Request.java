/*
 * Stand-in for Volley's Request: one HTTP request, run by the queue (RequestQueue) on a worker thread.
 * A POST sends getParams() form-encoded; the reply or a VolleyError is delivered on the main looper.
 * With backend.url set, https://<host>/<path> goes to <backend.url>/<path> (backend.BackendUrl).
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import backend.BackendUrl;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    protected Map<String, String> getParams() {
        return null;
    }

    /** Turns the reply body into the result; throws a parse error (ParseError) when it cannot. */
    protected abstract T parseResponse(byte[] body) throws VolleyError;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /** Called by the queue on its worker thread. */
    public final void perform() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            T result = parseResponse(send());
            main.post(() -> deliverResponse(result));
        } catch (VolleyError e) {
            main.post(() -> deliverError(e));
        }
    }

    private byte[] send() throws VolleyError {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendUrl.resolve(url)).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod(method == Method.POST ? "POST" : "GET");
            if (method == Method.POST) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(encode(getParams()));
                }
            }
            int code = c.getResponseCode();
            byte[] body;
            try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
                body = in == null ? new byte[0] : in.readAllBytes();
            }
            String message = "HTTP " + code + " from " + url;
            if (code == 401 || code == 403) {
                throw new AuthFailureError(message);
            } else if (code >= 500) {
                throw new ServerError(message);
            } else if (code >= 400) {
                throw new ClientError(message);
            }
            return body;
        } catch (SocketTimeoutException e) {
            // As in Volley, a timeout carries no message
            throw new TimeoutError(null);
        } catch (ConnectException | UnknownHostException e) {
            throw new NoConnectionError(e.getMessage());
        } catch (IOException e) {
            throw new NetworkError(e.getMessage());
        }
    }

    /** key=value&... in UTF-8; a null value is sent as empty. */
    private static byte[] encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
