// Stand-in for the app's backend server (the real one can't be had): image upload and image files.
package com.syvenix.backend;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * POST upload (what HttpUtil.uploadImageWithPost sends: multipart/form-data, the image in field
 * "file", header x-access-token, type timeline|header as query or field) replies Upload
 * {path, source, type}; GET uploads/{name} serves what was uploaded. GET img/{name} serves the
 * images the seed data names as small generated PNGs, one colour per name (the seed's videos too,
 * as a still).
 */
public class FileArea implements Area {
    @Override
    public void routes(Router r, final Store s) {
        r.post("upload", q -> upload(s, q));
        r.get("uploads/{name}", q -> {
            byte[] b = s.uploads.get(q.p("name"));
            if (b == null) throw Reply.notFound();
            return new Reply.Raw("image/jpeg", b);
        });
        r.get("img/{name}", q -> new Reply.Raw("image/png", png(q.p("name"))));
    }

    private static JsonObject upload(Store s, Req q) throws IOException {
        long user = q.userId();
        String ct = String.valueOf(q.header("Content-Type"));
        int at = ct.indexOf("boundary=");
        if (at < 0) throw Reply.bad("请以 multipart/form-data 上传图片");
        String boundary = "--" + ct.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String file = null, source = null, type = q.q("type");
        // ISO-8859-1 maps each byte to one char and back, so the file bytes survive the split.
        for (String part : new String(q.raw(), ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if ("file".equals(name)) {
                file = content;
                source = attr(head, "filename");
            } else if ("type".equals(name) && type == null) {
                type = content.trim();
            }
        }
        if (file == null) throw Reply.bad("没有收到图片（字段 file）");
        type = "header".equals(type) ? "header" : "timeline";
        String name = type + "-" + user + "-" + (s.uploads.size() + 1) + ".jpg";
        s.uploads.put(name, file.getBytes(ISO_8859_1));
        JsonObject o = new JsonObject();
        o.addProperty("path", s.base + "/uploads/" + name);
        o.addProperty("source", source);
        o.addProperty("type", type);
        return o;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** A solid PNG: square for logos and avatars (u1, org1), 320x200 for photos and covers. */
    static byte[] png(String name) throws IOException {
        boolean square = name.contains("logo") || name.matches("(u|org)\\d.*");
        BufferedImage img = new BufferedImage(square ? 96 : 320, square ? 96 : 200, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
