// Stand-in for the app's backend server (the real one can't be had): one incoming request.
package com.syvenix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** The request as the areas see it: query, path parameters, the JSON body and the caller. */
public class Req {
    public final String method;
    public final String[] segs;
    final Map<String, String> params = new HashMap<>();
    private final Map<String, String> query = new HashMap<>();
    private final HttpExchange ex;
    private final Store store;
    private byte[] raw;
    private JsonObject body;

    Req(HttpExchange ex, Store store) throws IOException {
        this.ex = ex;
        this.store = store;
        method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        segs = path.isEmpty() ? new String[0] : path.split("/+");
        for (int i = 0; i < segs.length; i++) segs[i] = decode(segs[i]);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) query.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
                else if (!kv.isEmpty()) query.put(decode(kv), "");
            }
        }
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    /** Query parameter, or null. */
    public String q(String name) { return query.get(name); }

    public int qInt(String name, int def) {
        try {
            return Integer.parseInt(q(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Path parameter ({name} in the route). */
    public String p(String name) { return params.get(name); }

    /** Numeric path parameter; a 404 if it is not a number. */
    public long pId(String name) {
        try {
            return Long.parseLong(p(name));
        } catch (NumberFormatException e) {
            throw Reply.notFound();
        }
    }

    public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    public byte[] raw() throws IOException {
        if (raw == null) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            raw = out.toByteArray();
        }
        return raw;
    }

    /**
     * The body read as JSON whatever the Content-Type says (Volley sends JSON bodies labelled as a
     * form); an empty or non-object body gives an empty object.
     */
    public JsonObject body() throws IOException {
        if (body == null) {
            String text = new String(raw(), "UTF-8").trim();
            try {
                JsonElement e = text.isEmpty() ? null : new JsonParser().parse(text);
                body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (JsonSyntaxException e) {
                throw Reply.bad("请求内容不是有效的 JSON");
            }
        }
        return body;
    }

    /** A body field as text (numbers too), or null when absent. */
    public String b(String name) throws IOException {
        return Store.str(body(), name);
    }

    /** The user the x-access-token names; a 401 (code 1 no token, 2 unknown token, 3 disabled) otherwise. */
    public JsonObject user() {
        String token = header("x-access-token");
        if (token == null || token.isEmpty()) throw Reply.err(401, 1, "请先登录");
        JsonObject u = store.userByToken(token);
        if (u == null) throw Reply.err(401, 2, "登录已失效，请重新登录");
        if (Store.num(u, "status") != 1) throw Reply.err(401, 3, "账号已停用");
        return u;
    }

    public long userId() {
        return Store.num(user(), "id");
    }
}
