// Stand-in for the app's backend server (the real one can't be had): the Mine tab's own calls.
package com.syvenix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * latest (favourite counts and the last-change times of the caller's applications, study-life
 * feeds and unread messages), user/favSchools and user/personal (profile edit).
 */
public class MineArea implements Area {
    @Override
    public void routes(Router r, final Store s) {
        r.get("latest", q -> latest(s, q.user()));
        r.get("user/favSchools", q -> {
            long user = q.userId();
            List<JsonElement> hits = new ArrayList<>();
            for (JsonElement e : s.list("schools")) {
                if (Store.contains(e.getAsJsonObject().getAsJsonArray("fav_user"), user)) hits.add(SchoolArea.lite(e.getAsJsonObject()));
            }
            return Reply.page(q, hits);
        });
        // Sets email, tel and name; merges the given attributes into the stored ones. Replies Info.
        r.post("user/personal", q -> {
            JsonObject u = q.user();
            for (String k : new String[]{"email", "tel"}) {
                String v = q.b(k);
                JsonObject other = v == null || v.isEmpty() ? null : s.find("users", k, v);
                if (other != null && other != u) {
                    throw Reply.bad(k.equals("email") ? "Email already registered" : "Mobile number already registered");
                }
            }
            for (String k : new String[]{"email", "tel", "name"}) {
                if (q.b(k) != null) u.addProperty(k, q.b(k));
            }
            JsonElement attrs = q.body().get("attributes");
            if (attrs != null && attrs.isJsonObject()) {
                if (!u.has("attributes") || !u.get("attributes").isJsonObject()) u.add("attributes", new JsonObject());
                for (Map.Entry<String, JsonElement> e : attrs.getAsJsonObject().entrySet()) {
                    u.getAsJsonObject("attributes").add(e.getKey(), e.getValue());
                }
            }
            return Store.info(u);
        });
    }

    /** Latest {school_fav, article_fav, apply_status, timeline, inbox_status}; a time is 0 when nothing applies. */
    private static JsonObject latest(Store s, JsonObject u) {
        long id = Store.num(u, "id"), org = Store.num(u, "org_id");
        JsonObject o = new JsonObject();
        o.addProperty("school_fav", count(s, "schools", id));
        o.addProperty("article_fav", count(s, "articles", id));
        // Students the caller is, follows or (agency staff) serves.
        List<Long> students = new ArrayList<>();
        for (JsonElement e : s.list("students")) {
            JsonObject st = e.getAsJsonObject();
            if (Store.num(st, "user_id") == id || Store.contains(st.getAsJsonArray("followers"), id)
                    || org != 0 && Store.num(st, "org_id") == org) {
                students.add(Store.num(st, "user_id"));
            }
        }
        long apply = 0, timeline = 0, inbox = 0;
        for (JsonElement e : s.list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (Store.contains(t.getAsJsonArray("related_user"), id) || Store.num(t, "student_id") == id
                    || org != 0 && Store.num(t, "org_id") == org) {
                apply = Math.max(apply, Store.num(t, "update_time"));
            }
        }
        for (JsonElement e : s.list("timelines")) {
            if (students.contains(Store.num(e.getAsJsonObject(), "user_id"))) {
                timeline = Math.max(timeline, Store.num(e.getAsJsonObject(), "create_time"));
            }
        }
        for (JsonElement e : s.where("inbox", "user_id", id)) {
            if (Store.num(e.getAsJsonObject(), "status") == 0) inbox = Math.max(inbox, Store.num(e.getAsJsonObject(), "create_time"));
        }
        o.addProperty("apply_status", apply);
        o.addProperty("timeline", timeline);
        o.addProperty("inbox_status", inbox);
        return o;
    }

    private static int count(Store s, String list, long user) {
        int n = 0;
        for (JsonElement e : s.list(list)) {
            if (Store.contains(e.getAsJsonObject().getAsJsonArray("fav_user"), user)) n++;
        }
        return n;
    }
}
