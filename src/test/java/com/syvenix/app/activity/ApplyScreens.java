/*
 * Static helpers that the Robolectric screen tests build on. begin starts the test backend with
 * its seed data and stores a login. open, intent and next build and show activities from intents.
 * waitText, pick and confirm run the main looper until the UI reacts. pick finds the drop-down
 * through popup, which reads the screen's first PopupWindow field by reflection, so the screen
 * must have opened its drop-down with a click before pick is called.
 */
package com.syvenix.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Steps shared by the application, timeline and report screen tests. */
final class ApplyScreens {
    private ApplyScreens() {
    }

    /** The seeded stand-in; then logs in as user id. */
    static void begin(long id, int role) throws Exception {
        // Starts the server, or reuses the one already running, and resets its data to the seed,
        // so each test starts from the same records whatever earlier tests changed.
        TestSupport.startBackend();
        TestSupport.loginAs(RuntimeEnvironment.getApplication(), id, role);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so it has already sent
     * its first requests; their answers are handled only when the main looper runs, for example
     * inside waitText.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Extras are name/value pairs: even indexes are keys, cast to String, and odd indexes are
     * their values. A Long stays a long extra; anything else is stored as its String.valueOf text,
     * so ("apply_id", 1L) gives a long 1 but an int 1 would give the string "1". An odd count of
     * extras throws ArrayIndexOutOfBoundsException.
     */
    static Intent intent(Class<?> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Long) {
                intent.putExtra((String) extras[i], (Long) v);
            } else {
                intent.putExtra((String) extras[i], String.valueOf(v));
            }
        }
        return intent;
    }

    /** The next activity the screen started, built and shown. */
    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so two calls to next read two
        // different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("nothing started", intent);
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * On timeout, the rethrown error lists the texts the screen does show, so a failure reports
     * what appeared instead of the expected text.
     */
    static void waitText(final Activity activity, final String text) throws Exception {
        try {
            TestSupport.waitFor(() -> TestSupport.visibleTexts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown on " + activity.getClass().getSimpleName() + ":\n"
                    + TestSupport.visibleTexts(activity));
        }
    }

    /** The view (rowId) of a list's row, as the adapter binds it. */
    static View row(ListView list, int position, int rowId) {
        // Binds a fresh row with a null convertView instead of reading a laid-out child, so
        // positions that are off screen work too.
        return list.getAdapter().getView(position, null, list).findViewById(rowId);
    }

    /** The screen's drop-down (its PopupWindow field), or null before it is built. */
    static PopupWindow popup(Activity activity) throws Exception {
        // Walks from the activity's class up through its superclasses and returns the first field
        // whose declared type is exactly PopupWindow; a field typed as a subclass is not matched.
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == PopupWindow.class) {
                    f.setAccessible(true);
                    return (PopupWindow) f.get(activity);
                }
            }
        }
        return null;
    }

    /** Taps the row whose text is label in the screen's open drop-down. */
    static void pick(Activity activity, String label) throws Exception {
        TestSupport.waitFor(() -> popup(activity) != null && popup(activity).isShowing());
        PopupWindow popup = popup(activity);
        ListView list = popup.getContentView().findViewById(R.id.lv_popup_window_list_view);
        // Only a row whose name text equals label exactly is clicked; the click goes to the row's
        // item layout, where the screen's handler is set.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) v.findViewById(R.id.tv_popup_window_list_name)).getText().toString())) {
                v.findViewById(R.id.ll_popup_window_list_item).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** OK on the latest confirm dialog. */
    static void confirm() {
        // Takes the most recently shown dialog; with no dialog shown this is null and the next
        // line throws. The idle afterwards runs the work that the OK click posts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
