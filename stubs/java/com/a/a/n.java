// Stand-in for Volley's Response under its shortened name n, wrapping the served com.android.volley.Response.
package com.a.a;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class n<T> {
    final Response<T> response;

    private n(Response<T> response) { this.response = response; }

    public static <T> n<T> a(T result, b.a cacheEntry) {
        return new n<>(Response.success(result, cacheEntry == null ? null : cacheEntry.entry));
    }

    public interface b_2<T> {
        void a(T response);
    }

    public interface a_2 {
        void a(VolleyError error);
    }
}
