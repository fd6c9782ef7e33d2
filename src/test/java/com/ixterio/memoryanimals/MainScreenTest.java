/*
 * Robolectric tests for the main screen's buttons, menu, dialogs and results. They cover game-type
 * choice and saved games, high scores, mute, sharing, store and mail links, the quit dialog,
 * first-run terms acceptance, ad flags, results coming back from the game, and rotation. Links are
 * made to resolve by registering a dummy handler for each VIEW URI, and installing a package named
 * after the app plus "remover" switches the app into its no-ads mode. Started activities are read
 * from the shadow in order, and each read removes that entry.
 */
package com.ixterio.memoryanimals;

import static android.app.Activity.*;
import static android.content.Intent.*;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.view.KeyEvent.*;
import static android.view.View.*;
import static com.ixterio.memoryanimals.R.drawable.*;
import static com.ixterio.memoryanimals.Screens.prefs;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String APP = "com.ixterio.memoryanimals", STORE = "market://details?id=",
            OTHERS = "market://search?q=pub:Ixterio", WEB = "https://play.google.com/store/";

    static MainActivity main() {
        return Screens.main().get();
    }

    static void idle() {
        // Advances the main looper clock by one second, running every task due within it,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static int volume() {
        // The music stream is the one the mute toggle drives.
        return getApplication().getSystemService(AudioManager.class).getStreamVolume(STREAM_MUSIC);
    }

    static GameTypeDialog playDialog(MainActivity m) {
        m.findViewById(R.id.button_play).performClick();
        idle();
        return (GameTypeDialog) getLatestDialog();
    }

    /**
     * Returns null when the choice started no activity for a result.
     */
    static IntentForResult choose(MainActivity m, Dialog d, int choice) {
        d.findViewById(choice).performClick();
        idle();
        return shadowOf(m).getNextStartedActivityForResult();
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pick(MainActivity m, int picture) {
        m.findViewById(R.id.button_menu).performClick();
        var a = alert().getListView().getAdapter();
        // Every row whose image matches is clicked; with unique images this is exactly one row.
        for (int i = a.getCount() - 1; i >= 0; i--)
            if (((ListMenu.menuItem) a.getItem(i)).listItemImage == picture)
                shadowOf(alert()).clickOnItem(i);
        idle();
    }

    static String opened(Activity a) {
        // Reading the next started activity removes it from the shadow's queue, so each call sees
        // a newer start.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    static void resolve(String... uris) {
        for (String u : uris)
            shadowOf(getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(ACTION_VIEW, Uri.parse(u)), ShadowResolveInfo.newResolveInfo("s", "s", "s.S"));
    }

    static void installRemover() {
        PackageInfo p = new PackageInfo();
        // The package name is the app's own plus "remover"; having it installed makes the main
        // screen set mRemoveAds.
        p.packageName = APP + "remover";
        shadowOf(getApplication().getPackageManager()).installPackage(p);
    }

    static Dialog quit(MainActivity m) {
        // The back key on the main screen opens the quit dialog instead of leaving.
        m.onKeyDown(KEYCODE_BACK, new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
        return getLatestDialog();
    }

    @Test
    public void play() {
        var m = main();
        var game = choose(m, playDialog(m), R.id.game_type_1);
        assertEquals(".MemoryActivity", game.intent.getComponent().getShortClassName());
        assertEquals(MainActivity.MEMORY_ACTIVITY, game.requestCode);
        // The default 9 tells a missing extra apart from difficulty 0 or 1.
        assertEquals(1, game.intent.getIntExtra("gameDifficulty", 9));
        playDialog(m).cancel();
        idle();
        assertNull(shadowOf(m).getNextStartedActivityForResult());

        // An empty saved game makes the play dialog open in mode 2.
        new GameState().writeToFile(m);
        var saved = playDialog(m);
        assertEquals(2, saved.mode);
        // In mode 2, choice 0 starts the game with difficulty 0.
        assertEquals(0, choose(m, saved, R.id.game_type_0).intent.getIntExtra("gameDifficulty", 9));
        // In mode 2, choice 1 starts nothing; it deletes the saved game and reopens the dialog in
        // mode 1, as the following asserts show.
        assertNull(choose(m, playDialog(m), R.id.game_type_1));
        assertNull(GameState.readFromFile(m));
        assertEquals(1, ((GameTypeDialog) getLatestDialog()).mode);
    }

    @Test
    public void highScores() {
        var m = main();
        m.findViewById(R.id.button_highscore).performClick();
        // Choice 2 in the high-score type dialog starts no activity; it shows a list instead.
        assertNull(choose(m, getLatestDialog(), R.id.game_type_2));
        var c = (Cursor) alert().getListView().getAdapter().getItem(0);
        // The top row of the seeded table is named "Hunter".
        assertEquals("Hunter", c.getString(c.getColumnIndex("name")));
    }

    @Test
    public void mute() {
        ToggleButton mute = main().findViewById(R.id.mute);
        // The toggle is checked while the volume is zero; each click flips both.
        assertTrue(mute.isChecked());
        mute.performClick();
        assertTrue(volume() > 0 && !mute.isChecked());
        mute.performClick();
        assertTrue(mute.isChecked() && volume() == 0);
    }

    @Test
    public void share() {
        var m = main();
        m.findViewById(R.id.button_share).performClick();
        // Sharing starts a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent s = shadowOf(m).getNextStartedActivity().getParcelableExtra(EXTRA_INTENT);
        assertEquals("Animal Memory\n\n" + WEB + "apps/details?id=" + APP, s.getStringExtra(EXTRA_TEXT));
    }

    static void assertMenu(String first, int... pictures) {
        // Checks the row count, each row's image resource in order, and the first row's label.
        var a = alert().getListView().getAdapter();
        assertEquals(pictures.length, a.getCount());
        for (int i = 0; i < pictures.length; i++) {
            ImageView image = a.getView(i, null, null).findViewById(R.id.menuListItemImage);
            assertEquals(pictures[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        assertEquals(first, ((TextView) a.getView(0, null, null).findViewById(R.id.menuListItemName)).getText());
    }

    @Test
    public void menu() {
        var m = main();
        m.findViewById(R.id.button_menu).performClick();
        // The full menu has eight rows, in this order.
        int[] all = {menu_buttons_flag, menu_buttons_pronunciation, menu_buttons_share, menu_buttons_more,
                menu_buttons_message, menu_buttons_hand, menu_buttons_removeads, menu_buttons_termofuse};
        assertMenu("Language", all);
        int[] dialogs = {menu_buttons_flag, R.string.choose_language, menu_buttons_termofuse, R.string.terms_title,
                menu_buttons_pronunciation, R.string.talk_title};
        // Runs through image-title pairs: language, terms and pronunciation each open a dialog
        // with the matching title.
        for (int i = 0; i < 6; i += 2) {
            pick(m, dialogs[i]);
            assertEquals(m.getString(dialogs[i + 1]), shadowOf(alert()).getTitle());
        }
        pick(m, menu_buttons_share);
        assertEquals(ACTION_CHOOSER, shadowOf(m).getNextStartedActivity().getAction());
        pick(m, menu_buttons_message);
        // The mail link carries the app name and version, country, Android release and device,
        // with an empty body and the support address.
        assertEquals("mailto:?subject=Animal Memory 1.0 (1) feedback: US, Android " + Build.VERSION.RELEASE + ", "
                + Build.MANUFACTURER + " " + Build.MODEL + "&body=&to=support@example.com", opened(m));
        // From here startActivity fails when no app resolves, so the next mail attempt shows the
        // no-mail-client toast.
        shadowOf(getApplication()).checkActivities(true);
        pick(m, menu_buttons_message);
        assertEquals(m.getString(R.string.emailClientNotInstalledTxt), ShadowToast.getTextOfLatestToast());
        resolve(STORE + APP + "remover");
        pick(m, menu_buttons_removeads);
        // With the store link resolvable, the remove-ads row opens the remover's store page and
        // finishes the main screen.
        assertTrue(m.isFinishing() && opened(m).equals(STORE + APP + "remover"));

        installRemover();
        prefs().edit().putString("lang", "fr").commit();
        m = main();
        var w = m.getWindow().getDecorView();
        // The menu key, pressed and released, opens the same menu.
        w.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_MENU));
        w.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_MENU));
        // With the remover installed, the pronunciation and remove-ads rows are gone; the French
        // label shows the language change.
        assertMenu("Langue", all[0], all[2], all[3], all[4], all[5], all[7]);
    }

    @Test
    public void storeLinks() {
        var m = main();
        // Pairs of store-app and web links: the app's own page at i = 0, the publisher's search at
        // i = 2.
        String[] links = {STORE + APP, WEB + "apps/details?id=" + APP, OTHERS, WEB + "search?q=pub:Ixterio"};
        for (int i = 0; i < 4; i += 2) {
            // The hand row leads to the app's page and the more row to the publisher's other apps.
            int item = i == 0 ? menu_buttons_hand : menu_buttons_more;
            pick(m, item);
            // With neither link resolvable, the click only shows a toast.
            assertEquals(m.getString(R.string.otherIntentException), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            resolve(links[i + 1]);
            pick(m, item);
            // With only the web link resolvable, that one opens.
            assertEquals(links[i + 1], opened(m));
            resolve(links[i]);
            pick(m, item);
            // Once the store link resolves too, it is preferred over the web link.
            assertEquals(links[i], opened(m));
        }
        // Opening the rating page records "rated".
        assertTrue(prefs().getBoolean("rated", false));
    }

    @Test
    public void quitDialog() {
        resolve(STORE + APP, OTHERS);
        var m = main();
        var d = quit(m);
        // On this launch the first text of the quit dialog is hidden.
        assertEquals(GONE, d.findViewById(R.id.quit_dlg_text1).getVisibility());
        d.findViewById(R.id.quitDlgButtonNo).performClick();
        assertFalse(d.isShowing());
        quit(m).findViewById(R.id.quitDlgButtonYes).performClick();
        // Yes finishes the screen, and runCnt reaches 2.
        assertTrue(m.isFinishing() && prefs().getInt("runCnt", 1) == 2);

        m = main();
        quit(m).findViewById(R.id.quitDlgButtonRate).performClick();
        assertTrue(prefs().getBoolean("rated", false));
        // Rate records "rated" and opens the store page.
        assertEquals(STORE + APP, opened(m));
        quit(m).findViewById(R.id.quitDlgButtonRate).performClick();
        // After rating, the same button opens the publisher's other apps instead.
        assertEquals(OTHERS, opened(m));
    }

    @Test
    public void terms() {
        // A plain launch, without the preferences Screens.main() sets, has no accepted terms.
        var m = Robolectric.buildActivity(MainActivity.class).setup().get();
        var asked = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(".TermsAndPolicyAcceptance", asked.intent.getComponent().getShortClassName());
        // While the terms are pending, request code 11223344 is used and remoteConfig is not
        // created.
        assertTrue(asked.requestCode == 11223344 && m.remoteConfig == null);
        var t = Robolectric.buildActivity(TermsAndPolicyAcceptance.class, asked.intent).setup().get();
        t.findViewById(R.id.terms_accept).performClick();
        assertTrue(t.isFinishing() && shadowOf(t).getResultCode() == RESULT_OK);

        var decor = m.getWindow().getDecorView();
        // Visibility is cleared first, so the flags read below must have been set by the result.
        decor.setSystemUiVisibility(0);
        shadowOf(m).receiveResult(asked.intent, RESULT_OK, null);
        idle();
        // An accepted result puts the screen into sticky immersive fullscreen.
        assertEquals(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                decor.getSystemUiVisibility());
        m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The acceptance persists: the next launch asks nothing and creates remoteConfig.
        assertTrue(shadowOf(m).getNextStartedActivityForResult() == null && m.remoteConfig != null);
    }

    @Test
    public void adFlags() {
        // Marks the terms accepted and the app paid, both in preferences and in the launch extra.
        prefs().edit().putBoolean("termsAccepted", true).putBoolean("paid", true).commit();
        var m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("paid", true)).setup().get();
        // Paid without the remover turns off only remove-ads and the transition interstitial; the
        // other ad flags stay on.
        assertFalse(m.mRemoveAds || m.mShowTransitionInterstitial);
        assertTrue(m.mShowQuitInterstitial && m.mShowBannerAds && m.mShowAdaptiveBanner);
        installRemover();
        m = main();
        // With the remover installed, ads are removed and remoteConfig is not created.
        assertTrue(m.mRemoveAds && m.remoteConfig == null);
    }

    @Test
    public void backFromGame() {
        var m = main();
        var game = choose(m, playDialog(m), R.id.game_type_0).intent;
        ToggleButton say = m.findViewById(R.id.button_say);
        // An OK result copies talkSet 0 to the say button, and gAutoSignIn stops the pulse
        // animation.
        shadowOf(m).receiveResult(game, RESULT_OK, new Intent().putExtra("talkSet", 0).putExtra("gAutoSignIn", true));
        assertFalse(say.isChecked() || m.googlePulseAnimator != null);
        // A cancelled result with no data must leave the screen as it is.
        shadowOf(m).receiveResult(game, RESULT_CANCELED, null);
        shadowOf(m).receiveResult(game, RESULT_OK, new Intent().putExtra("talkSet", 1));
        // An OK result with talkSet 1 and no sign-in flag checks say again and restores the pulse
        // animation.
        assertTrue(say.isChecked() && m.googlePulseAnimator != null);
    }

    @Test
    public void turning() {
        Screens.prefs().edit().putString("lang", "fr").commit();
        var c = Screens.main();
        var m = c.get();
        var old = m.findViewById(R.id.button_play);
        RuntimeEnvironment.setQualifiers("+land");
        // The configuration change rebuilds the views in the same activity instance, as the next
        // assert shows.
        c.configurationChange();
        assertNotSame(old, m.findViewById(R.id.button_play));
        assertEquals("Langue", ((TextView) m.findViewById(R.id.text_language)).getText().toString());
        assertNotNull(m.googlePulseAnimator);
        for (int id : new int[] {R.id.language_bar, R.id.text_language, R.id.button_flag, R.id.button_say,
                R.id.button_menu, R.id.button_highscore, R.id.button_play, R.id.button_share, R.id.button_google, R.id.mute})
            m.findViewById(id).performClick();
        idle();
        // Ten clicks give seven dialogs, one started activity (share), a connected Google client
        // and a raised volume from mute.
        assertEquals(7, ShadowDialog.getShownDialogs().size());
        assertNotNull(shadowOf(m).getNextStartedActivity());
        assertTrue(m.mGoogleApiClient.isConnected() && volume() > 0);
    }
}
