/*
 * Serializable snapshot of a game in progress: the MemoryHelper board, level, scores and shuffle
 * order. It is read, written and deleted through one private file, so each write replaces the
 * previous save.
 */
package com.ixterio.memoryanimals;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The whole game in progress. It is kept in one file of the app's private storage and in the
 * instance state bundle.
 */
public class GameState implements Serializable {

	/**
	 * Kept fixed so saved files stay readable after compatible field changes; an unreadable file
	 * makes readFromFile return null.
	 */
	private static final long serialVersionUID = 1L;

	private static final String FILE_NAME = "game_state";

	public boolean isGameOver = false;
	public int gameType = 0;
	public int category = 0;
	public int gameDifficulty = 0;
	public boolean signInClicked = false;
	/**
	 * Its listener is transient, so after reading it back the listener must be set again.
	 */
	public MemoryHelper game = null;
	public int levelCounter = 1;
	/**
	 * One slot, matching numberOfPlayers of 1.
	 */
	public int[] playersScore = new int[1];
	public int activePlayer = 0;
	public int numberOfPlayers = 1;
	public int shufflePosition = 0;
	public ArrayList<Holder> shuffleList = new ArrayList<Holder>();
	public int questionButtonSet = 0;

	// a is the index into animals_files
	static class Holder implements Serializable {

		private static final long serialVersionUID = 1L;

		int a;
		int b;

		Holder(int a, int b) {
			this.a = a;
			this.b = b;
		}
	}

	// null when there is no saved game or it cannot be read
	public static GameState readFromFile(Context context) {
		// A missing file, a class mismatch or a wrong object type all end here as null.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
			return (GameState) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public void writeToFile(Context context) {
		try (ObjectOutputStream out = new ObjectOutputStream(
				context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
			out.writeObject(this);
		} catch (Exception e) {
			// The failure is only printed; the caller is not told and any earlier file may be
			// replaced or left partial.
			e.printStackTrace();
		}
	}

	public static void removeSavedGameState(Context context) {
		context.deleteFile(FILE_NAME);
	}
}
