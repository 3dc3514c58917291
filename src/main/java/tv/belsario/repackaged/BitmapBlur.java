/*
 * Blurs a bitmap cheaply by working on a copy shrunk to 40 percent of its size: a horizontal box
 * average, then a vertical one, and then a scale back up to the source dimensions. Both passes
 * share one pixel buffer sized to the small bitmap. Each pass writes its result into the bitmap
 * before the next pass reads it.
 */
package tv.belsario.repackaged;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Quick and dirty box blur for bitmaps.
 */
public class BitmapBlur {

	private static final float downscaleFactor = 0.4f;
	/**
	 * Rounded to an int before use, and Math.round(7.5f) gives 8, so each average spans up to 17
	 * pixels along one axis and fewer near the edges.
	 */
	private static final float blurRadius = 7.5f;

    /**
     * Scaled down input bitmap, whose length/height is scaleFactor times to
     * input bitmap's, then doBlur, then scale up to input bitmap's length/height
     * and return. Trying to reduce time spent in blurring.
     */
    public static Bitmap blurBitmap(Bitmap bitmap) {
    	if (bitmap == null || bitmap.isRecycled()) return null;

		try {
			// For a 1000 by 500 source this gives 400 by 200, so the blur loops visit 80000 pixels
			// instead of 500000.
			int width = Math.round(bitmap.getWidth() * downscaleFactor);
			int height = Math.round(bitmap.getHeight() * downscaleFactor);
			// A side that rounds below one, such as a 1-pixel-wide source where round(0.4) is 0,
			// returns an unblurred copy.
			if(width < 1 || height < 1) return bitmap.copy(bitmap.getConfig(), false);

			Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			// The copy is a mutable ARGB_8888 bitmap so that both passes can call setPixels on it.
			Bitmap outputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
			int radiusInt = Math.round(blurRadius);
			int[] pixels = new int[width * height];

			BitmapBlur.blurHorizontal(outputBitmap, radiusInt, pixels);
			BitmapBlur.blurVertical(outputBitmap, radiusInt, pixels);

			Bitmap bitmapReduced = Bitmap.createScaledBitmap(outputBitmap, bitmap.getWidth(), bitmap.getHeight(), true);

			// Only the intermediate bitmaps are freed; the caller's bitmap and the returned one
			// are left alone.
			if(inputBitmap != bitmap) inputBitmap.recycle();
			if(outputBitmap != bitmapReduced) outputBitmap.recycle();
			return bitmapReduced;

		}catch(Throwable e) {
			// Any failure, including running out of memory, yields null, the same result as a null
			// or recycled input.
			return null;
		}
    }

	private static void blurHorizontal(Bitmap img, int radius, int[] pix) {
		if (radius <= 0) {
			return;
		}
		int h = img.getHeight();
		int w = img.getWidth();
		img.getPixels(pix, 0, w, 0, 0, w, h);

		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int a = 0, r = 0, g = 0, b = 0;
				int nb = 0;
				for (int x = i-radius; x <= i+radius; x++) {
					if(x < 0 || x >= w) continue;
					int c = pix[(j*w)+x];
					a += Color.alpha(c);
					r += Color.red(c);
					g += Color.green(c);
					b += Color.blue(c);
					nb++;
				}
				if(nb>0) pix[i + (j*w)] = Color.argb(a/nb, r/nb, g/nb, b/nb);
			}
		}

		img.setPixels(pix, 0, w, 0, 0, w, h);
	}

	private static void blurVertical(Bitmap img, int radius, int[] pix) {
		if (radius <= 0) {
			return;
		}
		int h = img.getHeight();
		int w = img.getWidth();
		img.getPixels(pix, 0, w, 0, 0, w, h);

		for (int j = 0; j < w; j++) {
			for (int i = 0; i < h; i++) {
				int a = 0, r = 0, g = 0, b = 0;
				int nb = 0;
				for (int y = i-radius; y <= i+radius; y++) {
					if(y < 0 || y >= h) continue;

					int c = pix[(y*w)+j];
					a += Color.alpha(c);
					r += Color.red(c);
					g += Color.green(c);
					b += Color.blue(c);
					nb++;
				}
				if(nb>0) pix[(i*w)+j] = Color.argb(a/nb, r/nb, g/nb, b/nb);
			}
		}

		img.setPixels(pix, 0, w, 0, 0, w, h);
	}
}
