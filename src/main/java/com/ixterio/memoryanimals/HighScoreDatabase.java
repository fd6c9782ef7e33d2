/*
 * SQLite helper behind the local high-score lists: one table holding name, score, game type and
 * difficulty per row. GameHelper inserts through addEntry and lists through getEntries, both
 * reached through the one shared instance from getDatabase.
 */
package com.ixterio.memoryanimals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local high scores: one row per stored score. Lower scores are better.
 */
public class HighScoreDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "scores";

	private static HighScoreDatabase instance = null;

	private final Context appContext;

	private HighScoreDatabase(Context appContext) {
		super(appContext, "highscores.db", null, 1);
		this.appContext = appContext;
	}

	// one instance per application
	public static synchronized HighScoreDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		// Holding the application context keeps an activity from being held; a different
		// application context gets a new helper.
		if (instance == null || instance.appContext != app)
			instance = new HighScoreDatabase(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT NOT NULL, score INTEGER NOT NULL,"
				+ " gametype INTEGER NOT NULL, difficulty INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long addEntry(String name, int score, int gameType, int difficulty) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("score", score);
		values.put("gametype", gameType);
		values.put("difficulty", difficulty);
		// Returns the new row id, or -1 when the insert fails.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	// columns _id, name, score; lowest score first
	public Cursor getEntries(int gameType, int difficulty) {
		// Values go in as bound arguments. Equal scores keep insertion order: scores 40, 35
		// (older) and 35 (newer) list as older 35, newer 35, 40.
		return getReadableDatabase().query(TABLE, new String[] { "_id", "name", "score" },
				"gametype = ? AND difficulty = ?",
				new String[] { String.valueOf(gameType), String.valueOf(difficulty) },
				null, null, "score ASC, _id ASC");
	}
}
