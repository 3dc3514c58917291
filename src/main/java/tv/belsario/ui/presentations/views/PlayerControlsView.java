package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.repackaged.CurrentVideoModel;
import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.repackaged.DeviceController;
import tv.belsario.repackaged.DeviceType;
import tv.belsario.repackaged.InstanceHolder;
import tv.belsario.repackaged.VideoInfo;
import tv.belsario.repackaged.VideoStatusListener;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * View that display basic transport controls for the current media
 *
 * Implements {@link VideoStatusListener} to update the view states
 * when the status of the current media changes
 */
public class PlayerControlsView extends FrameLayout implements VideoStatusListener
{
    private static final String TAG = "PlayerControlsView";

    /*
    time interval for each seek forward/seek rewind on the player control seek buttons
     */
    private static final long SKIP_INTERVAL_MS = 30000;

    /*
    Default time interval for each seek forward/seek rewind on the player control seek buttons
     */
    private final static long DEFAULT_SKIP_INTERVAL_MS = 30000;

    /*
    Whether to disable the Play/Pause button in the control view for live streams.
    By default, the button will be enabled for live streams; it can be disabled
    through the vzb_disablePlayPauseButtonForLive attribute.
     */
    private boolean disablePlayPauseForLive;

    /*
    Listener that other views should register with to receive updates when
    a user interacts with the player controls.
     */
    private VideoControlButtonListener videoControlListener;

    /*
    Whether closed captions are currently enabled
    Note: this will be managed by this view itself. The user can toggle the closed captions on and off by clicking
    the closed captions button in the player controls
     */
    private boolean closedCaptionsEnabled;

    /*
    Resource id for the R.array containing the Resource id for the custom/
    default button types in the video control view
    It is a Integer Resource reference that represents the resource id for R.array type.
    This array contains the Integer Resource references of the buttons in the view,
    from left to right. Recognized entries are:
    R.id.vzb_player_control_button_empty,
    R.id.vzb_player_control_button_rewind_30_seconds,
    R.id.vzb_player_control_button_forward_30_seconds,
    R.id.vzb_player_control_button_stop,
    R.id.vzb_player_control_button_audio_track_selection,
    R.id.vzb_player_control_button_closed_captions

    The default R.array id is:
    R.array.belsario_player_control_buttons_default

    Set this by giving it a Integer Resource reference:
    R.styleable.VZBPlayerControlsView_vzb_playerControlButtons
     */
    private int defaultButtonsResId;

    /*
    Resource id for the R.array containing the Resource id for the button types in the video control view
    It is a Integer Resource reference that represents the resource id for R.array type.
    when closed captions are supported and audio tracks are not supported

    It contains the Integer Resource references of the buttons in the view,
    from left to right. Recognized entries are:
    R.id.vzb_player_control_button_empty,
    R.id.vzb_player_control_button_rewind_30_seconds,
    R.id.vzb_player_control_button_forward_30_seconds,
    R.id.vzb_player_control_button_stop,
    R.id.vzb_player_control_button_audio_track_selection,
    R.id.vzb_player_control_button_closed_captions

    When not set, R.array.belsario_player_control_buttons_default is used.

    Set this by giving it a Integer Resource reference: R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsCCSupported

     */
    private int ccSupportedButtonsResId;

    /*
    Resource id for the R.array containing the Resource id for the button types in the video control view
    It is a Integer Resource reference that represents the resource id for R.array type.
    when audio tracks are supported and closed captions are not supported.

    This array contains the Integer Resource references of the buttons in the view,
    from left to right. Recognized entries are:
    R.id.vzb_player_control_button_empty,
    R.id.vzb_player_control_button_rewind_30_seconds,
    R.id.vzb_player_control_button_forward_30_seconds,
    R.id.vzb_player_control_button_stop,
    R.id.vzb_player_control_button_audio_track_selection,
    R.id.vzb_player_control_button_closed_captions

    When not set, R.array.belsario_player_control_buttons_default is used.

    Set this by giving it a Integer Resource reference: R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsAudioSupported

     */
    private int audioSupportedButtonsResId;

