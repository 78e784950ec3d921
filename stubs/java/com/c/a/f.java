// Stand-in for Gson under its shortened name f: wraps the served com.google.gson.Gson (which is final).
package com.c.a;

import com.google.gson.Gson;

public final class f {
    private final Gson gson = new Gson();

    public String b(Object src) { return gson.toJson(src); }

    public <T> T a(String json, Class<T> classOfT) { return gson.fromJson(json, classOfT); }
}
