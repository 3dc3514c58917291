/*
 * Shows playback progress for a video as a seek bar that has two sizes: collapsed, with the normal
 * SeekBar thumb, and expanded, with a floating thumb view that shows the time and follows the
 * progress. A drag expands the bar and starts a timer in hideHandler; when the timer fires,
 * setControlsVisible collapses the bar again. The player pushes its position through setPosition.
 * The end of a drag reports the chosen position through SeekCallback and stores a seek origin and
 * target, so that later setPosition calls cannot pull the bar back before playback reaches the
 * target. The tracking flag is set when a drag starts and is cleared only by resetTracking, so the
 * caller must call resetTracking after handling onSeek, or setPosition stops moving the bar.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.repackaged.UiUtils;
import tv.belsario.utils.StringUtils;

public class BelsarioVideoSeekBar extends RelativeLayout implements View.OnTouchListener {

    private static final String TAG = "BelsarioVideoSeekBar";
	//region Member Variables
    private final int idleState = 1;
    /**
     * setSeekBarHeight tells the two sizes apart only by comparing its argument with expandedSize,
     * so collapsedSize and expandedSize must hold different values.
     */
    private final int activeState = 2;
    private boolean tracking;
    private boolean expanded;
    private boolean clickable;
    private int collapsedSize = idleState;
    private int expandedSize = activeState;
    /**
     * seekTarget and seekOrigin are -1 when no seek is pending; onStopTrackingTouch sets them, and
     * setPosition clears them once playback has caught up.
     */
    private int seekTarget = -1;
    private int seekOrigin = -1;
    private int currentPosition;
    private int mode = MODE_VOD;
    //endregion

    //region Views and Interactions
    public SeekBar seekBar;
    private View seekBarBackground;
    private View progressLeader;
    private RelativeLayout seekBarContainer;
    private RelativeLayout thumbRoot;
    private TextView thumbTimer;
    private View thumbStem;
    private SeekCallback callback;
    private LayerDrawable thumb;
    private TextView endTime;
    /**
     * Message 1 schedules message 2 after a delay; message 2 collapses the controls.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each call to expand removes any pending message 2 and sends message 1, so the bar
            // collapses 5000 ms after the last expand.
            switch (msg.what) {
                case 1: {
                    hideHandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                }
                case 2:
                    setControlsVisible(true);
                    break;
            }
        }
    };
    //endregion

    //region Constructors
    public BelsarioVideoSeekBar(Context context) {
        super(context);
        initViews();
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }
    //endregion

    //region Helpers
    private void initViews() {

        View container = inflate(getContext(), R.layout.vzb_view_video_seekbar_classic, this);
        endTime = (TextView) container.findViewById(R.id.end_time);
        seekBar = (SeekBar) container.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBarBackground = container.findViewById(R.id.seekBar_background);
        this.seekBarBackground.setBackgroundColor(UiUtils.getThemeColor(getContext(), R.attr.vzb_player_seekBarRemainingColor));
        progressLeader = container.findViewById(R.id.progressLeader);
        seekBarContainer = (RelativeLayout) container.findViewById(R.id.seekBar_container);
        thumbRoot = (RelativeLayout) container.findViewById(R.id.lollipop_thumb_root);
        thumbTimer = (TextView) container.findViewById(R.id.lollipop_thumb_timer);
        thumbTimer.setVisibility(View.GONE);
        thumbStem = container.findViewById(R.id.lollipop_thumb_stem);
        thumbStem.setVisibility(View.GONE);
        // thumb must be loaded before tintElements, which tints its seekbar_thumb layer;
        // collapsing puts this same drawable back on the bar.
        thumb = (LayerDrawable) getResources().getDrawable(R.drawable.vzb_player_seekbar_thumb_round);
        tintElements();
        seekBar.setThumb(thumb);
        // With a max of 0, nothing is drawn until setPosition supplies a duration.
        seekBar.setMax(0);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        // The layout preview shows a half-filled bar (5 of 10); at run time the bar starts
        // collapsed and opaque.
        if (isInEditMode()) {
            seekBar.setMax(10);
            seekBar.setProgress(5);
        } else {
            setControlsVisible(false);
        }
    }

    private void tintElements() {
        int tintColor = UiUtils.getThemeColor(getContext(), R.attr.vzb_player_seekBarElapsedColor);

        //Tint default seek bar.
        LayerDrawable bar = (LayerDrawable) seekBar.getProgressDrawable();
        bar.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        //Tint thumb.
        Drawable content = thumb.findDrawableByLayerId(R.id.seekbar_thumb);
        content.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        //Tint elapsed.
        progressLeader.setBackgroundColor(tintColor);
    }

    /* VIEW INTERACTIONS */

    /**
     * Shows the seekbar and collapses it if it is expanded.
     *
     * @param visible true: the seekbar fades in with an animation; false: it is made opaque immediately
     */
    public void setControlsVisible(boolean visible) {

        // Passing true fades the bar in with animations and shrinks the thumb stem and timer away;
        // passing false sets the same alpha values at once, with no animation.
        if (visible) showControls();
        else {
            setAlpha(1.0f);
            seekBar.setAlpha(1.0f);
            // The background stays dimmed unless progress has reached a nonzero max, which is the
            // state where onProgressChanged paints it in the elapsed color.
            if (seekBar.getProgress() < seekBar.getMax() || seekBar.getProgress() == 0)
                seekBarBackground.setAlpha(0.45f);
        }

        if (expanded) {
            setSeekBarHeight(collapsedSize);

            // Restores the round thumb, which expand swapped for a transparent drawable while the
            // floating thumb view was shown.
            seekBar.setThumb(thumb);

            seekBar.requestLayout();
            expanded = false;
            setFocusableInTouchMode(false);
            setClickable(false);
            endTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            endTime.setTextColor(Color.parseColor("#BBFFFFFF"));
        }
    }

    private void showControls() {
        this.animate().alpha(1.0f);
        seekBar.animate().alpha(1.0f);
        if (seekBar.getProgress() < seekBar.getMax() || seekBar.getProgress() == 0)
            seekBarBackground.animate().alpha(0.45f);
        thumbStem.animate().alpha(0.0f).scaleY(0.0f).setStartDelay(0).setDuration(300);
        thumbTimer.animate().alpha(0.0f).scaleY(0.0f).scaleX(0.0f).setStartDelay(300);
    }

    /**
     * Resets the tracking boolean, which prevents the progress from being updated when dragging
     */
    public void resetTracking() {
        tracking = false;
    }

    /**
     * Updates the position, max, and progress of the seekbar.
     * This is also where the seek position is retained until the video has caught up
     *
     * @param progress the current playback position
     * @param max      the duration
     */
    public void setPosition(int progress, int max) {
        currentPosition = progress;

        // Positions of 0 or below are ignored, so neither the bar nor the label is reset by them.
        if (progress > 0) {
            if (!tracking) {

                if (seekTarget > -1) {
                    endTime.setText(formatTimeLabel(seekTarget, max));
                    // Forward seek, origin 60000 and target 120000: a reported 61000 returns early
                    // and the bar stays at the target; a reported 120000 clears the pending seek.
                    // For a backward seek, positions at or past the old origin are treated as
                    // stale. If target and origin are equal, neither test holds and the pending
                    // seek is cleared at once.
                    if ((seekTarget > seekOrigin && progress < seekTarget) || (seekOrigin > seekTarget && progress >= seekOrigin))
                        return;
                    seekTarget = seekOrigin = -1;
                }

                seekBar.setMax(max);
                seekBar.setProgress(progress);

                thumbTimer.setText(StringUtils.getDisplayTimeText(progress));
            }
            // The label still updates during a drag, but the bar does not, so the user's thumb
            // position is never overwritten.
            endTime.setText(formatTimeLabel(progress, max));
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /* ANIMATIONS AND TRANSFORMATIONS */

    private String formatTimeLabel(int progress, int max) {
        // For example, progress 90000 with max 600000 gives "-" followed by the display text for
        // 510000; a max of 0 or less shows the elapsed time instead.
        if (max > 0) {
            return "-" + StringUtils.getDisplayTimeText(max - progress);
        } else {
            return StringUtils.getDisplayTimeText(progress);
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Collapse the seekbar and fade it almost fully out.
     */
    public void fadeOut() {
        setControlsVisible(true);
        animate().alpha(0.1f);
    }

    /**
     * Expand the seekbar AND fade it in/start the hide handler.
     */
    public void expand() {
        endTime.setVisibility(View.VISIBLE);

        if (!expanded) {

            setSeekBarHeight(expandedSize);

            // Hides the built-in thumb while the floating thumb view in thumbRoot takes its place.
            seekBar.setThumb(getResources().getDrawable(android.R.color.transparent));

            seekBar.requestLayout();
            expanded = true;
            setFocusableInTouchMode(true);
            setClickable(true);
            endTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            endTime.setTextColor(Color.parseColor("#BB000000"));
        }
        revealThumb();
        hideHandler.removeMessages(2);
        // Restarts the collapse countdown: message 1 schedules message 2 after 5000 ms.
        hideHandler.sendEmptyMessage(1);
    }

    /**
     * Helper method for changing the background bar height
     *
     * @param state collapsedSize or expandedSize
     */
    private void setSeekBarHeight(int state) {
        // The height is given in sp and converted to pixels; with a scaled density of 2, 20
        // becomes 40 px and 12 becomes 24 px.
        int size = state == expandedSize ? 20 : 12;
        ViewGroup.LayoutParams params = seekBarContainer.getLayoutParams();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        seekBarContainer.requestLayout();
    }

    private void revealThumb() {
        animate().alpha(1.0f);
        seekBar.animate().alpha(1.0f);
        this.seekBarBackground.animate().alpha(1.0f);

        thumbTimer.setVisibility(View.VISIBLE);
        thumbTimer.animate().alpha(1.0f).scaleY(1.0f).scaleX(1.0f);

        thumbStem.setVisibility(View.VISIBLE);
        thumbStem.animate().alpha(1.0f).scaleY(1.0f).setStartDelay(400).setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Makes updates to both the seekbar and timer TextView as a group
     *
     * @param progress the new progress position
     */
    private void updateProgress(int progress) {
        seekBar.setProgress(progress);
        thumbTimer.setText(StringUtils.getDisplayTimeText(progress));
    }

    private void applyElapsedColor() {
        seekBarBackground.setBackgroundColor(UiUtils.getThemeColor(getContext(), R.attr.vzb_player_seekBarElapsedColor));
        seekBarBackground.setAlpha(1.0f);
        seekBarBackground.requestLayout();
    }

    //endregion


    //region Interfaces OnTouchListener, interface Callback
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While clickable is false, this layout intercepts every touch, so the inner SeekBar
        // cannot be dragged; live mode uses this.
        return !clickable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes touch events only in live mode.
        return mode == MODE_LIVE;
    }

    public void setMode(@Mode int mode) {
        this.mode = mode;

        switch (mode) {
            case MODE_VOD:
                endTime.setText("00:00");
                setClickable(true);
                break;
            case MODE_LIVE:
                endTime.setText("LIVE STREAM");
                // A live stream is shown as a full bar, 1 of 1, painted in the elapsed color, with
                // dragging blocked.
                seekBar.setMax(1);
                seekBar.setProgress(1);
                applyElapsedColor();
                setClickable(false);
                break;
        }
    }

    public void setCallback(SeekCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only the flag read by onInterceptTouchEvent is stored; the superclass's clickable state
        // is not changed.
        this.clickable = clickable;
    }

    public interface SeekCallback {
        void onSeek(int position);
    }
    //endregion

    //region Events
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            float slideRefWidth = getWidth();
            ViewGroup.LayoutParams thumbParams = thumbRoot.getLayoutParams();

            // A user drag on a collapsed bar expands it first, which also restarts the hide timer.
            if (fromUser && BelsarioVideoSeekBar.this.expanded == false)
                expand();

            if (BelsarioVideoSeekBar.this.tracking)
                updateProgress(progress);

            if (slideRefWidth > 0) {
                // Float division gives the fraction of the bar that is filled; if max is 0 the
                // result is NaN, and the int cast below turns it into an offset of 0.
                float slideRefPercent = (float) progress / seekBar.getMax();
                float thumbWidth = thumbParams.width > 0 ? thumbParams.width : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
                // The floating thumb moves across the width minus its own width, so it stays
                // inside the bar; for example, a 1000 px width, a 110 px thumb and progress 30 of
                // 60 give an offset of 445 px.
                int offset = (int) ((slideRefWidth - thumbWidth) * slideRefPercent);
                thumbRoot.setTranslationX(offset);
                thumbRoot.requestLayout();
            }

            // The background takes the elapsed color only when progress is at a nonzero max; any
            // other value gives the remaining color.
            if (progress == seekBar.getMax() && progress != 0) {
                applyElapsedColor();
            } else {
                seekBarBackground.setBackgroundColor(UiUtils.getThemeColor(getContext(), R.attr.vzb_player_seekBarRemainingColor));
                seekBarBackground.requestLayout();
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The playback position at release becomes the seek origin; setPosition uses it to
            // tell whether a reported position is stale.
            seekOrigin = currentPosition;
            seekTarget = seekBar.getProgress();

            // Keep the seek target short of the very end
            if (seekTarget == seekBar.getMax())
                seekTarget -= 5000;

            // A max of 0 makes the label show the origin as elapsed time until setPosition next
            // updates it.
            endTime.setText(formatTimeLabel(seekOrigin, 0));
            BelsarioVideoSeekBar.this.seekBar.setProgress(seekTarget);

            // callback is called with no null check, so setCallback must be called before the
            // first drag ends.
            callback.onSeek(seekTarget);
        }
    };
    //endregion

    //region Annotations
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    public static final int MODE_VOD = 0;
    public static final int MODE_LIVE = 1;
    //endregion
}
