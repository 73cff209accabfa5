/*
 * Test helpers: the main screen started as the app starts it, waiting on the main looper, and a
 * navigateUpTo that Robolectric lacks.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

class TestApp {
    static ActivityController<MainActivity> startMain() {
        CameraStandIn.install();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainFragment mainFragment(ActivityController<MainActivity> main) {
        // MainActivity hosts MainFragment in fragmentContainer.
        return (MainFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static void stop(ActivityController<?> controller) {
        // Null is accepted so tearDown works in tests that never started the main screen.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /**
     * Polls every 20 ms, idling the main looper each round so work posted there can run; fails
     * after 10 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records the intent that navigateUpTo gets and finishes, as the platform would. */
    @Implements(Activity.class)
    public static class ShadowNavigateUp extends ShadowActivity {
        /**
         * Static so tests read it through the class; it keeps the last intent across tests until
         * the next call overwrites it.
         */
        static Intent upIntent;

        @RealObject
        Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            upIntent = intent;
            // Finishing makes isFinishing true, which ConfigTest checks.
            activity.finish();
            return true;
        }
    }
}
