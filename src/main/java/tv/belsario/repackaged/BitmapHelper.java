package tv.belsario.repackaged;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;

import tv.belsario.utils.Logger;

/**
 * Helper for bitmap functions
 * 
 */
public class BitmapHelper {
	private static final String TAG = "BitmapHelper";

	/**
	 * Returns the largest power of two that keeps both sampled dimensions at or above the request.
	 * Example: a 2000x1000 image with 400x200 requested gives halves of 1000x500, so the value
	 * goes 1, 2, 4 and stops; 4 decodes to 500x250.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that already fits, or is smaller, is decoded at full size (1).
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Decode a resource with buffer in sample size
	 */
	public static Bitmap decodeSampledResource(Resources res, int resId,
			int reqWidth, int reqHeight) {
		Bitmap retVal = null;
		try {
			// Check cache
			String buffId = String.format(Locale.US, "%d-%d-%d", reqWidth, reqHeight, resId);
			retVal = ImageCache.getInstance().get(buffId);
			if (retVal != null){
				return retVal;
			}

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This bounds-only pass returns no bitmap; it only fills outWidth and outHeight for
			// the sample size.
			BitmapFactory.decodeResource(res, resId, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			retVal = BitmapFactory.decodeResource(res, resId, options);
			
			// Cache
			ImageCache.getInstance().put(buffId, retVal);
		} catch (OutOfMemoryError e) {
			Logger.e(TAG, e.getMessage());
			retVal = null;
		}
		return retVal;
	}

	/**
	 * No cache is used here. bytes must be non-null, and an OutOfMemoryError is not caught.
	 */
	public static Bitmap decodeSampledBytes(byte[] bytes, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
