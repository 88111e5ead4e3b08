// Stand-in for the app's backend server (the real one can't be had): schools, agencies, consultant join.
package com.syvenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * school/online, school/name, school/search, school/{uid}, school/{uid}/relate, school/fav,
 * organization/{id}, user/related-org and join.
 */
public class SchoolArea implements Area {
    /** The search filters (query name → the school's value), as the filter drawer sends them. */
    private static final Map<String, Function<JsonObject, Object>> FILTERS = new LinkedHashMap<>();

    static {
        FILTERS.put("country", sc -> Store.str(sc.getAsJsonObject("country"), "id"));
        FILTERS.put("state", sc -> Store.str(sc.getAsJsonObject("state"), "id"));
        FILTERS.put("level", sc -> Store.str(sc, "level"));
        FILTERS.put("type_public", sc -> Store.str(sc.getAsJsonObject("type_public"), "key"));
        FILTERS.put("type", sc -> Store.str(sc.getAsJsonObject("type"), "key"));
        FILTERS.put("lodging", sc -> Store.str(sc.getAsJsonObject("lodging"), "key"));
        FILTERS.put("religion", sc -> Store.str(sc.getAsJsonObject("religion"), "key"));
        FILTERS.put("esl", sc -> sc.get("has_esl").getAsBoolean() ? 1 : 0);
        FILTERS.put("ap", sc -> hasText(sc, "ap_course") ? 1 : 0);
        FILTERS.put("admission", sc -> recruiting(sc) ? 1 : 0);
        // interview=0: no interview needed; language=0: no language test score needed.
        FILTERS.put("interview", sc -> Store.str(sc, "interview"));
        FILTERS.put("language", sc -> Store.str(sc, "language"));
    }

