// Stand-in for the app's backend server (the real one can't be had): application tracking (tasks).
package com.syvenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * task (by status), task/{id}, task/track/{id}, task/push/{id}, task/complete/{id},
 * task/cancel/{id} and task/reason. A task is seen by the staff of its agency, its student and
 * the users in its related_user list; anyone else gets 401 code 5. Only the agency's staff
 * (role 3) add logs, push, complete and cancel. The English phrases of the state errors are the
 * ones ApplyDetailActivity matches.
 */
public class TaskArea implements Area {
    @Override
    public void routes(Router r, final Store s) {
        // status 0 all, 1 in progress, 2 completed, 3 cancelled; last updated first.
        r.get("task", q -> {
            JsonObject u = q.user();
            int status = q.qInt("status", 0);
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement e : s.list("tasks")) {
                JsonObject t = e.getAsJsonObject();
                boolean done = Store.num(t, "completed") == 1, cancelled = Store.num(t, "cancelled") == 1;
                if (!sees(u, t) || status == 1 && (done || cancelled) || status == 2 && !done || status == 3 && !cancelled) continue;
                JsonObject lite = new JsonObject();
                for (String k : new String[]{"id", "apply_year", "apply_semester", "update_time", "cancelled", "completed"}) lite.add(k, t.get(k));
                lite.add("school_info", school(s, t));
                lite.add("student_name", t.get("student"));
                lite.add("current_point", current(t));
                out.add(lite);
            }
            out.sort((a, b) -> Long.compare(Store.num(b.getAsJsonObject(), "update_time"), Store.num(a.getAsJsonObject(), "update_time")));
            return Reply.page(q, out);
        });
        r.get("task/reason", q -> {
            q.user();
            return s.list("reasons");
        });
        r.get("task/{id}", q -> apply(s, task(s, q, false)));
        r.put("task/track/{id}", q -> {
            JsonObject t = open(task(s, q, true));
            String content = q.b("content");
            if (content == null || content.trim().isEmpty()) throw Reply.bad("日志内容不能为空");
            log(current(t), q.user(), content.trim());
            t.addProperty("update_time", Store.now());
            return t.get("points");
        });
        // Moves the current step on to the step whose order is "next", which must be the one
        // right after it; a step at or before the current one was pushed already.
        r.put("task/push/{id}", q -> {
            JsonObject t = open(task(s, q, true));
            JsonArray points = t.getAsJsonArray("points");
            JsonObject cur = current(t);
            long next;
            try {
                next = Long.parseLong(q.b("next"));
            } catch (NumberFormatException e) {
                throw Reply.bad("next 不是有效的状态");
            }
            if (next <= Store.num(cur, "order")) throw Reply.bad("Next status already had pushed");
            JsonObject to = null;
            for (JsonElement e : points) {
                JsonObject p = e.getAsJsonObject();
                if (Store.num(p, "order") > Store.num(cur, "order") && (to == null || Store.num(p, "order") < Store.num(to, "order"))) to = p;
            }
            if (to == null || Store.num(to, "order") != next) throw Reply.bad("只能推进到下一个状态");
            pass(cur);
            cur.addProperty("current", 0);
            to.addProperty("current", 1);
            to.addProperty("create", Store.now());
            log(to, q.user(), Store.str(to, "name") + "：已开始处理");
            t.addProperty("update_time", Store.now());
            return points;
        });
        r.put("task/complete/{id}", q -> {
            JsonObject t = open(task(s, q, true));
            JsonArray points = t.getAsJsonArray("points");
            JsonObject cur = current(t);
            if (cur != points.get(points.size() - 1)) throw Reply.bad("申请还没有到最后一个状态");
            pass(cur);
            t.addProperty("completed", 1);
            t.addProperty("update_time", Store.now());
            return apply(s, t);
        });
        r.put("task/cancel/{id}", q -> {
            JsonObject t = open(task(s, q, true));
            JsonObject reason = q.body().get("reason") instanceof JsonObject ? q.body().getAsJsonObject("reason") : null;
            JsonObject known = reason == null ? null : s.find("reasons", "code", Store.str(reason, "code"));
            String desc = q.b("desc");
            if (known == null) throw Reply.bad("请选择终止原因");
            if (desc == null || desc.trim().isEmpty()) throw Reply.bad("请填写原因描述");
            JsonObject cancel = new JsonObject();
            cancel.addProperty("desc", desc);
            cancel.add("reason", known);
            t.add("cancel", cancel);
            t.addProperty("cancelled", 1);
            t.addProperty("update_time", Store.now());
            return apply(s, t);
        });
    }

    /** True when the user may see the task: its agency's staff, its student, a related user. */
    static boolean sees(JsonObject u, JsonObject t) {
        long id = Store.num(u, "id");
        return staff(u, Store.num(t, "org_id")) || Store.num(t, "student_id") == id
                || Store.contains(t.getAsJsonArray("related_user"), id);
    }

    /** True for staff (role 3) of the agency. */
    static boolean staff(JsonObject u, long orgId) {
        return Store.num(u, "role") == 3 && Store.num(u, "org_id") == orgId;
    }

    /** The task of the path's id as the caller may see it (or, with manage, change it). */
    private static JsonObject task(Store s, Req q, boolean manage) {
        JsonObject u = q.user();
        JsonObject t = s.need("tasks", q.pId("id"));
        if (!sees(u, t)) throw Reply.err(401, 5, "You are not in the follower list of this task");
        if (manage && !staff(u, Store.num(t, "org_id"))) throw Reply.err(403, 0, "只有机构老师可以进行此操作");
        return t;
    }

    /** The task, refused once it is completed or cancelled. */
    private static JsonObject open(JsonObject t) {
        if (Store.num(t, "completed") == 1) throw Reply.bad("Task already successfully completed");
        if (Store.num(t, "cancelled") == 1) throw Reply.bad("Task already cancelled");
        return t;
    }

    /** The last step flagged current. */
    private static JsonObject current(JsonObject t) {
        JsonObject cur = null;
        for (JsonElement e : t.getAsJsonArray("points")) {
            if (Store.num(e.getAsJsonObject(), "current") == 1) cur = e.getAsJsonObject();
        }
        return cur;
    }

    /** Marks the step passed, with the whole hours it took. */
    private static void pass(JsonObject p) {
        p.addProperty("passed", 1);
        p.addProperty("spending", (Store.now() - Store.num(p, "create")) / 3600);
    }

    private static void log(JsonObject point, JsonObject user, String content) {
        JsonObject l = new JsonObject();
        l.addProperty("time", Store.now());
        l.add("user_name", user.get("name"));
        l.addProperty("content", content);
        point.getAsJsonArray("tracking").add(l);
    }

    private static JsonObject school(Store s, JsonObject t) {
        JsonObject sc = s.find("schools", "uid", Store.str(t, "school_uid"));
        return sc == null ? null : SchoolArea.lite(sc);
    }

    /** Apply {id, school_info, student, points, apply_year, …, related_user:[Info]}. */
    private static JsonObject apply(Store s, JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "student", "points", "apply_year", "apply_semester", "apply_grade", "update_time", "cancelled", "completed"}) {
            o.add(k, t.get(k));
        }
        o.add("school_info", school(s, t));
        JsonArray related = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("related_user")) {
            JsonObject u = s.user(e.getAsLong());
            if (u != null) related.add(Store.info(u));
        }
        o.add("related_user", related);
        return o;
    }
}
