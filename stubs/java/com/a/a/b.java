// Stand-in for Volley's Cache under its shortened name b; its entry a wraps the served Cache.Entry.
package com.a.a;

import com.android.volley.Cache;

public class b {
    public static class a {
        final Cache.Entry entry;

        public a(Cache.Entry entry) { this.entry = entry; }
    }
}
