/*
 * Receives the result of an image load for a BodyPlayerLayout and hands a successful bitmap, along
 * with its url, to the UI thread.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class ImageLoadCallback implements ICommandCallback<Bitmap> {

  final BodyPlayerLayout layout;
  final String url;

  ImageLoadCallback(BodyPlayerLayout bodyPlayerLayout, String url) {
    layout = bodyPlayerLayout;
    this.url = url;
  }

  @Override
  public void onSuccess(Bitmap bitmap) {
    // View.post queues the bitmap work on the layout's UI thread; a failure is only logged, which
    // leaves the default image in place.
    layout.post(new BitmapReadyRunnable(this, bitmap));
  }

  @Override
  public void onFailure(BelsarioError error) {
    Logger.w("BodyPlayerLayout", "image load failed");
  }

}
