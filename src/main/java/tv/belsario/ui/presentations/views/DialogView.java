/*
 * A dialog overlay with a dimmed background and a rounded content area that fades in and out. It
 * starts fully transparent. prepare, which setContentView also calls, fades it to full opacity
 * over 300 ms. Tapping the dimmer fades the whole view out, and only at the end of that fade is
 * the Listener from ListenableFrameLayout notified.
 */
package tv.belsario.ui.presentations.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;

import tv.belsario.R;

public class DialogView extends ListenableFrameLayout {

  /**
   * The field is package-private, so other classes in this package can reach the dimmer.
   */
  final DimmerLayer dimmerLayer;

  public DialogView(Context context) {
    this(context, null);
  }

  public DialogView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DialogView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, R.layout.vzb_view_dialog, this);
    dimmerLayer = findViewById(R.id.vzb_dialog_dimmer_layer);
    // A tap anywhere on the dimmer dismisses the dialog.
    dimmerLayer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // DimmerLayer caps alpha at its alphaMax, so 1 becomes that maximum.
    dimmerLayer.setAlpha(1);

    // Start fully transparent
    setAlpha(0);
    // The rounded clip is set up once. The outline then follows the content's size at each query.
    setupContentOutline();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private
  ///////////////////////////////////////////////////////////////////////////

  private void fadeOut(Animator.AnimatorListener animatorListener) {
    // Fades the whole dialog, dimmer included, to alpha 0 over 300 ms. Without a listener, nobody
    // is told when it ends.
    ViewPropertyAnimator animator = animate()
        .setDuration(300)
        .alpha(0);
    if (animatorListener != null) {
      animator.setListener(animatorListener);
    }
    animator.start();
  }

  private void fadeIn() {
    animate()
        .setDuration(300)
        .alpha(1)
        .start();
  }

  private void setupContentOutline() {
    View contentContainer = findViewById(R.id.vzb_dialog_content);
    contentContainer.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        // The radius is a fixed 25 px and is not scaled by density.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 25);
      }
    });
    contentContainer.setClipToOutline(true);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Actions
  ///////////////////////////////////////////////////////////////////////////

  private void dismiss() {
    // The view is only faded, not removed. Removing it is left to the listener.
    fadeOut(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // At the end of the dialog animation we notify the listener that this view is done.
        ListenableFrameLayout.Listener listener = getListener();
        // If no listener is set, the dialog simply stays transparent.
        if (listener != null) {
          listener.onTriggered();
        }
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
  }

  @Override public void prepare() {
    fadeIn();
  }

  @Override
  public void setContentView(int layoutResId) {
    ViewGroup contentContainer = findViewById(R.id.vzb_dialog_content_container);
    // The layout is inflated and attached inside the content container, then the dialog fades in.
    inflate(getContext(), layoutResId, contentContainer);

    // Fade the content in
    prepare();
  }
}
