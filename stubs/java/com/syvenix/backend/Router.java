// Stand-in for the app's backend server (the real one can't be had): method + path routing.
package com.syvenix.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes by method and path pattern ("school/{uid}/relate"; {name} matches one segment). Where
 * several patterns match, the one with the most literal segments wins, so "school/search" beats
 * "school/{uid}" whatever the order the areas register them in.
 */
public class Router {
    public interface Handler {
        /** Returns what to send: a JsonElement or any object Gson writes, or a Reply.Raw. */
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        String method;
        String[] parts;
        int literals;
        Handler handler;
    }

    private final List<Route> routes = new ArrayList<>();

    public void get(String pattern, Handler h) { add("GET", pattern, h); }
    public void post(String pattern, Handler h) { add("POST", pattern, h); }
    public void put(String pattern, Handler h) { add("PUT", pattern, h); }
    public void delete(String pattern, Handler h) { add("DELETE", pattern, h); }

    public void add(String method, String pattern, Handler h) {
        Route r = new Route();
        r.method = method;
        r.parts = pattern.split("/");
        r.handler = h;
        for (String p : r.parts) {
            if (!p.startsWith("{")) r.literals++;
        }
        routes.add(r);
    }

    /** The handler for method and path segments, with the {name} values put into params; null if none. */
    Handler match(String method, String[] segs, Map<String, String> params) {
        Route best = null;
        for (Route r : routes) {
            if (r.method.equals(method) && r.parts.length == segs.length && fits(r, segs)
                    && (best == null || r.literals > best.literals)) {
                best = r;
            }
        }
        if (best == null) return null;
        for (int i = 0; i < segs.length; i++) {
            String p = best.parts[i];
            if (p.startsWith("{")) params.put(p.substring(1, p.length() - 1), segs[i]);
        }
        return best.handler;
    }

    private static boolean fits(Route r, String[] segs) {
        for (int i = 0; i < segs.length; i++) {
            if (!r.parts[i].startsWith("{") && !r.parts[i].equals(segs[i])) return false;
        }
        return true;
    }
}
