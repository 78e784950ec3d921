// Stand-in for Volley's Request under its shortened name l: bridges the served Volley's parse/deliver calls to a(i) and a(T).
package com.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class l<T> extends Request<T> {
    public l(int method, String url, final n.a_2 errorListener) {
        super(method, url, errorListener == null ? null : new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { errorListener.a(error); }
        });
    }

    protected abstract n<T> a(i response);

    protected abstract void a(T response);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) { return a(new i(response)).response; }

    @Override
    protected void deliverResponse(T response) { a(response); }
}
