package com.a.a.a;

import com.a.a.n;

import java.io.UnsupportedEncodingException;

public class k extends com.a.a.l {
    private final n.b_2<String> a;

    public k(int method, String url, n.b_2<String> listener,
                         n.a_2 errorListener) {
        super(method, url, errorListener);
        this.a = listener;
    }

    public k(String url, n.b_2<String> listener,
                         n.a_2 errorListener) {
        this(0, url, listener, errorListener);
    }

    @Override
    protected n<String> a(
            com.a.a.i response) {
        String parsed;
        try {
            // Body bytes are decoded with the charset that e.a derives from response.c.
            parsed = new String(response.b, e.a(response.c));
        } catch (UnsupportedEncodingException e) {
            // Unknown charset: fall back to the platform default
            parsed = new String(response.b);
        }
        return n.a(parsed, e.a(response));
    }

    @Override
    protected void a(Object response) {
        // The cast expects the String produced by the parser above; any other type throws
        // ClassCastException.
        c((String) response);
    }

    protected void c(String result){
        a.a(result);
    }
}
