// Stands in for the outside com.medio.myutilities library: decodes a bitmap resource sampled down
// to about the requested size.
package com.medio.myutilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoaderFromResource {
	/**
	 * The sample size is the largest power of 2 that keeps both sides at or above the request.
	 * Returns null when the resource cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context context, Resources res, int resId,
			int reqWidth, int reqHeight, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0
				&& options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight)
			options.inSampleSize *= 2;

		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
