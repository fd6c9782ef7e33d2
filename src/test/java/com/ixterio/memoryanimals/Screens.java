/*
 * Tests call main() for a running activity and idle() after each click, so that any work the app
 * or a stub posted to the main looper has run before they assert.
 */
package com.ixterio.memoryanimals;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared test steps: the app's preferences and the main screen as the launcher starts it. */
final class Screens {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MApreferences", 0);
    }

    /** MainActivity created, started and resumed, with the terms already accepted. */
    static ActivityController<MainActivity> main() {
        // Written before setup(), because onCreate runs inside it and would otherwise find no
        // acceptance in the fresh preferences.
        prefs().edit().putBoolean("termsAccepted", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
