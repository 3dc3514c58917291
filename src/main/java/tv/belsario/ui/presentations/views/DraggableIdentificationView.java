/*
 * A frame that inflates a layout holding a BlurLayer and clips everything it draws to a rounded
 * rectangle with a 20 px radius. onSizeChanged rebuilds the clip path from the new size, and
 * dispatchDraw applies that path around the drawing of the children. refreshBlur asks the blur
 * layer to capture its source again.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.belsario.R;

/**
 * A frame holding a blur layer whose content is clipped to a rounded rectangle.
 */
public class DraggableIdentificationView extends FrameLayout {

  private BlurLayer blurLayer;

  /**
   * The path stays empty until the first size change, and clipping to an empty path draws nothing.
   */
  private Path clipPath = new Path();
  private RectF bounds = new RectF();
  /**
   * The radius is in pixels and is not scaled by density.
   */
  private int cornerRadius = 20;

  public DraggableIdentificationView(Context context) {
    this(context, null);
  }

  public DraggableIdentificationView(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.vzb_draggableIdentificationViewStyle);
  }

  public DraggableIdentificationView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    inflate(context, R.layout.vzb_view_draggable_identification, this);
    
    blurLayer = findViewById(R.id.vzb_draggable_indicator_blur_layer);
  }

  public void refreshBlur() {
    blurLayer.enableSourceCapture();
  }

  /**
   * Saving and restoring around the clip limits it to the children. Without the restore, it would
   * carry over to later drawing on this canvas.
   */
  @Override protected void dispatchDraw(Canvas canvas) {
    final int save = canvas.save();
    canvas.clipPath(clipPath);
    super.dispatchDraw(canvas);
    canvas.restoreToCount(save);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Resetting the path drops the old rectangle, so a resize doesn't add a second one.
    clipPath.reset();
    bounds.set(0, 0, w, h);

    clipPath.addRoundRect(
        bounds,
        cornerRadius,
        cornerRadius,
        Path.Direction.CW);
    clipPath.close();
  }
}
