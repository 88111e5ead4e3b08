// Stand-in for the app's backend server (the real one can't be had): reply shapes and errors.
package com.syvenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The reply shapes the app expects: "success", paged envelopes, bare lists, errors, raw bytes. */
public final class Reply {
    /** Written as the JSON string "\"success\"" (quotes included), which the app compares. */
    public static final JsonPrimitive SUCCESS = new JsonPrimitive("success");

    private Reply() {
    }

    /** A non-JSON reply (images, HTML pages). */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An error reply: ErrResponse {name, message, status, code} with that HTTP status. */
    public static class Err extends RuntimeException {
        final int status;
        final int code;

        Err(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("name", status == 400 ? "Bad Request" : status == 401 ? "Unauthorized"
                    : status == 403 ? "Forbidden" : status == 404 ? "Not Found" : "Internal Server Error");
            o.addProperty("message", getMessage());
            o.addProperty("code", code);
            o.addProperty("status", status);
            return o;
        }
    }

    public static Err err(int status, int code, String message) {
        return new Err(status, code, message);
    }

    public static Err bad(String message) {
        return new Err(400, 0, message);
    }

    public static Err notFound() {
        return new Err(404, 0, "内容不存在");
    }

    /** {items:[…]} without _meta. */
    public static JsonObject items(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /** The page that the page and per-page query params ask for (20 a page unless told), in the {items, _meta} envelope. */
    public static JsonObject page(Req r, List<? extends JsonElement> all) {
        int per = Math.max(1, r.qInt("per-page", 20));
        int page = Math.max(1, r.qInt("page", 1));
        int total = all.size();
        JsonArray items = new JsonArray();
        for (JsonElement e : all.subList(Math.min((page - 1) * per, total), Math.min(page * per, total))) {
            items.add(e);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("totalCount", total);
        meta.addProperty("pageCount", (total + per - 1) / per);
        meta.addProperty("currentPage", page);
        meta.addProperty("perPage", per);
        JsonObject o = items(items);
        o.add("_meta", meta);
        return o;
    }

    /** A plain UTF-8 HTML page. */
    public static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body style=\"font-family:sans-serif;margin:16px\">" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
