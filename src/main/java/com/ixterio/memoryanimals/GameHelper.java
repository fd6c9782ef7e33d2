/*
 * Win-window and high-score logic for MemoryActivity. init must be called before any other
 * instance method, because each one reads the activity, game type, difficulty and client it
 * stores. After a win, the window shows the score with Next, or with a save button from level 10
 * on. storeScore asks for a name, writes a row to HighScoreDatabase and, when signed in, submits
 * the score to the difficulty's leaderboard. showGameHighscoreDialog reads the same table back for
 * one game type and difficulty.
 */
package com.ixterio.memoryanimals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * The win window of MemoryActivity and the high scores. A score is the number of pair attempts
 * over the ten levels, so lower is better.
 */
public class GameHelper {

	private BaseActivity activity;
	private int gameType;
	private int difficulty;
	/**
	 * May be null; saveScore checks before submitting to a leaderboard.
	 */
	private GoogleApiClient client;

	public GameHelper() {
	}

	public void init(BaseActivity activity, int gameType, int difficulty, GoogleApiClient client) {
		this.activity = activity;
		this.gameType = gameType;
		this.difficulty = difficulty;
		this.client = client;
	}

	// a level was just won
	public void showWinWindow(int score, int level) {
		showWinWindowAtOnce(score, level);
	}

	// shows the window at once, as after a restore; after level 10 saving replaces Next
	public void showWinWindowAtOnce(int score, int level) {
		((TextView) activity.findViewById(R.id.winscore)).setText("" + score);
		// Level 9 shows Next and hides saving; level 10 or higher does the reverse.
		activity.findViewById(R.id.next).setVisibility(level < 10 ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.saveHighscore).setVisibility(level < 10 ? View.GONE : View.VISIBLE);
		activity.findViewById(R.id.win_layout).setVisibility(View.VISIBLE);
	}

	// asks the player's name, then stores the score
	public void storeScore(final int score) {
		// The text is trimmed before saving, so a name of only spaces counts as empty.
		final EditText input = new EditText(activity);
		input.setSingleLine();
		new AlertDialog.Builder(activity)
				.setTitle(R.string.hs_enter_name)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveScore(input.getText().toString().trim(), score);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void saveScore(String name, int score) {
		// The dialog has already closed, so nothing is stored and the save button stays for
		// another try.
		if (name.length() == 0) {
			activity.toastBottom(R.string.hs_name_empty, (byte) 0);
			return;
		}
		HighScoreDatabase.getDatabase(activity).addEntry(name, score, gameType, difficulty);
		// stored once only
		activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);

		if (client != null && client.isConnected()) {
			// 0 is easy and 1 is medium; any other difficulty goes to the hard board.
			int id = difficulty == 0 ? R.string.EASY_LEADERBOARD_ID
					: difficulty == 1 ? R.string.MEDIUM_LEADERBOARD_ID : R.string.HARD_LEADERBOARD_ID;
			Games.Leaderboards.submitScore(client, activity.getString(id), score);
		}
	}

	// lists name and score, lowest score first
	public static void showGameHighscoreDialog(BaseActivity activity, int gameType, int difficulty) {
		// The cursor stays open while the dialog shows and is closed only by the dismiss listener
		// below.
		final Cursor cursor = HighScoreDatabase.getDatabase(activity).getEntries(gameType, difficulty);
		// SimpleCursorAdapter needs the _id column, which getEntries selects; text1 gets the name
		// and text2 the score.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity,
				android.R.layout.simple_list_item_2, cursor, new String[] { "name", "score" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.hs_title)
				.setAdapter(adapter, null)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				cursor.close();
			}
		});
		dialog.show();
	}
}
