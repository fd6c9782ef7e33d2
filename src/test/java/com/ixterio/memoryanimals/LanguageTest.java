/*
 * Robolectric tests for language and spoken animal names on the main and game screens. They cover
 * the flag dialog, the talk dialog and the "talkSet" preference, and downloading German names from
 * a local SpokenNamesServer. They also check which media sources a game plays and how the starting
 * language is chosen from preferences and system locale. Screens.main() builds the main activity,
 * and Screens.prefs() gives the preferences the app reads. The helpers drive dialogs by clicking
 * and then idling the main looper, so that posted work runs before the asserts.
 */
package com.ixterio.memoryanimals;

import static com.ixterio.memoryanimals.Screens.idle;
import static com.ixterio.memoryanimals.Screens.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.medio.audioplayer.AudioPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import spokennames.SpokenNamesServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * Holds every data source a MediaPlayer was given, in order; each test instance has its own
     * list.
     */
    final List<DataSource> played = new ArrayList<>();

    {
        // ArrayList.add always returns true, so each source is recorded and still gets a default
        // MediaInfo, which lets playback go ahead.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> played.add(ds) ? new ShadowMediaPlayer.MediaInfo() : null);
    }

    // play button, easy: MemoryActivity with the extras MainActivity gives
    static MemoryActivity game(MainActivity m) {
        m.findViewById(R.id.button_play).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.game_type_0).performClick();
        idle();
        // MainActivity starts the game for a result; replaying that intent gives the new
        // MemoryActivity the same extras as a real launch.
        Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MemoryActivity.class, i).setup().get();
    }

    /**
     * Works on both screens because each has a button_say that opens the talk dialog; item 0 turns
     * spoken names off and item 1 turns them on.
     */
    static void choose(BaseActivity a, int item) {
        a.findViewById(R.id.button_say).performClick();
        shadowOf(getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        // Polls every 10 ms until the condition holds or the time runs out. The sleep gives other
        // threads time to work, and each idle() delivers what they posted to the main looper.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        // The condition is read once more, so a result that came in on the last round still
        // counts; after a timeout this returns false.
        return done.getAsBoolean();
    }

    static boolean checked(Adapter a, int row) {
        // The row is built fresh (no convertView) and its check box is read, so the result
        // reflects the adapter's current state.
        return ((CompoundButton) a.getView(row, null, null).findViewById(R.id.speakListItemChecked)).isChecked();
    }

    static String text(BaseActivity a, int id) {
        // Appending "" turns the CharSequence into a String for assertEquals.
        return ((TextView) a.findViewById(id)).getText() + "";
    }

    static String started(String lang) {
        prefs().edit().putString("lang", lang).commit();
        MainActivity m = Screens.main().get();
        // The language code and the selected index are joined; for example "fr2" means French at
        // index 2 of the list.
        return m.mLang + m.mLanguages.selectedItem;
    }

    @Test
    public void flagOpensLanguageDialogAndGermanFollowsOnBothScreens() {
        var c = Screens.main();
        c.get().findViewById(R.id.button_flag).performClick();
        var d = getLatestAlertDialog();
        Adapter a = d.getListView().getAdapter();
        // The flag order gives the list order: index 0 English, 1 German, 2 French.
        int[] flags = {R.drawable.flag_en, R.drawable.flag_de, R.drawable.flag_fr};
        assertEquals(3, a.getCount());
        for (int i = 0; i < 3; i++) {
            TextView row = (TextView) a.getView(i, null, null);
            assertEquals(flags[i], shadowOf(row.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        }
        shadowOf(d).clickOnItem(1);
        idle();
        // The activity is read from the controller again after the choice, since the choice
        // recreates it.
        MainActivity m = c.get();
        assertEquals("de", prefs().getString("lang", ""));
        assertEquals("Sprache", text(m, R.id.text_language));
        ImageView flag = m.findViewById(R.id.button_flag);
        assertEquals(R.drawable.flag_de, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // The game started after the switch also shows German text, so the stored choice reaches
        // the second screen.
        assertEquals("Weiter", text(game(m), R.id.next));
    }

    @Test
    public void talkDialogStoresChoiceUpdatesSayButtonAndGame() {
        MainActivity m = Screens.main().get();
        m.findViewById(R.id.button_say).performClick();
        Adapter a = getLatestAlertDialog().getListView().getAdapter();
        // At first the dialog marks row 1 (say names) and leaves row 0 unmarked.
        assertTrue(a instanceof TalkListAdapter && checked(a, 1) && !checked(a, 0));
        // the click flipped the toggle off; choosing "say names" sets it back
        shadowOf(getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertTrue(((CompoundButton) m.findViewById(R.id.button_say)).isChecked());
        assertEquals(1, prefs().getInt("talkSet", -1));
        choose(m, 0);
        assertEquals(0, prefs().getInt("talkSet", -1));
        // The talkSet stored as 0 on the main screen is switched back to 1 inside the game below.
        MemoryActivity g = game(m);
        choose(g, 1);
        MemoryView v = g.mMemView;
        // An action value of 0 is ACTION_DOWN; touching the centre turns one tile, and with names
        // on, exactly one source is played.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        assertEquals(1, played.size());
    }

    @Test
    public void sayNamesInGermanDownloadsFromServerElseToasts() throws Exception {
        prefs().edit().putString("lang", "de").commit();
        MainActivity m = Screens.main().get();
        // With German stored, a talk dialog is already showing at start; choosing names tries a
        // download while no server is running.
        shadowOf(getLatestAlertDialog()).clickOnItem(1);
        assertTrue(await(() -> ShadowToast.shownToastCount() > 0, 10000));
        assertEquals(m.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // A failed download leaves the "de" preference unset.
        assertEquals(-1, prefs().getInt("de", -1));
        File dir = m.getCacheDir();
        String[] names = m.getResources().getStringArray(R.array.animals_files);
        new File(dir, "de").mkdir();
        for (String n : names)
            Files.write(new File(dir, "de/l_" + n + ".wav").toPath(), n.getBytes());
        // Serves the cache directory on port 8765; the server is stopped in finally, so the port
        // is freed even if the wait fails.
        HttpServer s = SpokenNamesServer.start(dir, 8765);
        try {
            choose(m, 1);
            // A "de" value of 1 marks the German names as downloaded.
            assertTrue(await(() -> prefs().getInt("de", -1) == 1, 20000));
        } finally {
            s.stop(0);
        }
        assertTrue(m.mIsExternalPronunciationDownloaded);
        for (String n : names)
            assertEquals(n, new String(Files.readAllBytes(AudioPlayer.externalFile(m, "de", "l_" + n).toPath())));
    }

    @Test
    public void gamePlaysRawSoundAndNameAndDownloadedGermanName() throws Exception {
        MemoryActivity g = game(Screens.main().get());
        // With English, a sound plays raw "cat" and a name plays raw "l_cat".
        g.playSound("cat", true);
        g.playSound("cat", false);
        File f = AudioPlayer.externalFile(g, "de", "l_cat");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[] {1});
        // Once "de" is 1, a German game reads the name from the downloaded file rather than from
        // the raw resources.
        prefs().edit().putString("lang", "de").putInt("de", 1).commit();
        game(Screens.main().get()).playSound("cat", false);
        String raw = "android.resource://" + g.getPackageName() + "/raw/";
        // The expected order is raw sound, raw English name, then the German file.
        assertEquals(List.of(DataSource.toDataSource(g, Uri.parse(raw + "cat")),
                DataSource.toDataSource(g, Uri.parse(raw + "l_cat")), DataSource.toDataSource(f.getPath())), played);
    }

    @Test
    public void languageIsStoredElseSystemWhenListedElseEnglish() {
        // The qualifier sets the system locale for the launches that follow.
        RuntimeEnvironment.setQualifiers("de");
        // A stored language that is listed wins over the system one: French gives index 2.
        assertEquals("fr2", started("fr"));
        // An unlisted stored code falls back to the system language, here German at index 1.
        assertEquals("de1", started("xx"));
        RuntimeEnvironment.setQualifiers("es");
        // With a system language that is not listed either, English at index 0 is used.
        assertEquals("en0", started("xx"));
    }

    @Test
    public void talkDialogOpensOnStartOnlyForGermanWithoutCurrentNames() throws Exception {
        Screens.main();
        prefs().edit().putString("lang", "de").putInt("talkSet", 0).commit();
        // German with names off (talkSet 0) opens no dialog at start.
        Screens.main();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        prefs().edit().putInt("talkSet", 1).putInt("de", 0).commit();
        // German with names on but "de" at 0 (not downloaded) opens the talk dialog on start.
        Screens.main();
        assertTrue(getLatestAlertDialog().getListView().getAdapter() instanceof TalkListAdapter);
        prefs().edit().putInt("de", 1).commit();
        MainActivity m = Screens.main().get();
        // The count stays at one, the dialog from the previous launch, so this launch opened none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // names current: nothing is fetched (no server runs, so a try would toast)
        choose(m, 1);
        assertFalse(await(() -> ShadowToast.shownToastCount() > 0, 1000));
    }
}
