/*
 * Drives the app's start path in Robolectric: launch() starts the backend helper, builds the
 * activity the package manager gives as the launch entry, then builds whatever activity that one
 * started next. The test expects the login screen with no stored flag, then stores the "ignore"
 * preference and launches again, expecting the main screen.
 */
package com.syvenix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvenix.app.activity.LoginActivity;
import com.syvenix.app.activity.MainActivity;
import com.syvenix.app.utils.SpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Job 1, and the README's start command: launches the manifest's LAUNCHER as the phone would, lets it route,
 * saves a screenshot of the screen it lands on to target/screen.png and prints that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static Activity launch() throws Exception {
        TestSupport.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(launcher);
        return start(shadowOf(splash).getNextStartedActivity());
    }

    static Activity start(Intent intent) throws Exception {
        // Resolves the activity class from the intent's component, so the intent must name an
        // explicit component.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through creation, start and resume, so it has routed before
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launcherRoutesToLoginThenToMainOnceSkipped() throws Exception {
        Activity screen = launch();
        TestSupport.screenshot(screen, new File("target/screen.png"));
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + TestSupport.visibleTexts(screen));
        assertEquals(LoginActivity.class, screen.getClass());

        // Written before the second launch so that launch's routing reads it.
        SpHandler.getInstance(screen).putBoolean("ignore", true);
        assertEquals(MainActivity.class, launch().getClass());
    }
}
