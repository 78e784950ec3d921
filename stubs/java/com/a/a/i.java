// Stand-in for Volley's NetworkResponse under its shortened name i (b = data, c = headers).
package com.a.a;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class i extends NetworkResponse {
    public final byte[] b;
    public final Map<String, String> c;

    public i(NetworkResponse r) {
        super(r.statusCode, r.data, r.headers, r.notModified, r.networkTimeMs);
        b = r.data;
        c = r.headers;
    }
}
