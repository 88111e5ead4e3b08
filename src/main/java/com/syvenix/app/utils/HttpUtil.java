package com.syvenix.app.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syvenix.app.R;
import com.syvenix.app.network.Upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Backend URLs, the one Volley queue of the app, and the image upload.
 */
public class HttpUtil {
    /**
     * Tied to sQueueApp, the application context it was built from.
     */
    private static RequestQueue sQueue;

    private static Context sQueueApp;

    /**
     * base_url + path, then "?k=v&..." when params holds any entry (values URL-encoded).
     */
    public static String getUrl(Context ctx, String path, Map<String, String> params) {
        StringBuilder url = new StringBuilder(ctx.getString(R.string.base_url)).append(path);
        if (params != null && !params.isEmpty()) {
            char sep = '?';
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Only values are encoded, so keys must already be URL-safe.
                url.append(sep).append(e.getKey()).append('=').append(toEncoded(e.getValue()));
                sep = '&';
            }
        }
        return url.toString();
    }

    private static String toEncoded(String value) {
        try {
            // UTF-8 is always supported, so this catch only guards the call. Spaces become '+'.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Queues the request; false (nothing queued, no callback follows) when there is no network.
     */
    public static synchronized boolean addRequest(Context ctx, Request<?> request) {
        // 0 from isNetworkAvailable means no connection.
        if (ComUtil.isNetworkAvailable(ctx) == 0) {
            return false;
        }
        // One queue per application object (one per process on a phone; a new one per Robolectric test).
        if (sQueue == null || sQueueApp != ctx.getApplicationContext()) {
            if (sQueue != null) {
                // Stops the old queue's threads before it is replaced.
                sQueue.stop();
            }
            sQueueApp = ctx.getApplicationContext();
            sQueue = Volley.newRequestQueue(sQueueApp);
        }
        sQueue.add(request);
        return true;
    }

    /**
     * Synchronous upload, to be run off the main thread.
     * POST base_url + "upload?type=timeline" (isTimeline true, timeline photo) or "upload?type=header"
     * (isTimeline false, avatar); multipart/form-data with the image in field "file"; header
     * x-access-token = token. Reply JSON {path, source, type}, where path is the public URL of the
     * stored image. Returns null on any failure.
     */
    public static Upload uploadImageWithPost(Context ctx, File file, String token, boolean isTimeline) {
        // The timestamp keeps the boundary unlikely to occur inside the image bytes.
        String boundary = "----syvenix" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(ctx.getString(R.string.base_url) + "upload?type=" + (isTimeline ? "timeline" : "header"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Times are in milliseconds: 15 s to connect and 30 s per read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("x-access-token", token);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Opening the output stream sends the headers, so every request property must be set
            // before this.
            OutputStream out = conn.getOutputStream();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // The closing delimiter needs the trailing "--", or the server sees an unterminated
            // multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Any status outside 200–299 gives null, and the error body is not read.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream reply = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = reply.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            reply.close();
            return GsonHandler.getInstance().parseJson2Obj(body.toString("UTF-8"), Upload.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns and exceptions.
                conn.disconnect();
            }
        }
    }
}
