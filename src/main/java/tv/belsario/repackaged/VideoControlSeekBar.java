/*
 * Shows a seek bar with a time label that follows the thumb, fed by video status updates and
 * reporting user seeks to a listener. onVideoStatus sets the progress, maximum, label text and
 * enabled state. onProgressChanged works out where the label should sit and stores it in labelX.
 * onMeasure and onLayout then size and place the two children by hand, with the label at labelX
 * above the bar. The touching flag, set during a drag, stops status updates from moving the bar,
 * and the final position reaches the listener only when the drag ends.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioSeekBar;
import tv.belsario.ui.presentations.views.BelsarioTextView;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public class VideoControlSeekBar extends ConstraintLayout implements VideoStatusListener {

    private static final String TAG = "VideoControlSeekBarV3";

    /**
     * Left edge of the label in this view's coordinates; written by onProgressChanged, read only
     * by onLayout, and 0 until the first progress change.
     */
    private float labelX;

    private BelsarioTextView positionLabel;

    private BelsarioSeekBar seekBar;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    private boolean touching;

    /**
     * May stay null, in which case the end of a drag is not reported.
     */
    private VideoPositionChangeListener positionListener;

    //region Lifecycle

    public VideoControlSeekBar(Context context) {

        // The one- and two-argument constructors chain to the three-argument one with null
        // attributes and a zero default style.
        this(context, null);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // init receives defStyleRes 0 on this path, though its body reads none of its style
        // arguments.
        init(context, attrs, defStyle, 0);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

        super(context, attrs, defStyle, defStyleRes);

        init(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Inflates the layout into this view and binds the label and bar by id. seekBarListener is
     * already set at this point, because field initializers run right after the super constructor
     * call and before init.
     */
    public void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

        LayoutInflater.from(context).inflate(R.layout.vzb_view_video_seekbar_v3, this);

        positionLabel = findViewById(R.id.videoSeekBar_positionLabel_v3);

        seekBar = findViewById(R.id.videoSeekBar_seekBar_v3);

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Shows 00:00 until a status update or a drag sets a time.
        positionLabel.setText("00:00");
    }

    //endregion

    //region UI Events

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // This listener only stores labelX; the label moves to it when onLayout next runs.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // A max of 0 or less is treated as 1, so the ratio below stays finite instead of
            // becoming NaN or infinite.
            int max = seekBar.getMax() > 0 ? seekBar.getMax() : 1;

            float progressRatio = seekBar.getProgress() * 1.0f / max;

            float thumbOffset = seekBar.getThumbOffset();

            // The line the thumb travels along is the bar's width minus one thumb offset at each
            // end.
            int seekbarLineWidth = seekBar.getMeasuredWidth() - (int) (thumbOffset * 2);

            int thumbPositionRelativeToLine = (int) (progressRatio * seekbarLineWidth);

            float positionLabelHalfWidth = positionLabel.getMeasuredWidth() * 1.0f / 2;

            float seekBarOffsetOnScreen = seekBar.getX();

            // Example: bar at x 16, width 400, thumb offset 20, max 100, progress 50 and label
            // width 60 give a line of 360, a thumb at 180, and labelX = 16 + 20 + 180 - 30 = 186,
            // which centres the label over the thumb.
            labelX = seekBarOffsetOnScreen + thumbOffset + thumbPositionRelativeToLine - positionLabelHalfWidth;

            // Keeps the label from starting left of the bar.
            labelX = Math.max(labelX, seekBarOffsetOnScreen);

            float rightLimitOnScreen = seekBarOffsetOnScreen + seekBar.getMeasuredWidth();

            // Keeps the label's right edge within the bar: at progress 100 in the example, labelX
            // would be 366 with a right edge at 426, past 416, so labelX becomes 356.
            if (labelX + positionLabel.getMeasuredWidth() > rightLimitOnScreen) {
                labelX = rightLimitOnScreen - positionLabel.getMeasuredWidth();
            }

            Logger.d(TAG,
                    "onProgressChanged position = " + progress
                            + "\nseekbarMax = " + max
                            + "\nprogressRatio = " + progressRatio
                            + "\nseekbarLineWidth = " + seekbarLineWidth
                            + "\nthumbPositionRelativeToLine = " + thumbPositionRelativeToLine
                            + "\nthumbOffset = " + thumbOffset
                            + "\npositionLabelHalfWidth = " + positionLabelHalfWidth
                            + "\npositionLabelX = " + labelX
            );

            // Only drags change the text here; progress set from code gets its text in
            // onVideoStatus.
            if (fromUser) {

                positionLabel.setText(StringUtils.getDisplayTimeText(progress));
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // While this is true, onVideoStatus leaves the label, progress and max alone, so
            // status updates do not fight the drag.
            touching = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            touching = false;

            // Reports once per drag, on release, with the int progress widened to the listener's
            // long.
            if (positionListener != null) {

                positionListener.onPositionChanged(seekBar.getProgress());
            }
        }
    };

    //endregion

    //region VideoStatusListener methods

    @Override
    public void onVideoStatus(VideoStatusMessage status) {

        // A null status changes nothing, not even the enabled state.
        if(status == null) {
            return;
        }

        // An ad pause only disables the bar and returns, leaving the label, progress and max as
        // they were.
        if (PlaybackState.PAUSED_BY_AD.name().equals(status.getVideoStatus())) {

            seekBar.setEnabled(false);

            return;
        } else if ((CurrentVideoModel.getInstance().getCurrentVideo() != null && CurrentVideoModel.getInstance().getCurrentVideo().isLive()) || status.isLive()) {

            // Live comes from either the model's current video or the status; the bar is pinned
            // full at 1 of 1 and stays disabled.
            positionLabel.setText("LIVE");
            seekBar.setMax(1);
            seekBar.setProgress(1);
            seekBar.setEnabled(false);

            return;
        } else if (!touching) {

            // Position and duration are cast to int before use, and the label shows the same value
            // that goes into progress.
            positionLabel.setText(StringUtils.getDisplayTimeText((int) status.getVideoPosition()));
            positionLabel.setVisibility(VISIBLE);
            seekBar.setProgress((int) status.getVideoPosition());
            seekBar.setMax((int) status.getVideoDuration());
        }

        // Reached after a normal update and also during a drag, when nothing else changed, so the
        // bar is re-enabled after an earlier ad or live state.
        seekBar.setEnabled(true);
    }

    //endregion

    //region Layout

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // ConstraintLayout lays out first; both children are then placed again by hand, and these
        // bounds replace its placement.
        super.onLayout(changed, left, top, right, bottom);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(TAG,
                "onLayout()"
                        + " measuredWidth = " + measuredWidth
                        + "\nmeasuredHeight = " + measuredHeight
                        + "\npaddingLeft = " + paddingLeft
                        + "\npaddingTop = " + paddingTop
                        + "\npaddingRight = " + paddingRight
                        + "\npaddingBottom = " + paddingBottom
                        + "\nusableWidth = " + (measuredWidth - paddingLeft - paddingRight)
                        + "\nusableHeight = " + (measuredHeight - paddingTop - paddingBottom)
        );

        // Position the text

        int positionLabelLeft = (int) labelX;
        int positionLabelWidth = positionLabel.getMeasuredWidth();
        int positionLabelRight = positionLabelLeft + positionLabelWidth;
        int positionLabelHeight = positionLabel.getMeasuredHeight();
        // The label sits at the top padding, with its left edge at labelX truncated to an int.
        int positionLabelTop = paddingTop;
        int positionLabelBottom = positionLabelTop + positionLabelHeight;

        positionLabel.layout(
                positionLabelLeft,
                positionLabelTop,
                positionLabelRight,
                positionLabelBottom);

        Logger.v(TAG,
                "onLayout()"
                        + " positionLabelWidth = " + positionLabelWidth
                        + "\npositionLabelHeight = " + positionLabelHeight
                        + "\npositionLabelLeft = " + positionLabelLeft
                        + "\npositionLabelTop = " + positionLabelTop
                        + "\npositionLabelRight = " + positionLabelRight
                        + "\npositionLabelBottom = " + positionLabelBottom
        );

        // The bar starts at the left padding, directly under the label; getX returns left plus
        // translation, so this left edge is what onProgressChanged reads as seekBarOffsetOnScreen.
        int seekbarLeft = paddingLeft;
        int seekbarWidth = seekBar.getMeasuredWidth();
        int seekbarRight = seekbarLeft + seekbarWidth;
        int seekbarTop = positionLabelBottom;
        int seekbarHeight = seekBar.getMeasuredHeight();
        int seekbarBottom = seekbarTop + seekbarHeight;

        seekBar.layout(
                seekbarLeft,
                seekbarTop,
                seekbarRight,
                seekbarBottom);

        Logger.v(TAG,
                "onLayout()"
                        + " seekbarWidth = " + seekbarWidth
                        + "\nseekbarHeight = " + seekbarHeight
                        + "\nseekbarLeft = " + seekbarLeft
                        + "\nseekbarTop = " + seekbarTop
                        + "\nseekbarRight = " + seekbarRight
                        + "\nseekbarBottom = " + seekbarBottom
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // ConstraintLayout measures the children first, and their measured sizes are reused below
        // as exact sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width offered by the parent becomes the final width whatever the spec mode.
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(TAG,
                "onMeasure()"
                        + " measuredWidth = " + measuredWidth
                        + "\nmeasuredHeight = " + measuredHeight
                        + "\npaddingLeft = " + paddingLeft
                        + "\npaddingTop = " + paddingTop
                        + "\npaddingRight = " + paddingRight
                        + "\npaddingBottom = " + paddingBottom
                        + "\nusableWidth = " + (measuredWidth - paddingLeft - paddingRight)
                        + "\nusableHeight = " + (measuredHeight - paddingTop - paddingBottom)
                        + "\nwidthGivenByParent = " + totalWidth
        );

        // Seek bar

        int seekbarWidth = totalWidth - paddingLeft - paddingRight;

        // The bar is forced to the full width inside the padding and keeps the height that
        // super.onMeasure gave it.
        int seekbarWidthSpec =
                MeasureSpec.makeMeasureSpec(
                        seekbarWidth,
                        MeasureSpec.EXACTLY
                );

        int seekbarHeight = seekBar.getMeasuredHeight();

        int seekbarHeightSpec =
                MeasureSpec.makeMeasureSpec(seekbarHeight, MeasureSpec.EXACTLY);

        seekBar.measure(
                seekbarWidthSpec,
                seekbarHeightSpec);

        Logger.v(TAG,
                "onMeasure()"
                        + " seekbarWidth = " + seekbarWidth
                        + "\nseekbarHeight = " + seekbarHeight
        );

        // Position label

        int positionLabelWidth = positionLabel.getMeasuredWidth();

        // The label is measured again at exactly the size super.onMeasure gave it.
        int positionLabelWidthSpec =
                MeasureSpec.makeMeasureSpec(
                        positionLabelWidth,
                        MeasureSpec.EXACTLY
                );

        int positionLabelHeight = positionLabel.getMeasuredHeight();

        int positionLabelHeightSpec =
                MeasureSpec.makeMeasureSpec(
                        positionLabelHeight,
                        MeasureSpec.EXACTLY
                );

        positionLabel.measure(
                positionLabelWidthSpec,
                positionLabelHeightSpec);

        Logger.v(TAG,
                "onMeasure()"
                        + " positionLabelWidth = " + positionLabelWidth
                        + "\npositionLabelHeight = " + positionLabelHeight
        );

        // Total

        int totalHeight = positionLabelHeight + positionLabelHeight + seekbarHeight + paddingTop + paddingBottom;

        // The height counts the label height twice, plus the bar and the vertical padding: label
        // 30, bar 40 and padding 8 and 8 give 30 + 30 + 40 + 16 = 116, while onLayout places one
        // label above the bar.
        setMeasuredDimension(
                totalWidth,
                totalHeight
        );

        Logger.v(TAG,
                "onMeasure()"
                        + " totalWidth = " + totalWidth
                        + "\ntotalHeight = " + totalHeight
        );
    }
    //endregion

    //region Event Listeners

    public interface VideoPositionChangeListener {

        /**
         * Receives the bar's progress when a drag ends, in the same units onVideoStatus puts into
         * the bar.
         */
        void onPositionChanged(long videoPosition);
    }

    public void setOnVideoPositionChangeListener(VideoPositionChangeListener positionListener) {

        // Replaces any earlier listener; passing null stops the reports.
        this.positionListener = positionListener;
    }

    //endregion

}
