/*
 * Applies a freshly loaded bitmap to a BodyPlayerLayout on the UI thread. It keeps the bitmap only
 * when its width-to-height ratio is within the layout's maxAllowedAspectRatio, and records the
 * drawable's intrinsic size for the layout's onMeasure. In both cases it then sets the overlay
 * dimmer color.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;

import androidx.constraintlayout.widget.ConstraintLayout;

import tv.belsario.utils.Logger;

class BitmapReadyRunnable implements Runnable {

  final ImageLoadCallback imageLoadCallback;
  final Bitmap bitmap;

  BitmapReadyRunnable(ImageLoadCallback imageLoadCallback, Bitmap bitmap) {
    this.imageLoadCallback = imageLoadCallback;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    // Multiplying by 1f forces float division. For example, 1920x1080 gives 1.78, which is above
    // the default limit of 1, so the default image stays; 800x800 gives 1.0 and is accepted. A
    // zero height yields Infinity or NaN, and both fail the test below.
    float bitmapAspectRatio = (bitmapWidth * 1f) / bitmapHeight;

    Logger.d("BodyPlayerLayout", "Bitmap loaded bitmap width = " + bitmapWidth + " bitmap height = " + bitmapHeight +
            " bitmap aspect ratio = " + bitmapAspectRatio +
            " max allowed aspect ratio = " + imageLoadCallback.layout.maxAllowedAspectRatio);
    if (bitmapAspectRatio <= imageLoadCallback.layout.maxAllowedAspectRatio) {
      imageLoadCallback.layout.imageView.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
      imageLoadCallback.layout.imageView.setImageBitmap(bitmap);
      // The tag records which url the image view is now showing.
      imageLoadCallback.layout.imageView.setTag(imageLoadCallback.url);
      // Save the image's intrinsic width & height information for later use in onMeasure.
      imageLoadCallback.layout.drawableIntrinsicWidth = imageLoadCallback.layout.imageView.getDrawable().getIntrinsicWidth();
      imageLoadCallback.layout.drawableIntrinsicHeight = imageLoadCallback.layout.imageView.getDrawable().getIntrinsicHeight();
      Logger.d("BodyPlayerLayout", "Image loaded " + "drawableIntrinsicWidth = " + imageLoadCallback.layout.drawableIntrinsicWidth + ", drawableIntrinsicHeight = " + imageLoadCallback.layout.drawableIntrinsicHeight);
    } else {
      Logger.d("BodyPlayerLayout", "Aspect ratio does not meet the criteria. Sticking to the default image.");
    }
    imageLoadCallback.layout.overlayContainer.setBackgroundColor(imageLoadCallback.layout.overlayDimmerColor);
  }
}
