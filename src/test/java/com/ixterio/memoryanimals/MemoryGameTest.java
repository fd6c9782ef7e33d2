/*
 * Robolectric tests of the memory game through MemoryActivity and of MemoryHelper on its own. They
 * cover board sizes per difficulty and orientation, timed pair resolving and scores, the win
 * window and next level, high-score saving, text fitting, leaving and resuming, recreation, and
 * sound. The game is started from a MainActivity built for each test instance. The board is
 * inspected by pausing the activity so it writes its GameState file, which is then read back. Taps
 * are aimed at tile centres computed from the view size and the board's width and height.
 */
package com.ixterio.memoryanimals;

import static android.media.AudioManager.STREAM_MUSIC;
import static com.ixterio.memoryanimals.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {
    Context app = RuntimeEnvironment.getApplication();
    ActivityController<MemoryActivity> c;
    /**
     * Each test instance gets its own main screen, so started activities queue on it.
     */
    MainActivity main = Screens.main().get();

    // play button, dialog choice, game screen
    void game(int mode, int choice) {
        main.findViewById(R.id.button_play).performClick();
        idle();
        GameTypeDialog d = (GameTypeDialog) ShadowDialog.getLatestDialog();
        // Mode 1 is the new-game dialog and mode 2 the dialog shown when a saved game exists.
        assertEquals(mode, d.mode);
        // The game_type ids are taken to be consecutive, so choice 0 to 2 maps to easy, medium and
        // hard.
        d.findViewById(R.id.game_type_0 + choice).performClick();
        idle();
        c = Robolectric.buildActivity(MemoryActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        idle();
    }

    // the game as MemoryActivity writes it on pause
    MemoryHelper state() {
        // Pausing writes the game file, and resuming leaves the game running for later taps.
        c.pause().resume();
        return GameState.readFromFile(app).game;
    }

    void tap(int x, int y) {
        MemoryHelper g = state();
        View v = v(R.id.memoryview);
        int w = v.getWidth(), h = v.getHeight(), W = g.width, H = g.height;
        // t is the tile size after 2 px per tile plus 2, and p is t plus the spare room spread
        // over the H+1 or W+1 gaps. For example, a 400x300 view with a 4x3 board gives t = 97 and
        // p = 99. Tile (0,0) is then aimed at x = 51.5, y = 51.
        int t = Math.min((h - 2 * H - 2) / H, (w - 2 * W - 2) / W);
        float p = t + Math.min((h - H * t) / (H + 1), (w - W * t) / (W + 1));
        // The grid is centred in the view, so each tile sits at the centre plus its offset from
        // the middle index times p; action 0 is ACTION_DOWN.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, w / 2f + (x - (W - 1) / 2f) * p, h / 2f + (y - (H - 1) / 2f) * p, 0));
        idle();
    }

    // second tap; ms until the pair resolves
    long settle(int x, int y) throws Exception {
        long t0 = System.currentTimeMillis();
        tap(x, y);
        // Each poll saves the state through a pause and resume; it gives up after 200 rounds of
        // about 20 ms.
        for (int i = 0; state().isWaitingForTimeout(); i++) {
            assertTrue(i < 200);
            Thread.sleep(20);
            idle();
        }
        return System.currentTimeMillis() - t0;
    }

    void solve(MemoryHelper g) throws Exception {
        // Cell index i maps to gameBoard[i / H][i % H], so every ordered pair of cells with equal
        // values is played once.
        int H = g.height, n = g.width * H;
        for (int i = 0; i < n; i++)
            for (int j = i + 1; j < n; j++)
                if (g.gameBoard[i / H][i % H] == g.gameBoard[j / H][j % H])
                    if (c == null) {
                        g.click(i / H, i % H);
                        g.click(j / H, j % H);
                        g.afterTimeout();
                    } else {
                        tap(i / H, i % H);
                        settle(j / H, j % H);
                    }
    }

    <T extends View> T v(int id) {
        return c.get().findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    // each shown button of the win window has room for its whole word
    void winButtonsReadable() {
        for (int id : new int[] {R.id.next, R.id.home, R.id.saveHighscore}) {
            TextView b = v(id);
            if (b.getVisibility() == View.VISIBLE)
                assertTrue(b.getWidth() - b.getTotalPaddingLeft() - b.getTotalPaddingRight() >= b.getPaint().measureText(b.getText().toString()));
        }
    }

    static int other(MemoryHelper g, boolean same) {
        // Starts at index 1 and returns the first cell whose value does or does not equal cell
        // (0,0). Callers split the result with 5 because their boards are 5 tall.
        for (int i = 1; ; i++)
            if ((g.gameBoard[i / g.height][i % g.height] == g.gameBoard[0][0]) == same)
                return i;
    }

    @Test
    public void eachDifficultyDealsItsBoardAndTapsPlayIt() throws Exception {
        // Landscape easy, medium and hard give 4x3, 5x4 and 8x6; portrait swaps them to 3x4, 4x5
        // and 6x8.
        String[] dims = {"4x3", "5x4", "8x6", "3x4", "4x5", "6x8"};
        for (int i = 0; i < 6; i++) {
            RuntimeEnvironment.setQualifiers(i < 3 ? "land" : "port");
            game(1, i % 3);
            assertEquals(dims[i], state().width + "x" + state().height);
            // Every game but the last is left through home, and the last (portrait hard) stays
            // open for the taps below.
            if (i < 5) {
                v(R.id.home).performClick();
                c.pause().stop();
            }
        }
        tap(0, 0);
        // A value of 0 or above means the tile is face up.
        assertTrue(state().displayedBoard[0][0] >= 0);
        assertEquals("0", text(R.id.score));
        // A pair takes at least 600 ms to resolve, and the score grows by one per pair of taps.
        assertTrue(settle(1, 0) >= 600);
        assertEquals("1", text(R.id.score));
        tap(2, 0);
        assertTrue(settle(3, 0) >= 600);
        assertEquals("2", text(R.id.score));
    }

    @Test
    public void winningShowsTheWinWindowAndNextDealsLevelTwo() throws Exception {
        game(1, 0);
        solve(state());
        // Once solved, every shown tile equals its hidden value.
        assertTrue(Arrays.deepEquals(state().gameBoard, state().displayedBoard));
        assertEquals(View.VISIBLE, v(R.id.win_layout).getVisibility());
        // Twelve tiles are six pairs, each found on the first try by solve, so the score is 6.
        assertEquals("6", text(R.id.winscore));
        winButtonsReadable();
        MemoryView view = v(R.id.memoryview);
        ArrayList<String> names = new ArrayList<>(view.photoNames);
        v(R.id.next).performClick();
        assertEquals(View.VISIBLE, v(R.id.level_nr).getVisibility());
        assertEquals("Level: 2/10", text(R.id.level));
        assertEquals(View.INVISIBLE, v(R.id.win_layout).getVisibility());
        // On the new level, tile (2,3) is face down again (-1).
        assertEquals(-1, state().displayedBoard[2][3]);
        // The next level deals pictures different from those of the last one.
        assertTrue(Collections.disjoint(names, view.photoNames));
    }

    @Test
    public void afterLevelTenANamedScoreIsStoredAndListed() throws Exception {
        // Builds a saved game already won at level 10 with a score of 77, so resuming it shows the
        // final win window.
        GameState saved = new GameState();
        saved.levelCounter = 10;
        saved.playersScore[0] = 77;
        saved.game = new MemoryHelper(3, 4);
        solve(saved.game);
        saved.writeToFile(app);
        game(2, 0);
        assertEquals("77", text(R.id.winscore));
        winButtonsReadable();
        for (String name : new String[] {"", "Zed"}) {
            v(R.id.saveHighscore).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) shadowOf(d).getView()).setText(name);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // An empty name is refused with a toast, and the dialog is used again for "Zed".
            if (name.isEmpty())
                assertEquals(app.getString(R.string.hs_name_empty), ShadowToast.getTextOfLatestToast());
        }
        state();
        // Saving the score marks the saved game as over.
        assertTrue(GameState.readFromFile(app).isGameOver);
        main.findViewById(R.id.button_highscore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.game_type_0).performClick();
        idle();
        ListAdapter ad = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // Ten seeded rows plus the new entry; column 2 must not fall from row to row, and Zed's
        // entry sorts first.
        assertEquals(11, ad.getCount());
        assertEquals("Zed", ((Cursor) ad.getItem(0)).getString(1));
        for (int i = 1; i < 11; i++)
            assertTrue(((Cursor) ad.getItem(i - 1)).getInt(2) <= ((Cursor) ad.getItem(i)).getInt(2));
    }

    // real fonts on a 320dp phone: the label's end opens the language dialog, the level's number stays whole
    @Test
    @Config(qualifiers = "w320dp-h640dp-port-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void narrowHeadersKeepTheirWordsWhole() {
        GameState saved = new GameState();
        saved.levelCounter = 10;
        saved.game = new MemoryHelper(3, 4);
        for (String lang : new String[] {"en", "de", "fr"}) {
            Screens.prefs().edit().putString("lang", lang).commit();
            main = Screens.main().get();
            TextView label = main.findViewById(R.id.text_language);
            // The label must fit on one line.
            assertEquals(1, label.getLineCount());
            int[] at = new int[2];
            label.getLocationInWindow(at);
            // The touch lands 4 px inside the label's right end, at half its height.
            float x = at[0] + label.getWidth() - 4, y = at[1] + label.getHeight() / 2f;
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A new dialog with three languages proves that the end of the label opens the
            // language picker.
            assertNotSame(before, d);
            assertEquals(3, d.getListView().getAdapter().getCount());
            saved.writeToFile(app);
            game(2, 0);
            TextView level = v(R.id.level);
            assertEquals("Level: 10/10", text(R.id.level));
            // The last line must start within "Level: ", so "10/10" is never split across lines.
            assertTrue(level.getLayout().getLineStart(level.getLineCount() - 1) <= "Level: ".length());
        }
    }

    @Test
    public void homeEndsTheGameAndBackKeepsIt() throws Exception {
        // Pressing the Google button first makes the game's result carry gAutoSignIn.
        main.findViewById(R.id.button_google).performClick();
        idle();
        game(1, 1);
        v(R.id.home).performClick();
        Intent r = shadowOf(c.get()).getResultIntent();
        // Home returns OK with talkSet 1 (names on, the default) and the sign-in flag.
        assertEquals(MemoryActivity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals(1, r.getIntExtra("talkSet", 0));
        assertTrue(r.getBooleanExtra("gAutoSignIn", false));
        c.pause().stop();

        game(1, 0);
        tap(0, 0);
        settle(1, 1);
        MemoryHelper before = state();
        // Back finishes the game but keeps the saved state, so the mode 2 dialog resumes it with
        // score 1 and the same board.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        c.pause().stop();
        game(2, 0);
        assertEquals("1", text(R.id.score));
        assertTrue(Arrays.deepEquals(before.gameBoard, state().gameBoard));
    }

    @Test
    public void recreatingKeepsTheGameAndTheWinWindow() throws Exception {
        game(1, 0);
        tap(0, 0);
        settle(1, 1);
        MemoryHelper before = state();
        RuntimeEnvironment.setQualifiers("+land");
        // Recreating in landscape keeps the score and the board.
        c.recreate();
        assertEquals("1", text(R.id.score));
        assertTrue(Arrays.deepEquals(before.gameBoard, state().gameBoard));
        solve(state());
        String score = text(R.id.score);
        c.recreate();
        // After a recreate, a solved game still shows the win window with the same score.
        assertEquals(View.VISIBLE, v(R.id.win_layout).getVisibility());
        assertEquals(score, text(R.id.winscore));
    }

    @Test
    public void muteAndTalkButtonsOfTheGameWork() throws Exception {
        AudioManager am = app.getSystemService(AudioManager.class);
        am.setStreamVolume(STREAM_MUSIC, 5, 0);
        int[] played = {0};
        // Counts every source handed to a MediaPlayer, so only spoken names add to the count.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played[0]++;
            return new ShadowMediaPlayer.MediaInfo();
        });
        game(1, 1);
        v(R.id.mute).performClick();
        assertEquals(0, am.getStreamVolume(STREAM_MUSIC));
        v(R.id.mute).performClick();
        // Unmuting brings back the volume of 5 that was set before muting.
        assertEquals(5, am.getStreamVolume(STREAM_MUSIC));
        // sounds: a first tap clicks, a wrong pair sounds wrong; names: both say the name
        int m = other(state(), false);
        for (int talk = 0; talk < 2; talk++) {
            v(R.id.button_say).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(talk);
            idle();
            assertEquals(talk == 1, ((ToggleButton) v(R.id.button_say)).isChecked());
            tap(0, 0);
            settle(m / 5, m % 5);
            // Sounds off plays no name, and names on plays both tiles' names, so the total is 2
            // after the second round.
            assertEquals(2 * talk, played[0]);
        }
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(c.get().soundManager, "soundPool"));
        // The sound pool played the first-tap slide and the wrong-pair sound, and never the
        // correct sound.
        assertTrue(pool.wasResourcePlayed(R.raw.slide_1) && pool.wasResourcePlayed(R.raw.incorrect));
        assertFalse(pool.wasResourcePlayed(R.raw.correct));
    }

    @Test
    public void memoryHelperRules() throws Exception {
        MemoryHelper g = new MemoryHelper(4, 5);
        int[] n = new int[10];
        for (int i = 0; i < 20; i++)
            assertTrue(++n[g.gameBoard[i / 5][i % 5]] <= 2);
        int m = other(g, false), p = other(g, true);
        assertTrue(g.click(0, 0));
        // Clicking the tile already turned is refused.
        assertFalse(g.click(0, 0));
        assertTrue(g.click(m / 5, m % 5));
        assertTrue(g.isWaitingForTimeout() && g.wasLastClickIncorrect());
        // A third click is refused while the pair waits for its timeout.
        assertFalse(g.click(p / 5, p % 5));
        g.afterTimeout();
        // A wrong pair turns both tiles back face down (-1).
        assertTrue(g.displayedBoard[0][0] == -1 && g.displayedBoard[m / 5][m % 5] == -1);
        g.click(0, 0);
        g.click(p / 5, p % 5);
        assertFalse(g.wasLastClickIncorrect());
        g.afterTimeout();
        // A matched tile becomes -2 and can no longer be clicked.
        assertEquals(-2, g.displayedBoard[p / 5][p % 5]);
        assertFalse(g.click(0, 0) || g.isDone());
        solve(g);
        g.showAllTiles();
        // isDone holds only after showAllTiles has turned every tile face up.
        assertTrue(g.isDone());
        assertTrue(Arrays.deepEquals(g.gameBoard, g.displayedBoard));
    }

    @Test
    public void gameStateFileRoundTrip() {
        // There is no file at first, so readFromFile returns null; removal brings back that same
        // null.
        assertNull(GameState.readFromFile(app));
        GameState s = new GameState();
        s.game = new MemoryHelper(6, 8);
        s.writeToFile(app);
        assertTrue(Arrays.deepEquals(s.game.gameBoard, GameState.readFromFile(app).game.gameBoard));
        GameState.removeSavedGameState(app);
        assertNull(GameState.readFromFile(app));
    }
}
