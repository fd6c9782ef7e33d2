/*
 * Board model and clock for one memory level. click reveals tiles; the second click compares the
 * pair and blocks further clicks until the view calls afterTimeout, which hides or removes the
 * pair. Time accumulates across pause and resume and freezes when the last pair is found. The
 * listener is not serialized, so setListener must be called after reading it back.
 */
package com.ixterio.memoryanimals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Rules of one board: width x height tiles holding width * height / 2 shuffled picture pairs. A
 * second revealed tile makes the game wait until afterTimeout() resolves the pair.
 */
public class MemoryHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	public interface GameListener {
		void gameStarted(MemoryHelper game);
		void gameOver(MemoryHelper game);
		void gamePaused(MemoryHelper game);
		void gameResumed(MemoryHelper game);
	}

	public final int width;
	public final int height;

	// picture index (0 .. width * height / 2 - 1) of every tile
	public int[][] gameBoard;

	// -1 hidden, -2 removed, else the picture index shown
	public int[][] displayedBoard;

	private transient GameListener listener;

	/**
	 * firstX of -1 means no first tile is open; the other coordinates count only while a tile or
	 * pair is open.
	 */
	private int firstX = -1, firstY, secondX, secondY;
	private boolean waiting, lastIncorrect;
	private int pairsFound;
	private boolean started, paused;
	/**
	 * startTime is the wall-clock time of the last start or resume; usedTime sums the finished
	 * stretches.
	 */
	private long startTime, usedTime;

	public MemoryHelper(int width, int height) {
		this.width = width;
		this.height = height;
		deal();
	}

	private void deal() {
		ArrayList<Integer> tiles = new ArrayList<Integer>();
		// i / 2 puts each picture on two tiles: 12 tiles give 0, 0, 1, 1 up to 5, 5. This needs an
		// even tile count.
		for (int i = 0; i < width * height; i++)
			tiles.add(i / 2);
		Collections.shuffle(tiles);

		gameBoard = new int[width][height];
		displayedBoard = new int[width][height];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				// Tile (x, y) takes shuffled index x * height + y.
				gameBoard[x][y] = tiles.get(x * height + y);
				displayedBoard[x][y] = -1;
			}

		firstX = -1;
		waiting = lastIncorrect = false;
		pairsFound = 0;
		started = paused = false;
		usedTime = 0;
	}

	public void setListener(GameListener listener) {
		this.listener = listener;
	}

	/**
	 * Reveals a hidden tile. Refused (false) while a pair waits or when the tile is not hidden.
	 */
	public boolean click(int x, int y) {
		// A third click while a pair waits, or a click on an open or removed tile, returns false.
		// Coordinates outside the board throw.
		if (waiting || displayedBoard[x][y] != -1)
			return false;

		displayedBoard[x][y] = gameBoard[x][y];
		if (firstX < 0) {
			firstX = x;
			firstY = y;
		} else {
			secondX = x;
			secondY = y;
			waiting = true;
			// Compares the picture indexes of the two tiles, not their positions.
			lastIncorrect = gameBoard[firstX][firstY] != gameBoard[x][y];
		}
		return true;
	}

	public boolean isWaitingForTimeout() {
		return waiting;
	}

	public boolean wasLastClickIncorrect() {
		return lastIncorrect;
	}

	// removes a matching pair, hides a mismatched one again
	public void afterTimeout() {
		// Does nothing when no pair is pending.
		if (!waiting)
			return;

		int value = lastIncorrect ? -1 : -2;
		displayedBoard[firstX][firstY] = value;
		displayedBoard[secondX][secondY] = value;
		firstX = -1;
		waiting = false;

		if (!lastIncorrect) {
			// The time is read before pairsFound grows, because isDone would make isRunning false
			// and drop the current stretch.
			long used = getUsedTimeMs();
			pairsFound++;
			if (isDone()) {
				// Frozen here; getUsedTimeMs then returns usedTime alone, since the game no longer
				// runs.
				usedTime = used;
				if (listener != null)
					listener.gameOver(this);
			}
		}
	}

	public boolean isDone() {
		// For example, a 4 x 4 board is done after 8 pairs.
		return pairsFound == width * height / 2;
	}

	/**
	 * Only changes what is shown; pairsFound and the waiting state stay as they were.
	 */
	public void showAllTiles() {
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				displayedBoard[x][y] = gameBoard[x][y];
	}

	public boolean isStarted() {
		return started;
	}

	private boolean isRunning() {
		return started && !paused && !isDone();
	}

	public void start() {
		started = true;
		paused = false;
		usedTime = 0;
		startTime = System.currentTimeMillis();
		if (listener != null)
			listener.gameStarted(this);
	}

	public void pause() {
		// Ignored before start, while already paused, or once done.
		if (!isRunning())
			return;
		usedTime += System.currentTimeMillis() - startTime;
		paused = true;
		if (listener != null)
			listener.gamePaused(this);
	}

	public void resume() {
		// Only a paused game resumes; otherwise the clock is left alone.
		if (!paused)
			return;
		paused = false;
		startTime = System.currentTimeMillis();
		if (listener != null)
			listener.gameResumed(this);
	}

	// deals a new board; the clock starts again with the next start()
	public void restart() {
		// deal clears started and usedTime, so getUsedTimeMs reads 0 until start.
		deal();
	}

	public long getUsedTimeMs() {
		// For example, pause after 30 s, then resume and read 10 s later: 30000 + 10000 = 40000.
		return usedTime + (isRunning() ? System.currentTimeMillis() - startTime : 0);
	}
}
