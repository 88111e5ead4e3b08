// Stand-in for the app's backend server (the real one can't be had): its in-memory data.
package com.syvenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's state: the seed data (stubs/data/seed.json, or the file the backend.seed system
 * property names) as JSON trees, plus what happens after: login tokens ("tokens": token → user
 * id), the SMS log ("outbox") and uploaded files. Areas keep any state of their own as further
 * lists (list(name) creates one), so reset() clears it too.
 */
public class Store {
    /** http://localhost:PORT, which every image and page URL starts with. */
    public final String base;
    /** Uploaded files by name, served at base/uploads/NAME. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JsonObject db;

    public Store(String base) {
        this.base = base;
        reset();
    }

    /** Reloads the seed and forgets everything done since (tokens, codes, uploads, changes). */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed",
                    "stubs/data/seed.json"))), StandardCharsets.UTF_8);
            db = new JsonParser().parse(text.replace("{base}", base)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed data not readable (run from the project root)", e);
        }
        uploads.clear();
    }

    /** A top-level list of the data (created empty if absent). */
    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** A top-level object of the data (created empty if absent). */
    public JsonObject obj(String name) {
        if (!db.has(name)) db.add(name, new JsonObject());
        return db.getAsJsonObject(name);
    }

    /** The first object of the list whose key has the given value (compared as text), or null. */
    public JsonObject find(String list, String key, Object value) {
        JsonArray hits = where(list, key, value);
        return hits.size() == 0 ? null : hits.get(0).getAsJsonObject();
    }

    /** The objects of the list whose key has the given value (compared as text). */
    public JsonArray where(String list, String key, Object value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(list)) {
            if (String.valueOf(value).equals(str(e.getAsJsonObject(), key))) out.add(e);
        }
        return out;
    }

    /** Removes the objects of the list whose key has the given value; true if any was there. */
    public boolean remove(String list, String key, Object value) {
        JsonArray l = list(list);
        int before = l.size();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (String.valueOf(value).equals(str(l.get(i).getAsJsonObject(), key))) l.remove(i);
        }
        return l.size() < before;
    }

    public JsonObject byId(String list, long id) {
        return find(list, "id", id);
    }

    /** The object with that id, or a 404. */
    public JsonObject need(String list, long id) {
        JsonObject o = byId(list, id);
        if (o == null) throw Reply.notFound();
        return o;
    }

    public long nextId(String list) {
        long max = 0;
        for (JsonElement e : list(list)) max = Math.max(max, num(e.getAsJsonObject(), "id"));
        return max + 1;
    }

    public JsonObject user(long id) {
        return byId("users", id);
    }

    JsonObject userByToken(String token) {
        JsonElement id = obj("tokens").get(token);
        return id == null ? null : user(id.getAsLong());
    }

    /** A new login token for the user. */
    public String issueToken(JsonObject user) {
        String token = newKey();
        obj("tokens").add(token, user.get("id"));
        return token;
    }

    /** A fresh random key (tokens, password reset keys). */
    public String newKey() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    /** The public view of a user (Info: no password and no server-side keys). */
    public static JsonObject info(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "uid", "name", "email", "tel", "role", "status", "attributes"}) {
            if (user.has(k)) o.add(k, copy(user.get(k)));
        }
        return o;
    }

    /**
     * Sends an SMS code to the mobile, at most three a day per number. There is no SMS gateway (nor
     * mail server): what the server would send is kept in the "outbox" list as {to, code, text,
     * time} and printed to stdout.
     */
    public String sendSms(String mobile) {
        long day = now() / 86400, sent = 0;
        for (JsonElement m : where("outbox", "to", mobile)) {
            if (str(m.getAsJsonObject(), "code") != null && num(m.getAsJsonObject(), "time") / 86400 == day) sent++;
        }
        if (sent >= 3) throw Reply.bad("Three times was limited one day");
        String code = String.format("%06d", random.nextInt(1000000));
        obj("sms_codes").addProperty(mobile, code);
        send(mobile, code, "验证码 " + code);
        return code;
    }

    /** Records and prints a mail (the reset link of user/forgot). */
    public void mail(String to, String text) {
        send(to, null, text);
    }

    private void send(String to, String code, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("code", code);
        m.addProperty("text", text);
        m.addProperty("time", now());
        list("outbox").add(m);
        System.out.println("[backend] to " + to + ": " + text);
    }

    /** The last SMS code sent to the mobile, or null. */
    public synchronized String lastSms(String mobile) {
        String code = null;
        for (JsonElement m : where("outbox", "to", mobile)) {
            if (str(m.getAsJsonObject(), "code") != null) code = str(m.getAsJsonObject(), "code");
        }
        return code;
    }

    /** True (and the code used up) when code is the one last sent to the mobile. */
    public boolean useSms(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(str(obj("sms_codes"), mobile))) return false;
        obj("sms_codes").remove(mobile);
        return true;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A field as text (numbers too), or null when absent or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A numeric field, 0 when absent. */
    public static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    public static JsonElement copy(JsonElement e) {
        return new JsonParser().parse(e.toString());
    }

    public static boolean contains(JsonArray ids, long id) {
        for (JsonElement e : ids) {
            if (e.getAsLong() == id) return true;
        }
        return false;
    }

    /** Adds the id to the list, or takes it out if it is there; returns the list. */
    public static JsonArray toggle(JsonArray ids, long id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsLong() == id) {
                ids.remove(i);
                return ids;
            }
        }
        ids.add(new JsonPrimitive(id));
        return ids;
    }
}
