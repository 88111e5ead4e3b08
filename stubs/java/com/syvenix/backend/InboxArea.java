// Stand-in for the app's backend server (the real one can't be had): the caller's inbox.
package com.syvenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** inbox (newest first, limit, cursor max: older ids only), inbox/read?id=, DELETE inbox/{id}. */
public class InboxArea implements Area {
    @Override
    public void routes(Router r, final Store s) {
        r.get("inbox", q -> {
            long max = q.qInt("max", 0);
            int limit = Math.max(1, q.qInt("limit", 20));
            JsonArray out = new JsonArray();
            for (JsonElement e : ArticleArea.newest(s.where("inbox", "user_id", q.userId()), "id")) {
                if (out.size() < limit && (max == 0 || Store.num(e.getAsJsonObject(), "id") < max)) {
                    JsonObject m = (JsonObject) Store.copy(e);
                    m.remove("user_id");
                    out.add(m);
                }
            }
            return Reply.items(out);
        });
        r.put("inbox/read", q -> {
            mine(s, q, q.q("id")).addProperty("status", 1);
            return result();
        });
        r.delete("inbox/{id}", q -> {
            s.list("inbox").remove(mine(s, q, q.p("id")));
            return result();
        });
    }

    /** The caller's message with that id, or a 404. */
    private static JsonObject mine(Store s, Req q, String id) {
        long user = q.userId();
        JsonObject m = s.find("inbox", "id", id);
        if (m == null || Store.num(m, "user_id") != user) throw Reply.notFound();
        return m;
    }

    private static JsonObject result() {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        return o;
    }
}
