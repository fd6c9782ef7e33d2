/*
 * ImageView that reports display state to RecyclingBitmapDrawable. Each setImageDrawable marks the
 * new drawable as shown and the previous one as no longer shown. Drawables of other types, and
 * null, pass through with no call.
 */
package com.ixterio.memoryanimals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Tells a RecyclingBitmapDrawable when it is shown and when it is replaced, so its bitmap is
 * recycled once dropped.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		final Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		// the new one first, so setting the same drawable again keeps it
		notifyDrawable(drawable, true);
		notifyDrawable(previous, false);
	}

	private static void notifyDrawable(Drawable drawable, boolean isDisplayed) {
		if (drawable instanceof RecyclingBitmapDrawable)
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
	}
}
