/*
 * Starts MainActivity through the launcher intent under Robolectric and checks the first screen.
 * The background, title and play images must hold bitmaps that are not recycled, the flag must be
 * English and the pulse animator must exist. The high-score table must hold ten rows after the
 * first launch. A second launch must leave that count at ten, which shows the rows are seeded only
 * once.
 */
package com.ixterio.memoryanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainScreenAndSeedsScoresOnce() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the checks below see the screen as it is when
        // first shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        for (int id : new int[] {R.id.bkg, R.id.title, R.id.button_play}) {
            // Each of the three images must be a RecyclingBitmapDrawable; the cast fails the test
            // if one is not.
            RecyclingBitmapDrawable d = (RecyclingBitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable();
            assertFalse(d.getBitmap().isRecycled());
        }
        ImageView flag = main.findViewById(R.id.button_flag);
        assertEquals(R.drawable.flag_en, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // pulsing: started by updateGoogleButton, dropped only by stopGoogleButtonAnimation
        assertNotNull(main.googlePulseAnimator);
        assertEquals(10, HighScoreDatabase.getDatabase(app).getEntries(0, 2).getCount());

        // The second activity shares the application's database, so a repeated seed would raise
        // the count above ten.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals(10, HighScoreDatabase.getDatabase(app).getEntries(0, 2).getCount());
    }
}
