/*
 * A RecyclingImageView that layouts can name, with only the inflation constructor.
 */
package com.ixterio.memoryanimals;

import android.content.Context;
import android.util.AttributeSet;

public class CustomImageView extends RecyclingImageView {

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