    /*
    Resource id for the R.array containing the Resource id for the button types in the video control view
    It is a Integer Resource reference that represents the resource id for R.array type.
    when closed captions and audio tracks are both supported.

    This array contains the Integer Resource references of the buttons in the view,
    from left to right. Recognized entries are:
    R.id.vzb_player_control_button_empty,
    R.id.vzb_player_control_button_rewind_30_seconds,
    R.id.vzb_player_control_button_forward_30_seconds,
    R.id.vzb_player_control_button_stop,
    R.id.vzb_player_control_button_audio_track_selection,
    R.id.vzb_player_control_button_closed_captions

    When not set, R.array.belsario_player_control_buttons_default is used.

    Set this by giving it a Integer Resource reference: R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsCCAndAudioSupported

     */
    private int ccAndAudioSupportedButtonsResId;

    /*
    Used to cache lookup of the current button arrary.
     */
    private int currentButtonsResId;

    /*
    Image button Views that get populated in the view.
    These get selected from the current button array.
     */
    private BelsarioImageButton button1;
    private BelsarioImageButton button2;
    private BelsarioImageButton playPauseButton;
    private BelsarioImageButton button3;
    private BelsarioImageButton button4;

    /*
    Drawables for custom button image sources
     */
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable stopDrawable;
    private Drawable rewindDrawable;
    private Drawable forwardDrawable;
    private Drawable closedCaptionsDrawable;
    private Drawable audioDrawable;

    // Map to hold on to all the buttons that can be enabled/disabled
    // Also used to set the accessibility descriptions of the buttons
    private HashMap<Integer, BelsarioImageButton> buttonsById = new HashMap<>();

    /*
    The most recently set VideoStatusMessage for the current video.
     */
    private volatile VideoStatusMessage videoStatusMessage = new VideoStatusMessage();

