// Stand-in for the app's backend server (the real one can't be had): the web pages the app opens.
package com.syvenix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.syvenix.backend.Reply.esc;

/**
 * The plain HTML pages of the string resources article_url, school_home, google_map,
 * service_terms and privacy_policy: page/article/{id}, page/school/{uid}, page/map?lat=&lng=,
 * page/terms, page/privacy.
 */
public class PageArea implements Area {
    @Override
    public void routes(Router r, final Store s) {
        r.get("page/article/{id}", q -> {
            JsonObject a = s.need("articles", q.pId("id"));
            StringBuilder b = new StringBuilder("<h2>").append(esc(Store.str(a, "heading"))).append("</h2><p style=\"color:#888\">")
                    .append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Store.num(a, "update_time") * 1000)))
                    .append("</p><img src=\"").append(esc(Store.str(a, "font_cover"))).append("\" style=\"width:100%\">")
                    .append(Store.str(a, "body")).append("<h4>相关阅读</h4>");
            // Links end in the article id, which the app's WebView opens as a new article screen.
            for (JsonElement e : s.where("articles", "category_second", Store.str(a, "category_second"))) {
                JsonObject o = e.getAsJsonObject();
                if (o != a) {
                    b.append("<p><a href=\"").append(s.base).append("/page/article/").append(Store.str(o, "id")).append("\">")
                            .append(esc(Store.str(o, "heading"))).append("</a></p>");
                }
            }
            return Reply.html(Store.str(a, "heading"), b.toString());
        });
        r.get("page/school/{uid}", q -> {
            JsonObject sc = s.find("schools", "uid", q.p("uid"));
            if (sc == null) throw Reply.notFound();
            JsonObject name = sc.getAsJsonObject("name"), at = sc.getAsJsonObject("coordinate");
            String site = Store.str(sc, "official_site");
            return Reply.html(Store.str(name, "zh_CN"), "<img src=\"" + esc(Store.str(sc, "logo")) + "\" width=\"64\"><h2>"
                    + esc(Store.str(name, "zh_CN")) + "</h2><p>" + esc(Store.str(name, "en_US")) + "</p><p>"
                    + esc(Store.str(sc.getAsJsonObject("description"), "zh_CN")) + "</p><p>"
                    + esc(Store.str(sc.getAsJsonObject("address"), "zh_CN")) + "</p><p><a href=\"" + esc(site) + "\">" + esc(site)
                    + "</a></p><p><a href=\"" + s.base + "/page/map?lat=" + Store.str(at, "lat") + "&amp;lng=" + Store.str(at, "lng")
                    + "\">在地图上查看</a></p>");
        });
        r.get("page/map", q -> {
            double lat, lng;
            try {
                lat = Double.parseDouble(q.q("lat"));
                lng = Double.parseDouble(q.q("lng"));
            } catch (RuntimeException e) {
                throw Reply.bad("lat 和 lng 须为数字");
            }
            // The point on a plain 360x180 longitude/latitude grid.
            return Reply.html("地图", "<h3>位置</h3><p>纬度 " + lat + "，经度 " + lng + "</p>"
                    + "<svg width=\"100%\" viewBox=\"0 0 360 180\"><rect width=\"360\" height=\"180\" fill=\"#cfe8ff\"/>"
                    + String.format(Locale.ROOT, "<path d=\"M0 90H360M180 0V180\" stroke=\"#7aa\"/><circle cx=\"%.2f\" cy=\"%.2f\" r=\"4\" fill=\"#d22\"/>",
                    lng + 180, 90 - lat) + "</svg>");
        });
        r.get("page/terms", q -> Reply.html("服务条款", "<h2>服务条款</h2><p>欢迎使用本应用。使用本应用即表示你同意本条款。</p>"
                + "<p>1. 应用提供的学校、文章信息仅供参考，以学校官方公布为准。</p>"
                + "<p>2. 请妥善保管账号与密码，不得将账号转让他人使用。</p>"
                + "<p>3. 用户发布的内容须遵守法律法规，不得侵犯他人权益。</p>"));
        r.get("page/privacy", q -> Reply.html("隐私政策", "<h2>隐私政策</h2><p>我们重视你的隐私。</p>"
                + "<p>1. 我们只收集提供服务所需的信息：手机号、邮箱、昵称及你主动填写的资料。</p>"
                + "<p>2. 你的信息仅用于提供和改进服务，未经你同意不会提供给第三方。</p>"
                + "<p>3. 你可以随时修改个人资料或联系我们注销账号。</p>"));
    }
}