    @Override
    public void routes(Router r, final Store s) {
        r.get("school/online", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("schools")) {
                if (recruiting(e.getAsJsonObject())) out.add(lite(e.getAsJsonObject()));
            }
            return out;
        });
        r.post("school/name", q -> {
            String kw = keyword(q.b("keyword"));
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("schools")) {
                JsonObject sc = e.getAsJsonObject(), name = sc.getAsJsonObject("name");
                if (!kw.isEmpty() && named(sc, kw)) {
                    JsonObject f = new JsonObject();
                    f.add("id", sc.get("uid"));
                    f.add("zh_name", name.get("zh_CN"));
                    f.add("en_name", name.get("en_US"));
                    out.add(f);
                }
            }
            return out;
        });
        r.get("school/search", q -> {
            String kw = keyword(q.q("keyword"));
            List<JsonElement> hits = new ArrayList<>();
            for (JsonElement e : s.list("schools")) {
                JsonObject sc = e.getAsJsonObject();
                boolean ok = named(sc, kw);
                for (Map.Entry<String, Function<JsonObject, Object>> f : FILTERS.entrySet()) {
                    String want = q.q(f.getKey());
                    ok &= want == null || want.equals(String.valueOf(f.getValue().apply(sc)));
                }
                if (ok) hits.add(lite(sc));
            }
            return Reply.page(q, hits);
        });
        r.get("school/{uid}", q -> {
            JsonObject sc = (JsonObject) Store.copy(school(s, q.p("uid")));
            String expand = q.q("expand");
            if (expand != null && expand.contains("authorized")) {
                for (JsonElement e : sc.getAsJsonArray("authorized")) {
                    JsonObject agency = e.getAsJsonObject();
                    agency.add("organization", s.need("organizations", Store.num(agency, "org_id")));
                    agency.remove("org_id");
                }
            } else {
                sc.remove("authorized");
            }
            return sc;
        });
        // Up to the 4 the app shows: same country first, then same state, then same level.
        r.get("school/{uid}/relate", q -> {
            JsonObject sc = school(s, q.p("uid"));
            List<JsonObject> others = new ArrayList<>();
            for (JsonElement e : s.list("schools")) {
                if (e != sc) others.add(e.getAsJsonObject());
            }
            others.sort((a, b) -> likeness(sc, b) - likeness(sc, a));
            JsonArray out = new JsonArray();
            for (JsonObject o : others.subList(0, Math.min(4, others.size()))) out.add(lite(o));
            return out;
        });
        // Toggles the caller's favourite; replies the new fav_user list.
        r.post("school/fav", q -> {
            long user = q.userId();
            JsonObject sc = school(s, q.b("school_uid"));
            JsonObject o = new JsonObject();
            o.add("fav_user", Store.toggle(sc.getAsJsonArray("fav_user"), user));
            return o;
        });
        r.get("organization/{id}", q -> {
            q.user();
            return s.need("organizations", q.pId("id"));
        });
        r.get("user/related-org", q -> Reply.page(q, relatedOrgs(s, q.user())));
        r.post("join", q -> join(s, q));
    }

    /** SchoolLite {uid, name, state, preview_img, logo}. */
    public static JsonObject lite(JsonObject sc) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"uid", "name", "state", "preview_img", "logo"}) {
            if (sc.has(k)) o.add(k, sc.get(k));
        }
        return o;
    }

    private static JsonObject school(Store s, String uid) {
        JsonObject sc = s.find("schools", "uid", uid);
        if (sc == null) throw Reply.notFound();
        return sc;
    }

    private static boolean hasText(JsonObject sc, String key) {
        String t = Store.str(sc.getAsJsonObject(key), "zh_CN");
        return t != null && !t.isEmpty();
    }

    private static String keyword(String kw) {
        return kw == null ? "" : kw.trim().toLowerCase();
    }

    /** True when either name holds the (lower-case) keyword. */
    private static boolean named(JsonObject sc, String kw) {
        JsonObject name = sc.getAsJsonObject("name");
        return (Store.str(name, "zh_CN") + " " + Store.str(name, "en_US")).toLowerCase().contains(kw);
    }

    /** True when an agency has open admission for the school. */
    private static boolean recruiting(JsonObject sc) {
        for (JsonElement e : sc.getAsJsonArray("authorized")) {
            JsonObject adm = e.getAsJsonObject().getAsJsonObject("admission");
            if (Store.num(adm, "has_open_admission") == 1) return true;
        }
        return false;
    }

    private static int likeness(JsonObject sc, JsonObject o) {
        int n = 0;
        for (String k : new String[]{"country", "state"}) {
            if (Store.str(sc.getAsJsonObject(k), "id").equals(Store.str(o.getAsJsonObject(k), "id"))) n += k.equals("country") ? 4 : 2;
        }
        return n + (Store.num(sc, "level") == Store.num(o, "level") ? 1 : 0);
    }

    /** The caller's own agency (staff) and the agencies of the students they are or follow or apply for. */
    private static List<JsonElement> relatedOrgs(Store s, JsonObject u) {
        long id = Store.num(u, "id");
        List<Long> ids = new ArrayList<>();
        ids.add(Store.num(u, "org_id"));
        for (JsonElement e : s.list("students")) {
            JsonObject st = e.getAsJsonObject();
            if (Store.num(st, "user_id") == id || Store.contains(st.getAsJsonArray("followers"), id)) ids.add(Store.num(st, "org_id"));
        }
        for (JsonElement e : s.list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (Store.contains(t.getAsJsonArray("related_user"), id)) ids.add(Store.num(t, "org_id"));
        }
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : s.list("organizations")) {
            if (ids.contains(Store.num(e.getAsJsonObject(), "id"))) out.add(e);
        }
        return out;
    }

    /**
     * A consultant application. A 400 whose code is the state of the caller's earlier one: 1
     * pending, 2 approved (or already a consultant), 3 rejected. tel and code come only from a
     * user without a mobile number; the code is one sent by user/sms.
     */
    private static Object join(Store s, Req q) throws Exception {
        JsonObject u = q.user();
        JsonObject old = s.find("joins", "user_id", Store.num(u, "id"));
        long state = Store.num(u, "role") == 2 ? 2 : old == null ? 0 : Store.num(old, "status");
        if (state == 1) throw Reply.err(400, 1, "Application is under review");
        if (state == 2) throw Reply.err(400, 2, "Already a consultant");
        if (state == 3) throw Reply.err(400, 3, "Application was rejected");
        String tel = q.b("tel");
        if (tel != null && !s.useSms(tel, q.b("code"))) throw Reply.bad("SMS verify code was incorrect");
        JsonObject j = new JsonObject();
        j.add("user_id", u.get("id"));
        for (String k : new String[]{"name", "person_id", "province", "city"}) j.addProperty(k, q.b(k));
        j.addProperty("tel", tel != null ? tel : Store.str(u, "tel"));
        j.addProperty("status", 1);
        j.addProperty("create_time", Store.now());
        s.list("joins").add(j);
        return Reply.SUCCESS;
    }
}
