// Stand-in for the app's backend server (the real one can't be had): lookup lists and version.
package com.syvenix.backend;

import com.google.gson.JsonElement;

/** location, location/{id}/state, location/{id}/city, common/{list}, version: bare arrays / objects, no token. */
public class LookupArea implements Area {
    @Override
    public void routes(Router r, final Store s) {
        r.get("location", q -> s.list("countries"));
        r.get("location/{id}/state", q -> s.where("states", "country_id", q.p("id")));
        r.get("location/{id}/city", q -> s.where("cities", "state_province_id", q.p("id")));
        // schoolCategory, schoolType, schoolLodging, religion: [Key_Code {key, code}]
        r.get("common/{list}", q -> {
            JsonElement l = s.obj("common").get(q.p("list"));
            if (l == null) throw Reply.notFound();
            return l;
        });
        r.get("version", q -> s.obj("version"));
    }
}
