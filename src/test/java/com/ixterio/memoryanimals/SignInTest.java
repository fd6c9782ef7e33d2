/*
 * Robolectric tests of Play Games sign-in on the main and game screens. They run against the stub
 * GoogleApiClient, whose connect reports success only on a later turn of the main looper. For that
 * reason, each click that may connect is followed by Screens.idle() before anything is asserted.
 * signedIn() yields a connected MainActivity, assertSignedIn() checks every place sign-in shows,
 * and pick() drives a chooser dialog and returns what it started for a result.
 */
package com.ixterio.memoryanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    // the stand-in sends scores nowhere: record them
    @Implements(Games.Leaderboards.class)
    public static class Submitted {
        /**
         * Each call of the shadowed submitScore overwrites both fields, so a test sees only the
         * last submission.
         */
        static String id;
        static long score;

        @Implementation
        protected static void submitScore(GoogleApiClient c, String i, long s) {
            id = i;
            score = s;
        }
    }

    /**
     * The stub only posts onConnected, so idle() must run before the returned activity shows
     * sign-in.
     */
    private static MainActivity signedIn() {
        MainActivity m = Screens.main().get();
        m.findViewById(R.id.button_google).performClick();
        Screens.idle();
        return m;
    }

    /**
     * The button drawable, the pulse animator, the client and the stored flag must all agree. The
     * default !in makes a missing gAutoSignIn fail either way: with in true, a missing key reads
     * false.
     */
    private static void assertSignedIn(MainActivity m, boolean in) {
        assertEquals(in ? R.drawable.round_window_green : R.drawable.round_button,
                shadowOf(m.findViewById(R.id.button_google).getBackground()).getCreatedFromResId());
        assertEquals(in, m.googlePulseAnimator == null);
        assertEquals(in, m.mGoogleApiClient.isConnected());
        assertEquals(in, Screens.prefs().getBoolean("gAutoSignIn", !in));
    }

    /**
     * Clicks button, then choice in the dialog it opened, idling after each click, and returns the
     * next activity started for a result.
     */
    private static IntentForResult pick(MainActivity m, int button, int choice) {
        m.findViewById(button).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Screens.idle();
        return shadowOf(m).getNextStartedActivityForResult();
    }

    @Test
    public void googleButtonSignsInAndOutAndSignInCarriesOver() {
        MainActivity main = signedIn();
        assertSignedIn(main, true);
        // Built after sign-in, this second MainActivity must show sign-in once the looper has run.
        MainActivity later = Screens.main().get();
        Screens.idle();
        assertSignedIn(later, true);

        main.findViewById(R.id.button_google).performClick();
        Screens.idle();
        assertSignedIn(main, false);

        // The stored flag is false since main signed out, yet this game screen, started from
        // later, connects and hands gAutoSignIn true back when home is pressed.
        MemoryActivity mem = Robolectric.buildActivity(MemoryActivity.class,
                pick(later, R.id.button_play, R.id.game_type_0).intent).setup().get();
        Screens.idle();
        assertTrue(mem.mGoogleApiClient.isConnected());
        mem.findViewById(R.id.home).performClick();
        assertTrue(shadowOf(mem).getResultIntent().getBooleanExtra("gAutoSignIn", false));
    }

    @Test
    public void highscoreOpensLeaderboardAnd10001SignsOut() {
        MainActivity main = signedIn();
        IntentForResult lb = pick(main, R.id.button_highscore, R.id.game_type_1);
        // game_type_1 opens the medium leaderboard with request code 9002, and a 10001 result on
        // that request must sign main out.
        assertEquals(9002, lb.requestCode);
        assertEquals(main.getString(R.string.MEDIUM_LEADERBOARD_ID),
                lb.intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
        shadowOf(main).receiveResult(lb.intent, 10001, null);
        assertSignedIn(main, false);
    }

    @Test
    @Config(shadows = Submitted.class)
    public void savedHighscoreIsSubmittedToDifficultyLeaderboard() {
        GameState s = new GameState();
        s.gameDifficulty = 2;
        s.levelCounter = 10;
        s.playersScore[0] = 57;
        s.game = new MemoryHelper(6, 8);
        // Clicks the tiles holding each value 0 to 23, calling afterTimeout after each value. Cell
        // t is row t / 8, column t % 8, so t = 13 is row 1, column 5.
        for (int p = 0; p < 24; p++) {
            for (int t = 0; t < 48; t++)
                if (s.game.gameBoard[t / 8][t % 8] == p)
                    s.game.click(t / 8, t % 8);
            s.game.afterTimeout();
        }
        MainActivity main = signedIn();
        // Saved before the game screen starts; that screen must then send this difficulty 2 game's
        // score of 57 to the hard leaderboard.
        s.writeToFile(main);
        MemoryActivity mem = Robolectric.buildActivity(MemoryActivity.class,
                pick(main, R.id.button_play, R.id.game_type_0).intent).setup().get();
        Screens.idle();
        mem.findViewById(R.id.saveHighscore).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Ann");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(main.getString(R.string.HARD_LEADERBOARD_ID), Submitted.id);
        assertEquals(57, Submitted.score);
    }

    @Test
    public void failedSignInResultAndResolutionBranches() {
        MainActivity main = Screens.main().get();
        shadowOf(main).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.signin_other_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PendingIntent pi = PendingIntent.getActivity(main, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        // With a resolution, the call returns true and starts its intent sender for request 9001.
        // Without one, it returns false and shows the given message.
        assertTrue(BaseGameUtils.resolveConnectionFailure(main, main.mGoogleApiClient,
                new ConnectionResult(4, pi), 9001, ""));
        IntentSenderRequest r = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(9001, r.requestCode);
        assertEquals(pi.getIntentSender(), r.intentSender);
        assertFalse(BaseGameUtils.resolveConnectionFailure(main, main.mGoogleApiClient,
                new ConnectionResult(4, null), 9001, "none"));
        assertEquals("none", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
