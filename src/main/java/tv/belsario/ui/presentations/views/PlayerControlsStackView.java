/*
 * Builds three children in order: device info, playback buttons, seek bar. The class only wires
 * them up: listener setters pass straight to the matching child. updateVideoStatus hands the same
 * status message to the buttons first and then to the seek bar. The children are created once in
 * initViews, which every constructor reaches.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Vertical stack of the player card controls: the device info row, the playback buttons and the
 * video seek bar. Video status updates are passed on to the buttons and the seek bar.
 */
public class PlayerControlsStackView extends LinearLayout {

    /**
     * Set once in initViews and never replaced, so the delegating setters can rely on them being
     * non-null.
     */
    private DeviceInfoView deviceInfoView;
    private PlayerControlsView playerControlsView;
    private VideoControlSeekBar videoControlSeekBar;

    public PlayerControlsStackView(Context context) {
        this(context, null);
    }

    public PlayerControlsStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlsStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);

        deviceInfoView = new DeviceInfoView(context);
        addView(deviceInfoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        playerControlsView = new PlayerControlsView(context);
        addView(playerControlsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        videoControlSeekBar = new VideoControlSeekBar(context);
        addView(videoControlSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null device leaves the device info row as it is.
     */
    public void setDevice(ScreenDevice device) {
        // Passes the device on only when it is non-null.
        if (device != null) {
            deviceInfoView.setDevice(device);
        }
    }

    public void setOnDeviceInfoClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener on the device info row.
        deviceInfoView.setOnClickListener(listener);
    }

    public void setOnVideoControlButtonClickListener(PlayerControlsView.VideoControlButtonListener listener) {
        // The listener is stored by PlayerControlsView, not here.
        playerControlsView.setOnVideoControlButtonClickListener(listener);
    }

    public void setOnVideoPositionChangeListener(VideoControlSeekBar.VideoPositionChangeListener listener) {
        // The listener is stored by VideoControlSeekBar, not here.
        videoControlSeekBar.setOnVideoPositionChangeListener(listener);
    }

    /**
     * Both children get the same message object; no copy is made and nothing is filtered.
     */
    public void updateVideoStatus(VideoStatusMessage videoStatusMessage) {
        // The buttons are updated before the seek bar.
        playerControlsView.onVideoStatus(videoStatusMessage);
        videoControlSeekBar.onVideoStatus(videoStatusMessage);
    }
}
