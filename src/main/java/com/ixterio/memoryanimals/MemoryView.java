/*
 * Draws a memory-game board of tile bitmaps and turns taps into moves on gameState.game. init must
 * run first: it stores the game state, builds or restores a shuffled list of animal indices and
 * picks this level's photos. onSizeChanged then computes a BoardLayout and loads bitmaps scaled to
 * its tile size, which onDraw and onTouchEvent both read. A tap that reveals the second tile of a
 * pair starts a 600 ms timer that hands control back to the UI thread to resolve the pair and
 * detect a finished game. Sounds, score and the win screen go through the hosting MemoryActivity.
 */
package com.ixterio.memoryanimals;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.medio.catchexception.CatchException;
import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryView extends View {

	/**
	 * Null until the first onSizeChanged, so drawing, touch handling and bitmap loading all rely
	 * on that call having run.
	 */
	private BoardLayout layout;

	// tile bitmaps
	private Bitmap[] photoBitmaps;
	/**
	 * Face-down image, rebuilt from a question_button resource on each size change; coverBitmap is
	 * a translucent grey rounded square shown for removed tiles.
	 */
	private Bitmap unknownBitmap;
	private Bitmap coverBitmap;

	private GameState gameState;

	/**
	 * When true, taps speak the animal name instead of playing the click or incorrect effects.
	 */
	private boolean sayNames = false;

	/**
	 * One entry per all_animals item; a zero entry keeps that animal out of the shuffle list.
	 */
	private ArrayList<Integer> allAnimalIds = new ArrayList<Integer>();

	public MemoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Drawable names, parallel by index to all_animals, so a shuffle entry's index selects a
		// name here.
		animalFiles = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.animals_files)));
	}

	/**
	 * Fits the grid plus width+1 and height+1 gaps, then spreads leftover pixels as spacing and
	 * centres the board. Example: a 4×3 grid in 800×600 gives tileSize min((600-8)/3, (800-10)/4)
	 * = 197, spacing min((600-591)/4, (800-788)/5) = 2, a 794×595 board and offsets 3 and 2.
	 */
	private BoardLayout computeLayout() {

		BoardLayout newLayout = new BoardLayout();

		final int horizBorder = gameState.game.width + 1;
		final int vertBorder = gameState.game.height + 1;
		final int verticalPenalty = 2 * vertBorder;
		final int horizontalPenalty = 2 * horizBorder;

		int absoluteAvailableHeight = getHeight();
		int absoluteAvailableWidth = getWidth();

		// view not measured yet: estimate the available space from the display
		if (absoluteAvailableHeight <= 0 || absoluteAvailableWidth <= 0) {

			// Before measurement, falls back to the display size: full width and four fifths of
			// the height in portrait, five sixths of each in landscape. The cast requires the
			// context to be an Activity.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) this.context).getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);

			if (absoluteAvailableHeight <= 0) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					absoluteAvailableHeight = (displaymetrics.heightPixels * 4) / 5;
				else
					absoluteAvailableHeight = (displaymetrics.heightPixels * 5) / 6;
			}

			if (absoluteAvailableWidth <= 0) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					absoluteAvailableWidth = displaymetrics.widthPixels;
				else
					absoluteAvailableWidth = (displaymetrics.widthPixels * 5) / 6;
			}

			CatchException.log(String.format(
					"computeMetrics height=%d width=%d --> %d %d",
					getHeight(), getWidth(), absoluteAvailableHeight,
					absoluteAvailableWidth));
		}

		newLayout.tileSize = Math.min((absoluteAvailableHeight - verticalPenalty)
				/ gameState.game.height, (absoluteAvailableWidth
				- horizontalPenalty) / gameState.game.width);

		final int realBoardWidth = gameState.game.width * newLayout.tileSize;

		newLayout.tileSpacing = Math.min((absoluteAvailableHeight - gameState.game.height
				* newLayout.tileSize)
				/ vertBorder, (absoluteAvailableWidth - realBoardWidth)
				/ horizBorder);

		newLayout.boardWidth = gameState.game.width * newLayout.tileSize
				+ (gameState.game.width - 1) * newLayout.tileSpacing;

		newLayout.boardHeight = gameState.game.height * newLayout.tileSize
				+ (gameState.game.height - 1) * newLayout.tileSpacing;

		newLayout.offsetX = (absoluteAvailableWidth - newLayout.boardWidth) / 2;
		newLayout.offsetY = (absoluteAvailableHeight - newLayout.boardHeight) / 2;

		return newLayout;
	}

	/**
	 * Values of zero or more are indices into photoBitmaps, the same positions as photoIds and
	 * photoNames; a null result is skipped by onDraw.
	 */
	private Bitmap getTileBitmap(int tileValue) {
		Bitmap result = null;
		switch (tileValue) {
		// hidden tile
		case -1:
			result = unknownBitmap;
			break;
		// removed tile
		case -2:
			result = coverBitmap;
			break;
		default:
			result = photoBitmaps[tileValue];
			break;
		}
		return result;
	}

	private SoundManager soundManager = null;

	private Context context = null;

	/**
	 * Both this cast and the one in showWinScreen require the view to live in a MemoryActivity.
	 */
	private void incrementScore() {
		((MemoryActivity) context).incScore();
	}

	private ArrayList<String> animalFiles;

	/**
	 * The fields keep pointing at the recycled bitmaps; onDraw skips recycled ones, and
	 * onSizeChanged reassigns both right after this call.
	 */
	private void recycleCoverBitmaps() {
		if (coverBitmap != null)
			coverBitmap.recycle();

		if (unknownBitmap != null)
			unknownBitmap.recycle();
	}

	private void showWinScreen() {
		((MemoryActivity) context).showWin();
	}

	/**
	 * Paints an opaque rounded rectangle with a 12 px corner radius, then draws the source with
	 * SRC_IN so only pixels inside that shape survive; corners become transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12.0f;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Drawable ids for this level, kept index-aligned with photoNames and photoBitmaps.
	 */
	List<Integer> photoIds = new ArrayList<Integer>();

	/**
	 * Cursor into gameState.shuffleList, resumed from gameState.shufflePosition in init.
	 */
	private int shufflePosition = 0;

	public int getShufflePosition() {
		return shufflePosition;
	}

	List<String> photoNames = new ArrayList<String>();

	// picks width * height / 2 distinct animals from the shuffle list
	public void addPhotos() {

		// Picks width*height/2 entries by walking the shuffle list from the cursor, skipping names
		// without a drawable (getIdentifier gives 0) and ids already picked.
		photoIds.clear();
		photoNames.clear();

		for (int i = 0; i < gameState.game.width * gameState.game.height / 2; i++) {

			int resId = -1;
			String resName = "";

			do {
				resName = animalFiles
						.get(gameState.shuffleList.get(shufflePosition).a);
				shufflePosition++;

				// At the end of the list the partial selection is discarded and the list
				// reshuffled; i = -1 lets the outer i++ restart at 0, and resId = 0 with the break
				// skips adding the entry just read.
				if (shufflePosition >= gameState.shuffleList.size()) {
					// end of the list reached: reshuffle and start the level
					// selection over so no animal appears twice
					shufflePosition = 0;
					photoIds.clear();
					photoNames.clear();

					gameState.shufflePosition = 0;
					Collections.shuffle(gameState.shuffleList);
					i = -1;
					resId = 0;
					break;
				}

				resId = getResources().getIdentifier(resName, "drawable",
						context.getPackageName());

			} while (photoIds.contains(resId) || resId == 0);

			// resId is 0 here only on the restart path above.
			if (resId != 0) {
				photoIds.add(resId);
				photoNames.add(resName);
			}
		}

	}

	/**
	 * Reveals every tile, then shows the win screen and redraws.
	 */
	void onGameFinished() {

		gameState.game.showAllTiles();

		showWinScreen();
		invalidate();
	}

	/**
	 * Pixel geometry produced by computeLayout; shared by onDraw, onTouchEvent and bitmap loading.
	 */
	static class BoardLayout {

		int offsetX;
		int offsetY;
		int boardWidth;
		int boardHeight;
		int tileSize;
		int tileSpacing;
	}

	/**
	 * Must be called before the view is measured or drawn; the sayNames flag can later change
	 * through setSayNames.
	 */
	public void init(GameState gameState, SoundManager soundManager,
			boolean sayNames) {

		this.gameState = gameState;
		this.soundManager = soundManager;
		this.sayNames = sayNames;

		Resources resources = getResources();

		final TypedArray animals = resources.obtainTypedArray(
				R.array.all_animals);

		allAnimalIds.clear();

		for (int i = 0; i < animals.length(); i++) {
			allAnimalIds.add(animals.getInt(i, 0));
		}
		animals.recycle();
		
		this.shufflePosition = gameState.shufflePosition;

		// An empty list means a new game: a random question image set 0 to 2 is chosen and a fresh
		// order built; otherwise the saved order and cursor are reused.
		if(gameState.shuffleList.size() == 0){
			// set unknown picture type
			gameState.questionButtonSet = new Random().nextInt(3);

			this.makeShuffle();
		}

		// alloc animals
		addPhotos();

		// Entries stay null until loadPhotos fills them at the computed tile size.
		photoBitmaps = new Bitmap[photoIds.size()];
	}

	public void loadNextUnknownBitmap(){
		Resources resources = getResources();

		// An English locale keeps the digits ASCII so the resource lookup by name matches.
		String unknownImgResName = String.format(Locale.ENGLISH,"question_button_%d_%d",gameState.levelCounter, gameState.questionButtonSet);
		int drawableID = this.getResources().getIdentifier(unknownImgResName, "drawable",
				context.getPackageName());

		Bitmap orig = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(this.getContext(), resources,
				drawableID, layout.tileSize,layout.tileSize, Bitmap.Config.ARGB_8888);

		// Only the centre-cropped copy is kept; the decoded original is recycled.
		unknownBitmap = scaleCenterCrop(orig, layout.tileSize, layout.tileSize);

		if (orig != null && !orig.isRecycled())
			orig.recycle();
	}
	
	/**
	 * For each picked photo: decode downsampled near tile size, centre-crop to an exact square,
	 * round the corners, recycling each intermediate so only the rounded bitmap stays.
	 */
	public void loadPhotos() {

		Resources resources = getResources();

		for (int i = 0; i < this.photoBitmaps.length; i++) {
			Bitmap orig = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(context, resources, photoIds.get(i),
					layout.tileSize, layout.tileSize, Bitmap.Config.ARGB_8888);

			Bitmap scaled = scaleCenterCrop(orig, layout.tileSize,
					layout.tileSize);

			if (orig != null)
				orig.recycle();

			photoBitmaps[i] = getRoundedCornerBitmap(scaled);

			if (scaled != null)
				scaled.recycle();

		}

	}

	/**
	 * Stores each usable all_animals index in a Holder (second value 0) and shuffles them; these
	 * indices are later used on animalFiles.
	 */
	public void makeShuffle() {

		gameState.shuffleList.clear();

		for(int i = 0; i < allAnimalIds.size(); i++){

			// not all pics are used
			if(allAnimalIds.get(i) != 0){
				GameState.Holder s = new GameState.Holder(i, 0);
				gameState.shuffleList.add(s);
			}
		}
		Collections.shuffle(gameState.shuffleList);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// DENSITY_NONE draws bitmaps at their pixel size without density scaling, matching the
		// pixel layout.
		canvas.setDensity(Bitmap.DENSITY_NONE);
		// draw tiles
		for (int x = 0; x < gameState.game.width; x++)
			for (int y = 0; y < gameState.game.height; y++) {

				// Column and row step by tileSize + tileSpacing from the board origin.
				int xOffset = layout.offsetX + x
						* (layout.tileSize + layout.tileSpacing);
				int yOffset = layout.offsetY + y
						* (layout.tileSize + layout.tileSpacing);

				Bitmap bitmap = getTileBitmap(gameState.game.displayedBoard[x][y]);

				if (bitmap != null && !bitmap.isRecycled()) {
					canvas.drawBitmap(bitmap, xOffset, yOffset, null);
				}
			}
	}

	/**
	 * Scales by the larger factor so the target is fully covered, then centres and crops. Example:
	 * 400×200 into 100×100 gives factors 0.25 and 0.5; 0.5 makes it 200×100 at left -50, cutting
	 * 50 px from each side. source must be non-null.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// Compute the scaling factors to fit the new height and width
		// respectively. To cover the final image, the final scaling will be the
		// bigger of these 2.
		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		// Now get the size of the source bitmap when scaled
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		// Let's find out the upper left coordinates if the scaled bitmap
		// should be centered in the new size give by the parameters
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		// The target rectangle for the new, scaled version of the source bitmap
		RectF targetRect = new RectF(left, top, left + scaledWidth, top
				+ scaledHeight);

		// Finally, we create a new bitmap of the specified size and draw our
		// new,
		// scaled bitmap onto it.
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
				source.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}
	public void setSayNames(boolean checked) {
		sayNames = checked;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Layout comes first because the unknown, cover and photo bitmaps are all sized from
		// layout.tileSize.
		layout = computeLayout();

		recycleCoverBitmaps();

		loadNextUnknownBitmap();

		// The cover is a 150-alpha grey square given the same rounded corners as the photos.
		Bitmap temp = Bitmap.createBitmap(layout.tileSize, layout.tileSize, Bitmap.Config.ARGB_8888);

		temp.eraseColor(Color.argb(150, 100, 100, 100));
		coverBitmap = getRoundedCornerBitmap(temp);
		temp.recycle();			

		loadPhotos();

	}
	

	/**
	 * Daemon timer shared by every countdown, so pending tasks do not keep the process alive.
	 */
	final Timer timeoutTimer = new Timer(true);
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Masking folds pointer indices out, so a second finger's ACTION_POINTER_DOWN is handled
		// like a first tap.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:

			// Taps are refused while a revealed pair is still waiting for its timeout.
			if (gameState.game.isWaitingForTimeout())
				return false;

			// Adding tileSpacing assigns gap pixels to the following tile. With offset 3, tile
			// 197, spacing 2: x 199 gives 198/199 = 0, x 200 (in the gap) gives 199/199 = 1.
			int x = (int) event.getX(event.getActionIndex()) - layout.offsetX
					+ layout.tileSpacing;
			int y = (int) event.getY(event.getActionIndex()) - layout.offsetY
					+ layout.tileSpacing;

			if (x < 0 || y < 0)
				return false;

			// get tiles of selected animal
			x /= layout.tileSize + layout.tileSpacing;
			y /= layout.tileSize + layout.tileSpacing;

			// just another security measure
			if (x < gameState.game.width && y < gameState.game.height) {

				if (!gameState.game.isStarted())
					gameState.game.start();

				if (gameState.game.click(x, y)) {

					performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

					// Waiting for timeout after an accepted click means this tap revealed the
					// second tile of a pair.
					if (gameState.game.isWaitingForTimeout()) {

						startTimeoutCountdown();
						
						if (gameState.game.wasLastClickIncorrect()) {
							((MemoryActivity) context).stopSound();

							if (this.sayNames)
								((MemoryActivity) context).playSound(photoNames
									.get(this.gameState.game.gameBoard[x][y]),
									false);
							else
								this.soundManager.playIncorrect();

						} else {
							((MemoryActivity) context).playSound(photoNames
									.get(this.gameState.game.gameBoard[x][y]),
									true);
						}

						// The score rises once per completed pair attempt, right or wrong.
						incrementScore();

					} else {
						((MemoryActivity) context).stopSound();
						// First tile of a pair: any playing name is stopped before the new sound
						// starts.
						if (this.sayNames) {
							((MemoryActivity) context).playSound(photoNames
									.get(this.gameState.game.gameBoard[x][y]),
									false);
						} else {
							soundManager.playClick();
						}
					}
				}

				invalidate();
				return true;
			}
		}

		return false;
	}

	/**
	 * Call only after init, since photoBitmaps is read without a null check.
	 */
	public void recycleAllBitmaps() {
		
		for (int i = 0; i < photoBitmaps.length; i++) {
			if (photoBitmaps[i] != null)
				photoBitmaps[i].recycle();
		}

		recycleCoverBitmaps();
	}
	
	/**
	 * Keeps coverBitmap, which depends only on tile size, and drops the per-level photos and
	 * unknown image.
	 */
	public void recycleBitmapNextLevel() {

		for (int i = 0; i < photoBitmaps.length; i++) {
			if (photoBitmaps[i] != null)
				photoBitmaps[i].recycle();
		}
		
		if (unknownBitmap != null)
			unknownBitmap.recycle();
	}

	/**
	 * After 600 ms the pair is resolved; post moves that work onto the UI thread, where game state
	 * and invalidate are used.
	 */
	public void startTimeoutCountdown(){
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				MemoryView.this.post(new Runnable() {
					@Override
					public void run() {
						gameState.game.afterTimeout();
						invalidate();
						if (gameState.game.isDone()) {
							onGameFinished();
						}
					}
				});
			}
		}, 600L);
	}
}
