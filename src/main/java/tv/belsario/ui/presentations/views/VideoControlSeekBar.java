/*
 * Keeps a scrub bar and its position, duration and live labels in step with each
 * VideoStatusMessage, and reports the scrubbed-to position when the user lets go of the thumb.
 * onVideoStatus writes the labels and seek bar, but skips position updates while the user is
 * dragging. The SeekBar listener and onVideoStatus share the isSeekBarTracking flag for this.
 * Construction must inflate and look up the child views before readAttributes runs, because
 * setAlignment rebuilds the layout rules of those children by their ids.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import tv.belsario.R;
import tv.belsario.repackaged.CurrentVideoModel;
import tv.belsario.repackaged.VideoStatusListener;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.StringUtils;

/**
 * View that displays information about a media item and can be used
 * to scrub to a particular point in the playhead.
 * Implements {@link VideoStatusListener} to update the view states when
 * the status of the current media changes
 */
public class VideoControlSeekBar extends RelativeLayout implements VideoStatusListener {
    private static final String TAG = "VideoControlSeekBar";

    // Whether the seekbar is actively being scrubbed by the
    // user.
    private boolean isSeekBarTracking;
    /**
     * Recomputed on each status other than PAUSED_BY_AD. It is true if either the current video or
     * the message reports live or DVR.
     */
    private boolean isLive;
    private boolean isDvrSupported;

    // Listener that should be registered with to be
    // notified when the playhead position changes
    private VideoPositionChangeListener positionChangeListener;

    private BelsarioTextView positionLabel;
    private BelsarioTextView durationLabel;
    private BelsarioTextView liveStreamLabel;
    private BelsarioSeekBar seekBar;

    // Listener object to listen for interactions with the SeekBar
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // The position label follows the thumb only for user drags; programmatic setProgress calls
        // from onVideoStatus write the label themselves.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Change the position label to match the user position selected
                // by the user's scrubbing action

