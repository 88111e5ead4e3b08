// Stand-in for the app's backend server (the real one can't be had): study-life timelines and monthly reports.
package com.syvenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * timeline/follow, timeline/student, timeline/user/{uid}, timeline/list/{uid}, timeline/{uid}
 * POST (also ?copy=1), timeline/{id} DELETE, timeline/praise/{id}, month-report/{uid} and
 * month-report/detail/{id}. A student ({uid}: the user's uid or numeric id) is seen by their
 * followers, by themselves and by the staff of their agency; only that staff (role 3) posts and
 * deletes. Feeds are newest first (occur_date).
 */
public class TimelineArea implements Area {
    @Override
    public void routes(Router r, final Store s) {
        r.get("timeline/follow", q -> {
            long id = q.userId();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("students")) {
                JsonObject st = e.getAsJsonObject();
                if (Store.contains(st.getAsJsonArray("followers"), id)) out.add(userInfo(s, st));
            }
            return out;
        });
        r.get("timeline/student", q -> {
            JsonObject u = q.user();
            if (Store.num(u, "role") != 3) throw Reply.err(403, 0, "只有机构老师可以查看学生列表");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("students")) {
                JsonObject st = e.getAsJsonObject();
                if (!TaskArea.staff(u, Store.num(st, "org_id"))) continue;
                JsonObject info = userInfo(s, st), o = new JsonObject();
                o.add("user_id", st.get("user_id"));
                o.add("user", Store.info(s.user(Store.num(st, "user_id"))));
                o.add("user_info", info);
                for (String k : new String[]{"lastUpdate", "lastMonthUpdate", "status"}) o.add(k, info.get(k));
                out.add(o);
            }
            return Reply.items(out);
        });
        r.get("timeline/user/{uid}", q -> Reply.page(q, feed(s, student(s, q, false))));
        r.get("timeline/list/{uid}", q -> Reply.page(q, feed(s, student(s, q, true))));
        r.post("timeline/{uid}", q -> {
            JsonObject st = student(s, q, true);
            JsonObject content = q.body().get("content") instanceof JsonObject ? q.body().getAsJsonObject("content") : new JsonObject();
            String text = Store.str(content, "text"), addr = q.b("occur_addr");
            JsonArray imgs = content.get("imgs") instanceof JsonArray ? content.getAsJsonArray("imgs") : new JsonArray();
            if (blank(text) || blank(addr) || blank(q.b("occur_date"))) throw Reply.bad("留学生活内容，地点，日期为必填项。");
            if (imgs.size() > 9) throw Reply.bad("最多 9 张照片");
            JsonObject t = new JsonObject(), c = new JsonObject();
            t.addProperty("id", s.nextId("timelines"));
            t.add("user_id", st.get("user_id"));
            t.add("author_id", q.user().get("id"));
            t.addProperty("type", 0);
            t.addProperty("occur_date", date(q.b("occur_date")));
            t.addProperty("create_time", Store.now());
            t.addProperty("occur_addr", addr);
            c.addProperty("text", text);
            c.add("imgs", imgs);
            t.add("content", c);
            t.add("likes_user", new JsonArray());
            t.add("ext_attr", null);
            s.list("timelines").add(t);
            return out(s, t);
        });
        r.delete("timeline/{id}", q -> {
            JsonObject t = s.need("timelines", q.pId("id"));
            manage(q.user(), studentOf(s, Store.num(t, "user_id")));
            s.remove("timelines", "id", Store.num(t, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("result", true);
            return o;
        });
        // Toggles the caller's like; replies the new likes_user list.
        r.put("timeline/praise/{id}", q -> {
            JsonObject t = s.need("timelines", q.pId("id"));
            view(q.user(), studentOf(s, Store.num(t, "user_id")));
            return Store.toggle(t.getAsJsonArray("likes_user"), q.userId());
        });
        r.get("month-report/{uid}", q -> {
            JsonObject st = student(s, q, false);
            List<JsonObject> reports = new ArrayList<>();
            for (JsonElement e : s.where("reports", "user_id", Store.num(st, "user_id"))) reports.add(e.getAsJsonObject());
            reports.sort((a, b) -> Store.str(b, "month").compareTo(Store.str(a, "month")));
            JsonArray out = new JsonArray();
            for (JsonObject rep : reports) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "create_time", "month"}) o.add(k, rep.get(k));
                out.add(o);
            }
            return Reply.items(out);
        });
        r.get("month-report/detail/{id}", q -> {
            JsonObject rep = (JsonObject) Store.copy(s.need("reports", q.pId("id")));
            view(q.user(), studentOf(s, Store.num(rep, "user_id")));
            rep.remove("user_id");
            return rep;
        });
    }

    /** The student of the path's uid (the user's uid or numeric id), checked for the caller. */
    private static JsonObject student(Store s, Req q, boolean manage) {
        String uid = q.p("uid");
        JsonObject u = s.find("users", "uid", uid);
        if (u == null && uid.matches("\\d+")) u = s.user(Long.parseLong(uid));
        JsonObject st = u == null ? null : studentOf(s, Store.num(u, "id"));
        if (st == null) throw Reply.notFound();
        return manage ? manage(q.user(), st) : view(q.user(), st);
    }

    private static JsonObject studentOf(Store s, long userId) {
        return s.find("students", "user_id", userId);
    }

    private static JsonObject view(JsonObject u, JsonObject st) {
        long id = Store.num(u, "id");
        if (st == null || !(Store.contains(st.getAsJsonArray("followers"), id) || Store.num(st, "user_id") == id
                || TaskArea.staff(u, Store.num(st, "org_id")))) {
            throw Reply.err(403, 0, "你没有关注该学生");
        }
        return st;
    }

    private static JsonObject manage(JsonObject u, JsonObject st) {
        if (st == null || !TaskArea.staff(u, Store.num(st, "org_id"))) throw Reply.err(403, 0, "只有该学生的机构老师可以进行此操作");
        return st;
    }

    /** UserInfo {uid, name, header, attributes, status, lastUpdate, lastMonthUpdate} of a student. */
    private static JsonObject userInfo(Store s, JsonObject st) {
        JsonObject u = s.user(Store.num(st, "user_id")), o = new JsonObject();
        o.add("uid", u.get("uid"));
        o.add("name", u.get("name"));
        o.add("header", u.getAsJsonObject("attributes").get("header"));
        o.add("attributes", u.get("attributes"));
        o.add("status", st.get("status"));
        long post = 0, report = 0;
        for (JsonElement e : s.where("timelines", "user_id", Store.num(st, "user_id"))) {
            JsonObject t = e.getAsJsonObject();
            if (Store.num(t, "type") == 1) report = Math.max(report, Store.num(t, "create_time"));
            else post = Math.max(post, Store.num(t, "create_time"));
        }
        if (post > 0) o.addProperty("lastUpdate", post);
        if (report > 0) o.addProperty("lastMonthUpdate", report);
        return o;
    }

    /** The student's timeline, newest occur_date first (then newest id). */
    private static List<JsonElement> feed(Store s, JsonObject st) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.where("timelines", "user_id", Store.num(st, "user_id"))) all.add(e.getAsJsonObject());
        all.sort((a, b) -> Store.num(a, "occur_date") != Store.num(b, "occur_date")
                ? Long.compare(Store.num(b, "occur_date"), Store.num(a, "occur_date"))
                : Long.compare(Store.num(b, "id"), Store.num(a, "id")));
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject t : all) out.add(out(s, t));
        return out;
    }

    /** Timeline {id, type, occur_date, create_time, occur_addr, content, likes_user, ext_attr, userinfo (the author)}. */
    private static JsonObject out(Store s, JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "type", "occur_date", "create_time", "occur_addr", "content", "likes_user", "ext_attr"}) o.add(k, t.get(k));
        JsonObject a = s.user(Store.num(t, "author_id")), info = new JsonObject();
        info.add("uid", a.get("uid"));
        info.add("name", a.get("name"));
        info.add("header", a.getAsJsonObject("attributes").get("header"));
        info.add("status", a.get("status"));
        o.add("userinfo", info);
        return o;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** "2019-1-5" or "2019-01-05" as Unix seconds (local midnight). */
    private static long date(String text) {
        SimpleDateFormat f = new SimpleDateFormat("y-M-d");
        f.setLenient(false);
        try {
            return f.parse(text.trim()).getTime() / 1000;
        } catch (ParseException e) {
            throw Reply.bad("日期格式不对：" + text);
        }
    }
}
