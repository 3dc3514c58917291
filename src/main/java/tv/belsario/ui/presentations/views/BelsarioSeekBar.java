/*
 * Builds the progress drawable in code from two rounded rectangles. It stacks a full-width
 * background layer with a clipped progress layer, and tags them with the platform ids that the
 * seek bar looks up. setTrackStyle keeps the current progress value across the swap. The thumb is
 * left untouched.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The SDK's seek bar (video position and volume sliders), with a track that can be styled from
 * code: a background track and a progress track, each with its own height and colour.
 */
public class BelsarioSeekBar extends AppCompatSeekBar {

    public BelsarioSeekBar(Context context) {
        super(context);
    }

    public BelsarioSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelsarioSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the progress drawable: a rounded background track of backgroundHeight px in
     * backgroundColor, and over it the progress part, progressHeight px in progressColor.
     */
    public void setTrackStyle(int backgroundHeight, int backgroundColor, int progressHeight, int progressColor) {
        Drawable background = track(backgroundHeight, backgroundColor);
        // ClipDrawable shows only a left-to-right share of the track, in proportion to its level,
        // and that level follows the seek bar's progress.
        Drawable progress = new ClipDrawable(track(progressHeight, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, progress});
        // These ids tell the seek bar which layer is the background and which layer is clipped by
        // progress.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        // Saved before the swap so the bar can be set back to the same position.
        int progressValue = getProgress();
        setProgressDrawable(layers);
        // Re-applying the progress makes the new drawable show the current level.
        setProgress(0);
        setProgress(progressValue);
    }

    private static Drawable track(int height, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Half the height gives fully rounded ends: a height of 8 px gets a 4 px radius.
        shape.setCornerRadius(height / 2f);
        shape.setColor(color);
        // Width -1 gives no intrinsic width, so the shape stretches to the bar's width, while the
        // height sets its intrinsic thickness.
        shape.setSize(-1, height);
        return shape;
    }
}
