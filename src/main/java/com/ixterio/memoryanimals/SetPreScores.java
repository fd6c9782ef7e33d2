package com.ixterio.memoryanimals;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Seeds the high-score database once per install with ten built-in entries for each of the three
 * difficulty levels, using a boolean flag in the MApreferences shared preferences to remember that
 * seeding has run.
 */
public class SetPreScores {

	private static String preScoresKey = "preSetKey";


	/**
	 * Each row is a name and a score string parsed when inserted; easy, medium and hard go to
	 * difficulty 0, 1 and 2.
	 */
	private static String[][] easyScores = {
		{"Queen", "90"}, 
		{"Sparkle", "95"},
		{"Moonbeam", "97"},
		{"Bubbles", "99"},
		{"Pony", "100"},
		{"Pupil", "103"},
		{"Donut", "111"},
		{"Sunny", "121"},
		{"Pepper", "133"},
		{"Muffin", "153"}};

	private static String[][] mediumScores = {
		{"Joker","179"},
		{"Tiger","182"},
		{"Sheriff", "185"},
		{"Cookie", "189"},
		{"Star", "200"},
		{"Rambo", "210"},
		{"Spider", "221"},
		{"Ace", "233"},
		{"Daisy", "247"},
		{"Rocket", "332"}};
		

	private static String[][] hardScores = {
		{"Hunter", "576"},
		{"Panda", "618"},
		{"Robot", "636"},
		{"Pixie", "653"},
		{"Falcon", "686"},
		{"Lord", "720"},
		{"Wolf", "803"},
		{"Bolt", "978"},
		{"Breeze", "1276"},
		{"Comet", "2316"}};
		
		
	public static void checkAndSetPreScores(Context context){
		// we donnot need localized names here

		SharedPreferences settings = context.getSharedPreferences("MApreferences", Context.MODE_PRIVATE);

		// The flag defaults to true, so a fresh install seeds the table.
		boolean setScores = settings.getBoolean(preScoresKey, true);

		if(setScores){
			// The flag is committed before any insert, so a failure partway through never leads to
			// seeding again on the next start.
			settings.edit().putBoolean(preScoresKey, false).commit();
			HighScoreDatabase hsdb = HighScoreDatabase.getDatabase(context);

			for(int i = 0; i < easyScores.length; i++){
				String name = easyScores[i][0];
				String score = easyScores[i][1];
				// Each insert is guarded alone, so one failing entry does not stop the rest.
				try {
					hsdb.addEntry(name, Integer.parseInt(score), 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for(int i = 0; i < mediumScores.length; i++){
				String name = mediumScores[i][0];
				String score = mediumScores[i][1];
				try {
					hsdb.addEntry(name, Integer.parseInt(score), 0, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			for(int i = 0; i < hardScores.length; i++){
				String name = hardScores[i][0];
				String score = hardScores[i][1];
				try {
					hsdb.addEntry(name, Integer.parseInt(score), 0, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
