// Stand-in for the app's backend server (the real one can't be had): articles, likes, favourites, comments.
package com.syvenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * article (by category, newest first, paged), article/detail/{id}, article/praise, article/fav,
 * user/favArticles, comment/query (newest first, cursor comment_id) and comment.
 */
public class ArticleArea implements Area {
    @Override
    public void routes(Router r, final Store s) {
        r.get("article", q -> {
            List<JsonElement> hits = new ArrayList<>();
            for (JsonElement e : newest(s.list("articles"), "update_time")) {
                JsonObject a = e.getAsJsonObject();
                if ((q.q("top") == null || q.q("top").equals(Store.str(a, "category_top")))
                        && (q.q("second") == null || q.q("second").equals(Store.str(a, "category_second")))) {
                    hits.add(view(s, a));
                }
            }
            return Reply.page(q, hits);
        });
        r.get("article/detail/{id}", q -> view(s, s.need("articles", q.pId("id"))));
        // Both toggle the caller's id: praise replies the bare liker list, fav {fav_user}.
        r.post("article/praise", q -> {
            long user = q.userId();
            return Store.toggle(article(s, q).getAsJsonArray("likes_user"), user);
        });
        r.post("article/fav", q -> {
            long user = q.userId();
            JsonObject o = new JsonObject();
            o.add("fav_user", Store.toggle(article(s, q).getAsJsonArray("fav_user"), user));
            return o;
        });
        r.get("user/favArticles", q -> {
            long user = q.userId();
            List<JsonElement> hits = new ArrayList<>();
            for (JsonElement e : newest(s.list("articles"), "update_time")) {
                if (Store.contains(e.getAsJsonObject().getAsJsonArray("fav_user"), user)) hits.add(view(s, e.getAsJsonObject()));
            }
            return Reply.page(q, hits);
        });
        // Works logged out too. comment_id 0 is the first page, else the comments older than it.
        r.get("comment/query", q -> {
            long cursor = q.qInt("comment_id", 0);
            int per = Math.max(1, q.qInt("pre_page", 20));
            JsonArray all = s.where("comments", "article_id", q.q("article_id")), out = new JsonArray();
            for (JsonElement e : newest(all, "id")) {
                if (out.size() < per && (cursor == 0 || Store.num(e.getAsJsonObject(), "id") < cursor)) {
                    out.add(comment(s, e.getAsJsonObject(), all));
                }
            }
            return out;
        });
        r.post("comment", q -> {
            long user = q.userId();
            JsonObject a = article(s, q);
            String content = q.b("content") == null ? "" : q.b("content").trim();
            if (content.isEmpty()) throw Reply.bad("评论内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("comments"));
            c.add("article_id", a.get("id"));
            c.addProperty("user_id", user);
            c.addProperty("content", content);
            c.addProperty("update_time", Store.now());
            s.list("comments").add(c);
            return comment(s, c, s.where("comments", "article_id", Store.str(a, "id")));
        });
    }

    private static JsonObject article(Store s, Req q) throws Exception {
        try {
            return s.need("articles", Long.parseLong(String.valueOf(q.b("article_id"))));
        } catch (NumberFormatException e) {
            throw Reply.notFound();
        }
    }

    /** Article without the server-only body, comment_total counted from the comments. */
    static JsonObject view(Store s, JsonObject a) {
        JsonObject o = (JsonObject) Store.copy(a);
        o.remove("body");
        o.addProperty("comment_total", s.where("comments", "article_id", Store.str(a, "id")).size());
        return o;
    }

    /** Comment {id, user: Info, content, update_time, order_number (its place among the article's comments, oldest 1)}. */
    private static JsonObject comment(Store s, JsonObject c, JsonArray ofArticle) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        JsonObject u = s.user(Store.num(c, "user_id"));
        o.add("user", u == null ? new JsonObject() : Store.info(u));
        o.add("content", c.get("content"));
        o.add("update_time", c.get("update_time"));
        int n = 0;
        for (JsonElement e : ofArticle) {
            if (Store.num(e.getAsJsonObject(), "id") <= Store.num(c, "id")) n++;
        }
        o.addProperty("order_number", n);
        return o;
    }

    /** The list sorted by the numeric key, largest first (ties: larger id first). */
    static List<JsonElement> newest(JsonArray list, String key) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : list) out.add(e);
        out.sort((a, b) -> {
            int c = Long.compare(Store.num(b.getAsJsonObject(), key), Store.num(a.getAsJsonObject(), key));
            return c != 0 ? c : Long.compare(Store.num(b.getAsJsonObject(), "id"), Store.num(a.getAsJsonObject(), "id"));
        });
        return out;
    }
}