    /*
    Click listeners for all buttons are defined here because
    1. the same instance could be used in multiple places.
    2. the code won't be as readable if we put the listeners where they are being applied
     */
    private OnClickListener rewindClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // No seek is computed when no listener is registered.
            if (videoControlListener != null) {
                // Clamp to zero: near the beginning of the stream the video position
                // may be smaller than the skip interval, which would give a negative position
                long seekPos = Math.max(0, videoStatusMessage.getVideoPosition() - SKIP_INTERVAL_MS);
                // Worked example: a position of 12000 ms gives max(0, -18000) = 0, and a position
                // of 95000 ms gives 65000.
                videoControlListener.onSeek(seekPos);
            }
        }
    };

    private OnClickListener forwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoControlListener != null) {
                // This prevents seek position from being greater than the video duration.
                long seekPos = Math.min(videoStatusMessage.getVideoPosition() + SKIP_INTERVAL_MS, videoStatusMessage.getVideoDuration());
                // Worked example: a position of 100000 ms with a duration of 110000 ms seeks to
                // 110000 rather than 130000.
                videoControlListener.onSeek(seekPos);
            }
        }
    };

    private OnClickListener pauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoControlListener != null) {
                videoControlListener.onPause();
            }
            // The icon flips to play immediately, whether or not a listener is registered. The
            // next onVideoStatus call sets it again from the reported status.
            setPlaying(false);
        }
    };

    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoControlListener != null) {
                videoControlListener.onPlay();
            }
            // The icon flips to pause immediately, whether or not a listener is registered. The
            // next onVideoStatus call sets it again from the reported status.
            setPlaying(true);
        }
    };

    private OnClickListener stopClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoControlListener != null) {
                videoControlListener.onStop();
            }
        }
    };

    private OnClickListener closedCaptionsClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // This toggles first, so the listener below receives the new state and not the old
            // one.
            setClosedCaptions(!closedCaptionsEnabled);

            if (videoControlListener != null) {
                videoControlListener.onClosedCaptionsToggled(closedCaptionsEnabled);
            }
        }
    };

    private OnClickListener audioTrackClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoControlListener != null) {
                videoControlListener.onAudioTrackSelected();
            }
        }
    };

    /**
     * Interface that other views should implement to receive updates
     * when a user interacts with the player controls
     */
    public interface VideoControlButtonListener {
        /**
         * Called when the user clicks play
         */
        void onPlay();

        /**
         * Called when the user clicks pause
         */
        void onPause();

        /**
         * Called when the user clicks stop
         */
        void onStop();

        /**
         * Called when the user clicks the fast forward or rewind buttons
         * @param position the position of the video to seek to
         */
        void onSeek(long position);

        /**
         * Called when the user enables or disables CC via the player controls
         * @param enabled true/false indicating if the user enabled or disabled CC via the player controls
         */
        void onClosedCaptionsToggled(boolean enabled);

        /**
         * Called when the user clicks the audio tracks button
         */
        void onAudioTrackSelected();

    }

    public PlayerControlsView(Context context) {
        this(context, null);
    }

    /**
     * When inflated from XML, styles default to the theme's vzb_playerControlsViewStyle attribute.
     */
    public PlayerControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_playerControlsViewStyle);
    }

    /**
     * No default style resource is passed, so values come from the XML attributes, then from the
     * theme attribute.
     */
    public PlayerControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context,attrs,defStyleAttr,0);
    }

    /*
    Disables the seek buttons and, if configured, the play/pause button for a live stream
     */
    private void updatePlayPauseVisibility() {
        // setSeekButtonsEnabled also deactivates play/pause, so the next line must come after it
        // to restore that button for live streams unless vzb_disablePlayPauseButtonForLive is set.
        setSeekButtonsEnabled(false);

        playPauseButton.setActive(!disablePlayPauseForLive, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // getIndexCount below covers only attributes that have a value, so unset ones keep the
        // values assigned before the loop.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBPlayerControlsView,defStyleAttr,defStyleRes);

        // -1 marks an array that was not configured. resolveButtonArrayResId maps it to the SDK
        // default array.
        defaultButtonsResId = -1;
        ccSupportedButtonsResId = -1;
        audioSupportedButtonsResId = -1;
        ccAndAudioSupportedButtonsResId = -1;

        int attributeCount = typedArray.getIndexCount();
        for (int i = 0; i < attributeCount; i++) {
            int index = typedArray.getIndex(i);

            if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtons == index)
                defaultButtonsResId = typedArray.getResourceId(index, -1);
            else if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsCCSupported == index)
                ccSupportedButtonsResId = typedArray.getResourceId(index, -1);

            else if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsAudioSupported == index)
                audioSupportedButtonsResId = typedArray.getResourceId(index, -1);

            else if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsCCAndAudioSupported == index)
                ccAndAudioSupportedButtonsResId = typedArray.getResourceId(index, -1);

            else if (R.styleable.VZBPlayerControlsView_vzb_playButtonDrawable == index)
                playDrawable = typedArray.getDrawable(index);

            else if (R.styleable.VZBPlayerControlsView_vzb_pauseButtonDrawable == index)
                pauseDrawable = typedArray.getDrawable(index);

            else if (R.styleable.VZBPlayerControlsView_vzb_stopButtonDrawable == index)
                stopDrawable = typedArray.getDrawable(index);

            else if (R.styleable.VZBPlayerControlsView_vzb_rewindButtonDrawable == index)
                rewindDrawable = typedArray.getDrawable(index);

            else if (R.styleable.VZBPlayerControlsView_vzb_fastForwardButtonDrawable == index)
                forwardDrawable = typedArray.getDrawable(index);

            else if (R.styleable.VZBPlayerControlsView_vzb_closedCaptionsButtonDrawable == index)
                closedCaptionsDrawable = typedArray.getDrawable(index);

            else if (R.styleable.VZBPlayerControlsView_vzb_audioButtonDrawable == index)
                audioDrawable = typedArray.getDrawable(index);

            else if (R.styleable.VZBPlayerControlsView_vzb_disablePlayPauseButtonForLive == index) {
                disablePlayPauseForLive = typedArray.getBoolean(index,false);
            }
        }

        typedArray.recycle();
        // This must run before the availability and enable calls below, because they only reach
        // buttons that this mapping placed in buttonsById.
        this.updateButtonArray();

        // Typically, default this to false
        setClosedCaptionsAvailable(false);

        // Default audio tracks to false
        setAudioTracksAvailable(false);

        // Seek buttons should be disabled by default
        setSeekButtonsEnabled(false);

        // Set the accessibility descriptions of the current buttons
        updateButtonDescriptions();

    }


    /**
     * Used by setupButtonsFromResourceArray() to get the Resource ID of the Buttons Views
     * represented within the R.array. It takes into account when the view isInEditMode() in order
     * to populate buttons and support Layout Renderer.
     * @param buttonsResId Currently configured R.array button resource
     * @return Array of Resource ID int
     */
    private int[] getButtonIdsFromArray(int buttonsResId) {
        // Return example buttons if in edit mode
        if (isInEditMode()) {
            // Layout preview returns a fixed sample so the editor never reaches BelsarioContext or
            // the resource lookup below.
            return new int[]{
                    R.id.vzb_player_control_button_empty,
                    R.id.vzb_player_control_button_rewind_30_seconds,
                    R.id.vzb_player_control_button_stop,
                    R.id.vzb_player_control_button_empty};
        }

        

        TypedArray buttonsArray = null;

        try {

             // The host application's resources are tried first, so an app can supply the array.
             // If that lookup throws, this view's own context resources are used.
             buttonsArray = BelsarioContext.getInstance().getContext().getResources().obtainTypedArray(buttonsResId);

        } catch (Exception e) {

            Logger.w(TAG,"Button array not specified in application's resources, defaulting to Belsario SDK's resources");
            // We probably got an Exception trying to lookup a resource ID from the developer's app resources.
            // We will default to looking up the resource ID from within the SDK resources.

            buttonsArray = getContext().getResources().obtainTypedArray(buttonsResId);
        }

        /*
        Copy the resource ids out of the TypedArray, defaulting to the empty button
         */
        int[] buttonIds = new int[buttonsArray.length()];
        for (int i = 0; i < buttonsArray.length(); i++) {
            // Entries that are not resource references become empty buttons.
            buttonIds[i] = buttonsArray.getResourceId(i, R.id.vzb_player_control_button_empty);
        }

        buttonsArray.recycle();

        return buttonIds;
    }

    /**
     * Used by updateButtonArray() to give logic to determine which R.array of Buttons we show according to
     * the closed captions and audio track support of the selected device and the current video.
     * The logic roughly follows these steps:
     * 1.) Evaluate whether Media Captions/Audio Tracks are available
     * 2.) Determine the corresponding R.array of Buttons
     * 3.) Fall back to the SDK's default R.array if none is configured
     * @param vsm
     */
    private int resolveButtonArrayResId(VideoStatusMessage vsm) {
        int currentButtonResId;

        // With no selected device, both flags below are false and the default array is chosen.
        ScreenDevice selectedDevice = InstanceHolder.getInstance().getSelectedDevice();

        DeviceType deviceType = null;
        if(selectedDevice != null)
            deviceType = selectedDevice.getDeviceType();

        // Captions need the selected device's controller to support them and its type config to
        // enable them.
        DeviceController deviceController = null;
        if(selectedDevice != null)
            deviceController = selectedDevice.deviceController;


        // Determine whether track(s) are available
        boolean areCaptionsAvailable = (deviceType != null && deviceController != null && deviceController.isClosedCaptionsSupported()
                && deviceType.getScreenDeviceConfig().isCCEnabled());

        // A missing current video counts as not live.
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        boolean isLiveVideo = videoInfo != null && videoInfo.isLive();


        // Audio track support is decided by the device type config, which takes the live flag into
        // account.
        boolean areAudioTracksAvailable = deviceType != null && deviceType.getScreenDeviceConfig().isAudioTrackEnabled(isLiveVideo);


        // Four combinations map to four configured arrays. Both give ccAndAudio, CC only gives
        // ccSupported, audio only gives audioSupported, and neither gives the default.
        if (areCaptionsAvailable) {
            if (areAudioTracksAvailable) {

                currentButtonResId = ccAndAudioSupportedButtonsResId;
            } else {
                currentButtonResId = ccSupportedButtonsResId;
            }

        } else if (areAudioTracksAvailable) {
            currentButtonResId = audioSupportedButtonsResId;

        } else {
            currentButtonResId = defaultButtonsResId;
        }

        // Default to the SDK's default array if none is specified
        if (currentButtonResId == -1)
            currentButtonResId = R.array.belsario_player_control_buttons_default;

        return currentButtonResId;
    }

    /**
     * Update the button descriptions so that they are properly describing
      the function of the buttons for accessibility.
     */
    private void updateButtonDescriptions() {

        // Map through all the buttons in view
        // and update descriptions accordingly
        for(Integer key : buttonsById.keySet()) {
            // Only forward, rewind and stop get a fixed description here. Closed captions and
            // play/pause descriptions depend on state and are set by setClosedCaptions and
            // setPlaying.
            View button = buttonsById.get(key);
            String desc = null;

            // Figure out which button this is and update
            // the description accordingly
            if (R.id.vzb_player_control_button_forward_30_seconds == key) {
                desc = getResources().getString(R.string.vzb_accessibility_forward_30_seconds);

            } else if (R.id.vzb_player_control_button_rewind_30_seconds == key) {
                desc = getResources().getString(R.string.vzb_accessibility_rewind_30_seconds);

            } else if (R.id.vzb_player_control_button_stop == key){
                desc = getResources().getString(R.string.vzb_accessibility_stop);

            } else {
                // Other button types keep whatever description they already have.
                continue;
            }

            button.setContentDescription(desc);

        }
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vzb_view_player_controls, this);
        button1 = (BelsarioImageButton)findViewById(R.id.playerControls_button1);
        button2 = (BelsarioImageButton)findViewById(R.id.playerControls_button2);
        playPauseButton = (BelsarioImageButton)findViewById(R.id.vzb_player_control_button_play_pause);
        button3 = (BelsarioImageButton)findViewById(R.id.playerControls_button3);
        button4 = (BelsarioImageButton)findViewById(R.id.playerControls_button4);

        // Buttons must be looked up before this, because reading attributes builds the button
        // mapping and touches playPauseButton.
        readAttributes(context, attrs, defStyleAttr, defStyleRes);

        // The view starts in the playing state, showing the pause icon with the pause listener.
        setPlaying(true);
    }

    /**
     * Sets the enabled state for the rewind and forward seek buttons.
     */
    private void setSeekButtonsEnabled(boolean enabled) {
        // Rewind and forward may be absent from the current array, so each is checked before use.
        if (buttonsById.containsKey(R.id.vzb_player_control_button_rewind_30_seconds))
            buttonsById.get(R.id.vzb_player_control_button_rewind_30_seconds).setActive(enabled, 0);
        if (buttonsById.containsKey(R.id.vzb_player_control_button_forward_30_seconds))
            buttonsById.get(R.id.vzb_player_control_button_forward_30_seconds).setActive(enabled, 0);
        
        // Play/pause follows the seek buttons' state here, and updatePlayPauseVisibility relies on
        // this for live streams.
        playPauseButton.setActive(enabled, 0);
    }

    /**
     * Evaluates logic to determine our R.array of Button Views resource.
     * Given the resource we map buttons from resource. Calling resolveButtonArrayResId() will
     * resolve to the current Device's state.
     */
    private void updateButtonArray() {
        int buttonsResId = resolveButtonArrayResId(null);

        // Buttons are rebuilt only when the resolved array changes, so repeated status messages
        // keep the existing icons, listeners and active states.
        if (buttonsResId != currentButtonsResId) {
            // Cache the resourceId in order for internal logic to compute faster.
            currentButtonsResId = buttonsResId;
            setupButtonsFromResourceArray(buttonsResId);
        }
    }

    /**
     * Used by updateButtonArray() to manage a remapping operation of the Resource references
     * in our R.array of PlayerControlsView Buttons. Those R.id references are then
     * associated with a button drawable resource.
     */
    private void setupButtonsFromResourceArray(int buttonsResId) {
        // Use the SDK default button array if no default is specified
        if (buttonsResId == -1) {
            buttonsResId = R.array.belsario_player_control_buttons_default;
        }

        int[] buttonIds = getButtonIdsFromArray(buttonsResId);

        // The layout has exactly four configurable slots. Play/pause is fixed and not part of the
        // array.
        int buttonCount = 4;
        // Entry i of the array configures buttons[i].
        BelsarioImageButton[] buttons = {button1, button2, button3, button4};

        // Clear the updated list
        buttonsById.clear();

        // Setup each button to either be invisible (for R.id.vzb_player_control_button_empty),
        // or to have the corresponding icon and onClickListener as given by buttonIds.
        for (int index = 0; index < buttonCount; index++) {
            // Slots past the end of a shorter array keep whatever icon, listener and visibility
            // they had before. Entries past the fourth are ignored.
            if (index >= buttonIds.length) {
                continue;
            }

            int buttonId = buttonIds[index];
            BelsarioImageButton button = buttons[index];

            // An empty slot is removed from layout and gets no entry in buttonsById, so later
            // enable and availability calls skip it.
            if (R.id.vzb_player_control_button_empty == buttonId) {
                button.setVisibility(View.GONE);
                button.setImageDrawable(null);
                button.setOnClickListener(null);

            } else {
                // Each recognised type is recorded in buttonsById under its type id, which the
                // enable, availability and description methods look up. An id that matches no
                // branch leaves the slot unchanged and unrecorded.
                if (R.id.vzb_player_control_button_forward_30_seconds == buttonId) {
                    buttonsById.put(buttonId, button);
                    // A drawable from the style attributes overrides the SDK icon.
                    if (this.forwardDrawable != null) {
                        button.setImageDrawable(this.forwardDrawable);
                    } else {
                        button.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.vzb_ic_ffwd));
                    }
                    button.setOnClickListener(forwardClickListener);
                    button.setVisibility(View.VISIBLE);

                } else if (R.id.vzb_player_control_button_rewind_30_seconds == buttonId) {
                    buttonsById.put(buttonId, button);
                    // This gives the slot view the button-type id in place of its layout id.
                    button.setId(R.id.vzb_player_control_button_rewind_30_seconds);

                    if (this.rewindDrawable != null) {
                        button.setImageDrawable(this.rewindDrawable);
                    } else {
                        button.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.vzb_ic_rewind));
                    }
                    button.setOnClickListener(rewindClickListener);
                    button.setVisibility(View.VISIBLE);

                } else if (R.id.vzb_player_control_button_stop == buttonId) {
                    buttonsById.put(buttonId, button);
                    button.setId(R.id.vzb_player_control_button_stop);
                    if (this.stopDrawable != null) {
                        button.setImageDrawable(this.stopDrawable);
                    } else {
                        button.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.vzb_ic_stop));
                    }
                    button.setOnClickListener(stopClickListener);
                    button.setVisibility(View.VISIBLE);

                } else if (R.id.vzb_player_control_button_closed_captions == buttonId) {
                    buttonsById.put(buttonId, button);
                    button.setId(R.id.vzb_player_control_button_closed_captions);
                    if (this.closedCaptionsDrawable != null) {
                        button.setImageDrawable(this.closedCaptionsDrawable);
                    } else {
                        button.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.vzb_ic_closed_captions));
                    }
                    button.setOnClickListener(closedCaptionsClickListener);
                    button.setVisibility(View.VISIBLE);

                } else if (R.id.vzb_player_control_button_audio_track_selection == buttonId) {
                    buttonsById.put(buttonId, button);
                    button.setId(R.id.vzb_player_control_button_audio_track_selection);
                    if (this.audioDrawable != null) {
                        button.setImageDrawable(this.audioDrawable);
                    } else {
                        button.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.vzb_ic_audio));
                    }
                    button.setOnClickListener(audioTrackClickListener);
                    button.setVisibility(View.VISIBLE);
                }
            }
        }
    }



    @Override
    public void onVideoStatus(VideoStatusMessage videoStatusMessage) {
        if(videoStatusMessage!=null){
            // This is stored first so the rewind and forward listeners compute from this message's
            // position and duration.
            this.videoStatusMessage = videoStatusMessage;

            /*
             Update the buttons array in case audio tracks or media captions availability changed
             */
            updateButtonArray();

            // Map the video status to the playing/paused state of the controls
            if ("PAUSED_BY_USER".equals(videoStatusMessage.getVideoStatus()) || "PAUSED_BY_UNKNOWN".equals(videoStatusMessage.getVideoStatus())) {
                // A pause by the user or for an unknown reason still allows seeking, and the play
                // icon is shown.
                setSeekButtonsEnabled(true);
                setPlaying(false);

            } else if ("PAUSED_BY_AD".equals(videoStatusMessage.getVideoStatus()) || "LOADING".equals(videoStatusMessage.getVideoStatus())) {
                // During an ad or while loading, seeking, play/pause, captions and audio are all
                // deactivated. The early return skips the track and live updates below, and the
                // play/pause icon is left as it was.
                setSeekButtonsEnabled(false);
                setClosedCaptionsAvailable(false);
                setAudioTracksAvailable(false);
                return;

            } else {
                // Any other status, including unrecognised ones, is treated as playing.
                setSeekButtonsEnabled(true);
                setPlaying(true);
            }


            // These run after the status branch, so availability applies to the buttons of the
            // mapping built above.
            setClosedCaptionsAvailable(videoStatusMessage.getClosedCaptions().areTracksAvailable());

            setAudioTracksAvailable(videoStatusMessage.getAudioTracks().areTracksAvailable());

            // Captions count as on whenever the device reports a current text track.
            setClosedCaptions(videoStatusMessage.getClosedCaptions().getCurrentTextTrack() != null);

            if ((CurrentVideoModel.getInstance().getCurrentVideo() != null && CurrentVideoModel.getInstance().getCurrentVideo().isLive()) || this.videoStatusMessage.isLive()) {
                // This runs last so the live rules override the seek and play/pause enabling done
                // above. The stream counts as live if either the current video model or the
                // message says so.
                updatePlayPauseVisibility();
            }


        }
    }


    /**
     * Sets whether the audio tracks button is active
     * @param audioTracksAvailable true if the button should be active, false otherwise
     */
    public void setAudioTracksAvailable(boolean audioTracksAvailable) {
        // This does nothing when the current array has no audio track button.
        BelsarioImageButton audioTrackButton = buttonsById.get(R.id.vzb_player_control_button_audio_track_selection);

        if(audioTrackButton != null) {
            audioTrackButton.setActive(audioTracksAvailable, 0);
        }
    }

    /**
     * Sets whether the closed captions button is active
     * @param closedCaptionsAvailable true if the button should be active, false otherwise
     */
    public void setClosedCaptionsAvailable(boolean closedCaptionsAvailable) {
        BelsarioImageButton ccButton = buttonsById.get(R.id.vzb_player_control_button_closed_captions);

        if(ccButton != null) {
            ccButton.setActive(closedCaptionsAvailable, 0);
        }
    }

    /**
     * Sets the selected state of the closed captions button
     * @param enabled true if CC should be enabled, false otherwise
     */
    public void setClosedCaptions(boolean enabled) {
        // The state is kept even without a CC button, so the toggle listener still flips a known
        // value.
        this.closedCaptionsEnabled = enabled;

        BelsarioImageButton ccButton = buttonsById.get(R.id.vzb_player_control_button_closed_captions);

        if(ccButton != null) {
            ccButton.setChecked(enabled);
            // The description names the action the next tap takes: disable when captions are on,
            // enable when they are off.
            ccButton.setContentDescription(enabled ? getResources().getString(R.string.vzb_accessibility_disable_closed_captions) : getResources().getString(R.string.vzb_accessibility_enable_closed_captions));
        }
    }

    /**
     * Register a listener for when the user interacts with the player controls.
     * @param listener the VideoControlButtonListener object to register
     */
    public void setOnVideoControlButtonClickListener(VideoControlButtonListener listener){
        // Only one listener is held. A new call replaces it, and null stops callbacks.
        this.videoControlListener = listener;
    }

    /**
     * Sets the view to display either play or pause
     * @param playing if the view should be set to the playing state
     */
    public void setPlaying(boolean playing){

        // While playing, the button shows pause because pausing is what a tap does. The reverse
        // applies when paused.
        if (playing) {
            playPauseButton.setImageDrawable(this.pauseDrawable != null ? this.pauseDrawable : ContextCompat.getDrawable(this.getContext(), R.drawable.vzb_ic_pause));
            playPauseButton.setOnClickListener(pauseClickListener);
            playPauseButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_pause));

        } else {
            playPauseButton.setImageDrawable(this.playDrawable != null ? this.playDrawable : ContextCompat.getDrawable(this.getContext(), R.drawable.vzb_ic_play));
            playPauseButton.setOnClickListener(playClickListener);
            playPauseButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_play));
        }
    }
}
