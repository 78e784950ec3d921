// Stand-in for Volley's HttpHeaderParser under its shortened name e, handing on to the served one.
package com.a.a.a;

import com.a.a.b;
import com.a.a.i;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class e {
    public static String a(Map<String, String> headers) { return HttpHeaderParser.parseCharset(headers); }

    public static b.a a(i response) {
        return new b.a(HttpHeaderParser.parseCacheHeaders(response));
    }
}
