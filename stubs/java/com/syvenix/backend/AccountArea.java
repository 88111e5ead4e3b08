// Stand-in for the app's backend server (the real one can't be had): accounts, SMS codes, devices.
package com.syvenix.backend;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * user/login, user (register), user/info, user/limitSms, user/sms, user/forgot, user/change,
 * user/password, device, device/delete. The English error phrases are the ones the app's screens
 * match (Register, Forget, Password, device binding); other messages are shown as they are.
 */
public class AccountArea implements Area {
    @Override
    public void routes(Router r, final Store s) {
        r.post("user/login", q -> {
            JsonObject u = account(s, q.b("username"));
            if (u == null || !Store.str(u, "password").equals(q.b("password"))) throw Reply.bad("用户名或密码错误");
            if (Store.num(u, "status") != 1) throw Reply.bad("账号已停用");
            return session(s, u);
        });
        r.post("user", q -> register(s, q));
        r.get("user/info", q -> {
            JsonObject o = new JsonObject();
            o.add("info", Store.info(q.user()));
            return o;
        });
        // The register code: only for a number that has no account yet.
        r.post("user/limitSms", q -> {
            if (s.find("users", "tel", need(q, "mobile")) != null) throw Reply.bad("Mobile number already registered");
            s.sendSms(q.b("mobile"));
            return Reply.SUCCESS;
        });
        // The code for password recovery and for the consultant application, whose number may be
        // new, so whether the number has an account is checked by user/forgot.
        r.post("user/sms", q -> {
            s.sendSms(need(q, "mobile"));
            return Reply.SUCCESS;
        });
        r.post("user/forgot", q -> forgot(s, q));
        r.post("user/change", q -> {
            JsonObject reset = s.find("resets", "uid", need(q, "uid"));
            if (reset == null || !Store.str(reset, "key").equals(q.b("key"))) throw Reply.bad("重置密码的链接已失效，请重新找回密码");
            s.find("users", "uid", q.b("uid")).addProperty("password", need(q, "password"));
            s.remove("resets", "uid", q.b("uid"));
            return Reply.SUCCESS;
        });
        r.post("user/password", q -> {
            JsonObject u = q.user();
            if (!Store.str(u, "password").equals(q.b("org_password"))) throw Reply.bad("Password incorrect");
            u.addProperty("password", need(q, "new_password"));
            return Reply.SUCCESS;
        });
        r.post("device", q -> {
            long id = q.userId();
            String token = q.b("device_token");
            if (token == null || token.isEmpty()) throw Reply.bad("device_token is empty");
            s.remove("devices", "user_id", id);
            JsonObject d = new JsonObject();
            d.addProperty("user_id", id);
            d.addProperty("device_token", token);
            d.addProperty("device_type", q.b("device_type"));
            s.list("devices").add(d);
            return Reply.SUCCESS;
        });
        r.delete("device/delete", q -> {
            s.remove("devices", "user_id", q.userId());
            return Reply.SUCCESS;
        });
    }

    /** The user whose email or mobile number this is, or null. */
    private static JsonObject account(Store s, String name) {
        if (name == null || name.isEmpty()) return null;
        JsonObject u = s.find("users", "email", name);
        return u != null ? u : s.find("users", "tel", name);
    }

    /** User {token, role} with a new token. */
    private static JsonObject session(Store s, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("token", s.issueToken(u));
        o.add("role", u.get("role"));
        return o;
    }

    private static String need(Req q, String key) throws IOException {
        String v = q.b(key);
        if (v == null || v.isEmpty()) throw Reply.bad("缺少参数 " + key);
        return v;
    }

    /** Phone mode {tel, password, verify_code} (code from user/limitSms) or email mode {email, password}. */
    private static JsonObject register(Store s, Req q) throws IOException {
        String tel = q.b("tel"), email = q.b("email"), password = need(q, "password");
        if (tel != null) {
            if (s.find("users", "tel", tel) != null) throw Reply.bad("Mobile number was existed");
            if (!s.useSms(tel, q.b("verify_code"))) throw Reply.bad("SMS verify code was incorrect");
        } else if (email != null) {
            if (s.find("users", "email", email) != null) throw Reply.bad("Email already registered");
        } else {
            throw Reply.bad("请填写手机号或邮箱");
        }
        long id = s.nextId("users");
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("uid", "u" + id);
        u.addProperty("name", tel != null ? tel : email);
        u.addProperty("email", email != null ? email : "");
        u.addProperty("tel", tel != null ? tel : "");
        u.addProperty("role", 1);
        u.addProperty("status", 1);
        u.addProperty("password", password);
        u.add("attributes", new JsonObject());
        s.list("users").add(u);
        return session(s, u);
    }

    /**
     * Phone mode {type:"2", tel, code} replies Change {uid, key}; email mode {email} mails the same
     * key (to the SMS log) and replies "success". user/change takes the key once.
     */
    private static Object forgot(Store s, Req q) throws IOException {
        boolean phone = q.b("tel") != null;
        String account = phone ? q.b("tel") : q.b("email");
        JsonObject u = account == null || account.isEmpty() ? null : s.find("users", phone ? "tel" : "email", account);
        if (u == null) throw Reply.bad(phone ? "Mobile number was not existed" : "Email was not existed");
        if (phone && !s.useSms(account, q.b("code"))) throw Reply.bad("SMS verify code was incorrect");
        String uid = Store.str(u, "uid");
        JsonObject reset = new JsonObject();
        reset.addProperty("uid", uid);
        reset.addProperty("key", s.newKey());
        s.remove("resets", "uid", uid);
        s.list("resets").add(reset);
        if (phone) return reset;
        s.mail(account, "找回密码：uid " + uid + "，key " + Store.str(reset, "key"));
        return Reply.SUCCESS;
    }
}
