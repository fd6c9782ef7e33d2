/*
 * Reference-counts how many caches and displays hold a bitmap and recycles it once both counts
 * reach zero. A bitmap is recycled only after it has been displayed at least once, so one that is
 * cached and dropped before being shown stays usable.
 */
package com.ixterio.memoryanimals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int cacheCount = 0;
	private int displayCount = 0;

	private boolean hasBeenDisplayed;


	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}


	private synchronized void recycleIfUnused() {
		// All three counts are read under the same lock that updates them, so recycling sees a
		// consistent state.
		if (cacheCount <= 0 && displayCount <= 0 && hasBeenDisplayed
				 && isBitmapValid()) {
			getBitmap().recycle();
		}
	}


	
	private synchronized boolean isBitmapValid() {
		final Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}


	
	/**
	 * Each true call must be matched by one false call, or the count never returns to zero.
	 */
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				cacheCount++;
			} else {
				cacheCount--;
			}
		}
		recycleIfUnused();
	}


	
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayCount++;
				hasBeenDisplayed = true;
			} else {
				displayCount--;
			}
		}
		recycleIfUnused();
	}
}
