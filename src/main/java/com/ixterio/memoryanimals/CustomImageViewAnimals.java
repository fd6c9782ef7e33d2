/*
 * A RecyclingImageView that layouts can name, with only the inflation constructor.
 */
package com.ixterio.memoryanimals;

import android.content.Context;
import android.util.AttributeSet;

public class CustomImageViewAnimals extends RecyclingImageView {

	public CustomImageViewAnimals(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
