package com.syvenix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvenix.app.utils.SpHandler;
import com.syvenix.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Shared test steps: the backend stand-in on the port base_url names, and waiting for Volley's answers.
 */
public final class TestSupport {
    /**
     * Must equal the port base_url names; ArticleActivityTest's PAGE spells the same port out, so
     * both change together.
     */
    public static final int PORT = 18080;

    private TestSupport() {
    }

    /**
     * Starts the stand-in once per JVM and puts its data back to the seed. While another process serves the port
     * (a second test run on this machine), waits for it to go, for at most five minutes.
     */
    public static void startBackend() throws InterruptedException {
        // i counts failed starts: 300 one-second sleeps make the five minutes, and the 301st
        // failed start throws.
        for (int i = 0; !BackendServer.start(PORT); i++) {
            if (i == 300) {
                throw new AssertionError("port " + PORT + " stays served by another process");
            }
            Thread.sleep(1000);
        }
        // Runs on every call, even when this JVM already serves the port, so each test starts from
        // the seed and edits made by earlier tests do not carry over.
        BackendServer.store().reset();
    }

    /** Stores the session of seeded user u{id} (its fixed token seed-token-u{id}) as a login would. */
    public static void loginAs(Context context, long id, int role) {
        SpHandler sp = SpHandler.getInstance(context);
        sp.putString("token", "seed-token-u" + id);
        sp.putLong("user_id", id);
        sp.putString("user_uid", "u" + id);
        sp.putInteger("user_role", role);
    }

    /** Runs the main looper until the condition holds (Volley answers there), for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Volley posts its answers to the paused main looper; without this idle they are never
            // delivered and no condition could turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so one that already holds returns at
            // once, with no sleep.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Gives Volley's network threads time to answer before the looper is idled again.
            Thread.sleep(20);
        }
    }

    /** With -Dshots=DIR, saves what the screen shows as DIR/name.png, to look at it as a person would. */
    public static void shot(Activity activity, String name) throws Exception {
        String dir = System.getProperty("shots");
        if (dir != null) {
            screenshot(activity, new File(dir, name + ".png"));
        }
    }

    /** Draws the screen as the phone shows it and saves it as a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero size, which is what a root not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible texts of a screen, one per line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // GONE and INVISIBLE views are skipped with all their children, so a "does not contain"
        // check sees only what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line. EditTexts and buttons are TextViews too, so their texts count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