                positionLabel.setText(StringUtils.getDisplayTimeText(progress));
            }
        }

        // While this flag is set, onVideoStatus leaves the position label and progress alone, so
        // incoming updates do not pull the thumb away from the user's finger.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Update that the postion is being changed
            isSeekBarTracking = true;
        }

        // The flag is cleared before the listener is notified, so the next status update can again
        // move the thumb to the player's real position.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Update that the postion is done being changed and notify the postion change listener regarding this
            isSeekBarTracking = false;
            if (positionChangeListener != null) {
                // Progress is in the same units as the video position, because onVideoStatus sets
                // progress and max from getVideoPosition and getVideoDuration.
                positionChangeListener.onSeekRequested(seekBar.getProgress());
            }
        }
    };

    public interface VideoPositionChangeListener {
        /**
         * Currently only triggered when the seek bar is scrubbed
         * @param position the position to seek to
         */
        void onSeekRequested(long position);
    }

    public VideoControlSeekBar(Context context) {
        this(context, null);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs) {
        // Uses R.attr.vzb_videoControlSeekBarStyle as the default style attribute, so a theme can
        // style every instance.
        this(context, attrs, R.attr.vzb_videoControlSeekBarStyle);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context,attrs,defStyleAttr,0);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context,attrs,defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBVideoControlSeekBar, defStyleAttr,  defStyleRes);

        // Left alignment is used when the attribute is absent. Only vzb_textAlignment is read from
        // the styleable.
        int align= ALIGN_LEFT;

        int attributeCount = typedArray.getIndexCount();
        for (int i = 0; i < attributeCount; i++) {
            int index = typedArray.getIndex(i);

            if (R.styleable.VZBVideoControlSeekBar_vzb_textAlignment == index)
                align = typedArray.getInt(index, align);
        }

        // Must run after initViews has found the child views, because setAlignment dereferences
        // all four of them.
        setAlignment(align);

        typedArray.recycle();

    }

    /**
     * These values are compared against the integer read from vzb_textAlignment. Any other integer
     * matches no case in setAlignment, so every child then gets bare WRAP_CONTENT parameters with
     * no rules.
     */
    private static final int ALIGN_LEFT =0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;

    /**
     * Fresh LayoutParams replace whatever the inflated layout set, so only the rules added here
     * position the children.
     */
    private void setAlignment(int align){
        int posLabelId = positionLabel.getId();
        LayoutParams posLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int seekBarId = seekBar.getId();
        LayoutParams seekBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int liveLabelId = liveStreamLabel.getId();
        LayoutParams liveLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int durationLabelId = durationLabel.getId();
        LayoutParams durationLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        switch(align) {
            case ALIGN_CENTER:

                posLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                posLabelParams.addRule(RelativeLayout.ALIGN_LEFT, seekBarId);

                seekBarParams.addRule(RelativeLayout.BELOW, posLabelId);
                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Duration and live labels share the same spot. Only one is meant to be seen: live
                // mode clears the duration text, and non-live mode hides the live label.
                durationLabelParams.addRule(RelativeLayout.ALIGN_BASELINE, posLabelId);
                durationLabelParams.addRule(RelativeLayout.ALIGN_RIGHT, seekBarId);

                liveLabelParams.addRule(RelativeLayout.ALIGN_BASELINE, posLabelId);
                liveLabelParams.addRule(RelativeLayout.ALIGN_RIGHT, seekBarId);

                break;
            case ALIGN_RIGHT:
                // Right alignment puts the seek bar at the top and the position label beneath its
                // left edge.
                posLabelParams.addRule(RelativeLayout.BELOW, seekBarId);
                posLabelParams.addRule(RelativeLayout.ALIGN_LEFT, seekBarId);

                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                durationLabelParams.addRule(RelativeLayout.ALIGN_BASELINE, posLabelId);
                durationLabelParams.addRule(RelativeLayout.ALIGN_RIGHT, seekBarId);

                liveLabelParams.addRule(RelativeLayout.ALIGN_BASELINE, posLabelId);
                liveLabelParams.addRule(RelativeLayout.ALIGN_RIGHT, seekBarId);

                break;
            case ALIGN_LEFT:
                liveLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                liveLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Left alignment places the seek bar between the position and duration labels and
                // below the live label. The side labels stretch to the seek bar's top and bottom.
                seekBarParams.addRule(RelativeLayout.RIGHT_OF, posLabelId);
                seekBarParams.addRule(RelativeLayout.LEFT_OF, durationLabelId);
                seekBarParams.addRule(RelativeLayout.BELOW, liveLabelId);

                posLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                posLabelParams.addRule(RelativeLayout.ALIGN_TOP, seekBarId);
                posLabelParams.addRule(RelativeLayout.ALIGN_BOTTOM, seekBarId);

                durationLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                durationLabelParams.addRule(RelativeLayout.ALIGN_TOP, seekBarId);
                durationLabelParams.addRule(RelativeLayout.ALIGN_BOTTOM, seekBarId);
        }

        positionLabel.setLayoutParams(posLabelParams);
        seekBar.setLayoutParams(seekBarParams);
        durationLabel.setLayoutParams(durationLabelParams);
        liveStreamLabel.setLayoutParams(liveLabelParams);
    }

    @Override
    public void onVideoStatus(VideoStatusMessage videoStatusMessage) {
        if(videoStatusMessage == null)
            return;

        // During an ad the bar is disabled and the labels keep their last values. isLive and
        // isDvrSupported are not recomputed either.
        if ("PAUSED_BY_AD".equals(videoStatusMessage.getVideoStatus())) {
            seekBar.setEnabled(false);
            return;
        }

        isLive = (CurrentVideoModel.getInstance().getCurrentVideo() != null && CurrentVideoModel.getInstance().getCurrentVideo().isLive())
                || videoStatusMessage.isLive();

        isDvrSupported = (CurrentVideoModel.getInstance().getCurrentVideo() != null &&
        CurrentVideoModel.getInstance().getCurrentVideo().isDVRSupported())
                || videoStatusMessage.isDVRSupported();


        if (this.isLive) {

            // A live stream without DVR cannot seek. The position label shows LIVE, the bar is
            // limited to a maximum of 1 and it stays disabled until a later status enables it.
            if(!isDvrSupported){

                this.liveStreamLabel.setVisibility(INVISIBLE);
                this.positionLabel.setText("LIVE");
                this.durationLabel.setText("");
                this.seekBar.setProgress(1);
                this.seekBar.setMax(1);
                // Disable seek bar since seeking is not supported.
                this.seekBar.setEnabled(false);
                return;
            }

            liveStreamLabel.setText("LIVE");
            liveStreamLabel.setVisibility(VISIBLE);
            this.durationLabel.setText("");

            // The maximum follows the growing live window on every update, even while the user is
            // dragging; only the position waits until tracking ends.
            this.seekBar.setMax((int) videoStatusMessage.getVideoDuration());
            if (!this.isSeekBarTracking) {
                this.positionLabel.setText(StringUtils.getDisplayTimeText((int) videoStatusMessage.getVideoPosition()));
                this.seekBar.setProgress((int) videoStatusMessage.getVideoPosition());
           }


        } else {
            // For example, a non-live status with position 65000 and duration 120000, while not
            // tracking, sets the progress to 65000 and the max to 120000. Position and duration
            // are narrowed to int because SeekBar progress is an int.
            this.liveStreamLabel.setVisibility(INVISIBLE);
            this.durationLabel.setText(StringUtils.getDisplayTimeText((int) videoStatusMessage.getVideoDuration()));

            if (!this.isSeekBarTracking) {

                this.positionLabel.setText(StringUtils.getDisplayTimeText((int) videoStatusMessage.getVideoPosition()));
                this.seekBar.setProgress((int) videoStatusMessage.getVideoPosition());
                this.seekBar.setMax((int) videoStatusMessage.getVideoDuration());

            }
        }

        // Only the live-with-DVR and non-live paths reach here. The earlier returns leave the bar
        // disabled.
        this.seekBar.setEnabled(true);

    }



    public void initViews(Context context,AttributeSet attrs,int defStyleAttr, int defStyleRes){
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vzb_view_video_seekbar, this);

        positionLabel = (BelsarioTextView) findViewById(R.id.videoSeekBar_positionLabel);
        durationLabel = (BelsarioTextView) findViewById(R.id.videoSeekBar_durationLabel);
        liveStreamLabel = (BelsarioTextView) findViewById(R.id.videoSeekBar_liveStreamLabel);

        seekBar = (BelsarioSeekBar)findViewById(R.id.videoSeekBar_seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        // Placeholder text shown until the first status update arrives.
        positionLabel.setText("00:00");
        durationLabel.setText("00:00");


        // The layout editor gets a fixed track style so the bar is visible in the preview.
        if (isInEditMode()) {
            int grayOp12 = Color.parseColor("#0C000000");
            int lightPurple = Color.parseColor("#C048C6");

            seekBar.setTrackStyle(20, grayOp12, 20, lightPurple);

        }

        readAttributes(context, attrs, defStyleAttr,defStyleRes);

    }

    /**
     * Sets the position change listener to be notified when the video is scrubbed
     * @param listener The listener to register
     */
    public void setOnVideoPositionChangeListener(VideoPositionChangeListener listener) {
        // Holds a single listener that replaces any earlier one. Null is accepted, since
        // onStopTrackingTouch checks for it.
        this.positionChangeListener = listener;
    }
}
