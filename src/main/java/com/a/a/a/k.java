/*
 * A Volley request that turns the raw response body into a String and passes it to the listener
 * given at construction. Volley calls parseNetworkResponse on a worker thread to decode the body
 * and attach cache headers, then calls deliverResponse, which routes the text through onResult so
 * a subclass can intercept it before the listener sees it.
 */
package com.a.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class k extends Request<String> {
    private final Response.Listener<String> listener;

    public k(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Shorthand for a GET request.
     */
    public k(String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {
        String parsed;
        try {
            // Body bytes are decoded with the charset named in the response headers.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Unknown charset: fall back to the platform default
            parsed = new String(response.data);
        }
        // The cache entry is built from the response headers, so Volley can store and reuse this
        // response under its own cache rules.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        onResult(response);
    }

    /**
     * Overridable hook between delivery and the listener; an override that does not call super
     * keeps the listener from being called.
     */
    protected void onResult(String result){
        listener.onResponse(result);
    }
}
