/*
 * Fragment that shows the current video's title, subtitle and artwork with a stack of playback
 * controls, and passes user input from those controls to the PlaybackView returned by
 * getController(). Video data is read from the CurrentVideoModel singleton at each UI refresh, and
 * status messages arriving through onVideoStatus update both the controls and the artwork overlay.
 * onViewCreated wires the views, applies any cached window insets and subscribes to a local
 * insets-changed broadcast, and onDestroyView removes that subscription.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.R;
import tv.belsario.repackaged.VideoPlaybackContract.PlaybackPresenter;
import tv.belsario.repackaged.VideoPlaybackContract.PlaybackView;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.PlayerControlsStackView;
import tv.belsario.ui.presentations.views.PlayerControlsView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.VideoControlSeekBar;
import tv.belsario.utils.Logger;

public class PlayerCardFragment extends BaseFragment<PlaybackView> implements PlaybackPresenter {

    private TitledImageView titledImageView;

    private PlayerControlsStackView controlsView;
    /**
     * Status overlay built in code and attached to titledImageView; it receives the same status
     * messages as the controls.
     */
    private VideoStatusLayout artwork;

    private static final String TAG = "PlayerCardFragmentV2";

    /**
     * Holds the vzb_player_card child, not the inflated root. It stays null until onViewCreated,
     * and the receiver skips broadcasts until then.
     */
    private View rootView;

    /**
     * Reapplies cached insets each time an INSETS_CHANGED local broadcast arrives.
     */
    private final BroadcastReceiver insetsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction() + " - " + intent.getExtras() + " rootView: " + rootView);
            if (rootView == null){
                Logger.w(TAG, "rootView is null");
                return;
            }
            applyCachedInsets();
        }

    };

    private void applyCachedInsets(){
        // Does nothing when no insets are cached yet; the cache is read when the call is made, so
        // each broadcast applies the latest stored value.
        if (InsetsCache.getCachedInsets() != null){
            Logger.d(TAG, "onViewCreated: Applying cached insets: " + InsetsCache.getCachedInsets());
            InsetsCache.applyInsets(rootView, 0,0,0,0, false, true, false, true,
                    true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.vzb_fragment_player_card_v2, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);


        // Built from getActivity(), so the fragment must be attached to an activity by this point.
        artwork = new VideoStatusLayout(getActivity());

        titledImageView = (TitledImageView) rootView.findViewById(R.id.playerCard_titledImageView);
        titledImageView.addStatusView(artwork);

        // Controls
        controlsView = (PlayerControlsStackView) rootView.findViewById(R.id.playerCard_playerControlsStackView);
        controlsView.setOnDeviceInfoClickListener(deviceInfoClickListener);
        controlsView.setOnVideoControlButtonClickListener(controlButtonListener);
        controlsView.setOnVideoPositionChangeListener(positionListener);

        // Must run before applyCachedInsets and registerInsetsReceiver, which both use this field;
        // if findViewById returned null, registerInsetsReceiver would throw.
        this.rootView = rootView.findViewById(R.id.vzb_player_card);
        applyCachedInsets();
        registerInsetsReceiver();
    }

    private void registerInsetsReceiver(){
        Logger.d(TAG, "onViewCreated: Unregistering receiver first");
        // Unregistering first keeps a single registration when the view is recreated; otherwise
        // LocalBroadcastManager would hold the receiver twice and deliver each broadcast twice.
        unregisterInsetsReceiver();
        Logger.d(TAG, "onViewCreated: Registering receiver for insets changed event");
        IntentFilter intentFilter = new IntentFilter("tv.belsario.action.INSETS_CHANGED");
        // Registers with the view's context while unregistering uses getContext();
        // LocalBroadcastManager.getInstance resolves both to the application context and so to the
        // same manager.
        LocalBroadcastManager.getInstance(rootView.getContext()).registerReceiver(insetsReceiver, intentFilter);
    }

    private void unregisterInsetsReceiver(){
        if (getContext() != null){
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(insetsReceiver);
        }
    }

    @Override
    public void updateUIForVideo() {

        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();

        // Before onViewCreated titledImageView is null, so the else branch also runs when no view
        // exists yet, not only when there is no current video.
        if ( videoInfo != null && titledImageView != null ) {

            titledImageView.setTitle(videoInfo.getTitle());
            titledImageView.setSubTitle(videoInfo.getSubtitle());

            titledImageView.setImageUrl(videoInfo.getImageUrl());

        } else {

            registerCard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUIForVideo();

        // Relies on controlsView having been set in onViewCreated, which the fragment lifecycle
        // runs before onResume.
        controlsView.setDevice(
                InstanceHolder.getInstance().getSelectedDevice());
    }

    @Override
    public void onSeek(long prev, long next) {

    }

    @Override
    public void onSeekTo(long prev, long life) {

    }

    @Override
    public void onVideoStatus(VideoStatusMessage videoStatusMessage) {
        // A null message is ignored, and each view is updated only if it has been created.
        if (videoStatusMessage != null){
            if (controlsView != null){
                controlsView.updateVideoStatus(videoStatusMessage);
            }
            if (artwork != null){
                artwork.onVideoStatus(videoStatusMessage);
            }
        }
    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView: unregistering receiver, context = " + getContext());
        // Matches the registration made in onViewCreated so the receiver does not outlive the
        // view.
        unregisterInsetsReceiver();
    }

    @Override
    public void onClosed() {

    }

    private View.OnClickListener deviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PlaybackView v2 = getController();

            // getController may return null; the click then does nothing.
            if ( v2 != null ) {

                // Sends the current video and position as read at click time.
                v2.onDeviceTimeUpdate(CurrentVideoModel.getInstance().getCurrentVideo(),
                        CurrentVideoModel.getInstance().getCurrentPosition());
            }
        }
    };

    /**
     * Each callback looks up the controller when the event fires and does nothing if getController
     * returns null.
     */
    private PlayerControlsView.VideoControlButtonListener controlButtonListener = new PlayerControlsView.VideoControlButtonListener() {
        @Override
        public void onPlay() {
            PlaybackView v = getController();

            if (v != null) {
                v.onReady();
            }
        }

        @Override
        public void onSeek(long position) {
            PlaybackView v = getController();

            if (v != null){
                v.onTimeUpdate(position);
            }
        }

        @Override
        public void onClosedCaptionsToggled(boolean enabled) {
            PlaybackView v = getController();

            if (v != null){
                v.onPlayingChanged(enabled);
            }
        }

        @Override
        public void onAudioTrackSelected() {
            PlaybackView v = getController();

            if (v != null) {
                v.onStop();
            }
        }

        @Override
        public void onPause() {
            PlaybackView v = getController();

            if (v != null) {
                v.onPause();
            }
        }

        @Override
        public void onStop() {
            PlaybackView v = getController();

            if (v != null) {
                v.onPlay();
            }
        }
    };

    /**
     * Seek-bar requests reach the controller through onTimeUpdate, the same call the controls'
     * onSeek makes.
     */
    private VideoControlSeekBar.VideoPositionChangeListener positionListener = new VideoControlSeekBar.VideoPositionChangeListener() {
        @Override
        public void onSeekRequested(long toPosition) {
            PlaybackView v = getController();

            if (v != null) {
                v.onTimeUpdate(toPosition);
            }
        }
    };
}
