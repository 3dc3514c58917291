/*
 * Drives the player card. onCreateView inflates the layout, and onViewCreated finds the header,
 * body and footer layouts, attaches the listener fields, applies any cached insets and registers
 * insetsReceiver, which onDestroyView unregisters. onResume and updateUIForVideo copy the current
 * device from InstanceHolder and the current video from CurrentVideoModel into the layouts.
 * onVideoStatus hands status messages to the body layout. Clicks, control buttons and seek-bar
 * drags from the layouts go to whatever controller getController returns at that moment. The close
 * button and a missing current video both lead to registerCard.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BodyPlayerLayout;
import tv.belsario.ui.presentations.views.FooterPlayerLayout;
import tv.belsario.ui.presentations.views.HeaderPlayerLayout;
import tv.belsario.ui.presentations.views.PlayerControlsView;
import tv.belsario.ui.presentations.views.VideoControlSeekBar;
import tv.belsario.utils.Logger;

/**
 * Player card that binds the header, body and footer layouts to the current device and video. It
 * forwards control events to the controller and reapplies cached window insets when they change.
 */
public class PlayerCardFragmentV3 extends BaseFragment<VideoPlaybackContract.PlaybackView> implements VideoPlaybackContract.PlaybackPresenter {
    private static final String TAG = "PlayerCardFragmentV3";

    /**
     * Root of the card, looked up by R.id.vzb_player_card in onViewCreated and null before it.
     * applyCachedInsets reads it, and registerInsetsReceiver takes its Context from it. It stays
     * set after onDestroyView, where the receiver is unregistered.
     */
    private View rootView;
    /**
     * Listens for the local "tv.belsario.action.INSETS_CHANGED" broadcast. Applying insets needs
     * rootView, so a broadcast that arrives without it is logged and dropped.
     */
    private final BroadcastReceiver insetsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction() + " - " + intent.getExtras() + " rootView: " + rootView);
            if (rootView == null) {
                Logger.w(TAG, "rootView is null");
                // Dropping the broadcast loses nothing, because onViewCreated applies the cached
                // insets itself once rootView exists.
                return;
            }
            applyCachedInsets();
        }
    };

    /**
     * Public, unlike the body and footer layouts. All three are assigned only in onViewCreated and
     * are null before it, which is why onResume, updateUIForVideo and onVideoStatus check them.
     */
    public HeaderPlayerLayout headerLayout;

    private BodyPlayerLayout bodyLayout;

    private FooterPlayerLayout footerLayout;

    /**
     * Reads the current video and position from CurrentVideoModel at click time, not when the
     * listener was built, and passes both to the controller's onDeviceTimeUpdate.
     */
    private final View.OnClickListener deviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every listener here checks the controller for null and does nothing when none is
            // attached.
            VideoPlaybackContract.PlaybackView playbackView = getController();
            Logger.d(TAG, "Device info clicked - controller = " + playbackView);
            if (playbackView != null) {
                VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

                playbackView.onDeviceTimeUpdate(currentVideo, CurrentVideoModel.getInstance().getCurrentPosition());
            }
        }
    };

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.d(TAG, "Close Button clicked");
            // The same registerCard call that updateUIForVideo makes when there is no current
            // video.
            registerCard();
        }
    };
    /**
     * Each callback looks the controller up again instead of caching it, so a controller that
     * changes after onViewCreated still receives the events.
     */
    private PlayerControlsView.VideoControlButtonListener videoControlListener = new PlayerControlsView.VideoControlButtonListener() {
        @Override
        public void onClosedCaptionsToggled(boolean z) {
            VideoPlaybackContract.PlaybackView playbackView = PlayerCardFragmentV3.this.getController();
            if (playbackView != null) {
                playbackView.onPlayingChanged(z);
            }
        }

        @Override
        public void onAudioTrackSelected() {
            VideoPlaybackContract.PlaybackView playbackView = PlayerCardFragmentV3.this.getController();
            if (playbackView != null) {
                playbackView.onStop();
            }
        }

        @Override
        public void onPause() {
            VideoPlaybackContract.PlaybackView playbackView = PlayerCardFragmentV3.this.getController();
            if (playbackView != null) {
                playbackView.onPause();
            }
        }

        @Override
        public void onPlay() {
            VideoPlaybackContract.PlaybackView playbackView = PlayerCardFragmentV3.this.getController();
            if (playbackView != null) {
                playbackView.onReady();
            }
        }

        @Override
        public void onStop() {
            VideoPlaybackContract.PlaybackView playbackView = PlayerCardFragmentV3.this.getController();
            if (playbackView != null) {
                playbackView.onPlay();
            }
        }

        @Override
        public void onSeek(long j) {
            VideoPlaybackContract.PlaybackView playbackView = PlayerCardFragmentV3.this.getController();
            if (playbackView != null) {
                // The position is passed to onTimeUpdate unchanged, with no clamping or conversion
                // here.
                playbackView.onTimeUpdate(j);
            }
        }
    };
    /**
     * Seek-bar drags reach the controller through the same onTimeUpdate call as the seek button.
     */
    private VideoControlSeekBar.VideoPositionChangeListener positionListener = new VideoControlSeekBar.VideoPositionChangeListener() {
        @Override
        public void onSeekRequested(long j) {
            VideoPlaybackContract.PlaybackView playbackView = PlayerCardFragmentV3.this.getController();
            if (playbackView != null) {
                playbackView.onTimeUpdate(j);
            }
        }
    };

    /**
     * The presenter callbacks for buffering, seeking and closing have empty bodies, so these
     * events change nothing on the card.
     */
    @Override
    public void onBuffering() {
    }

    @Override
    public void onSeek(long j, long j2) {
    }

    @Override
    public void onSeekTo(long j, long j2) {
    }

    @Override
    public void onClosed() {
    }

    /**
     * Refreshes the image, title and subtitle from the current video. The layouts are null until
     * onViewCreated, hence the checks.
     */
    @Override
    public void updateUIForVideo() {
        // Read once at the top, so the image, title and subtitle below all come from one
        // VideoInfo.
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        Logger.d(this.TAG, "updateUIForVideo current video = " + currentVideo + " body player layout = " + this.bodyLayout);
        if (currentVideo != null) {
            BodyPlayerLayout bodyPlayerLayout = this.bodyLayout;
            if (bodyPlayerLayout != null) {
                bodyPlayerLayout.loadImageUrl(currentVideo.getImageUrl());
            }
            FooterPlayerLayout footerPlayerLayout = this.footerLayout;
            if (footerPlayerLayout != null) {
                footerPlayerLayout.setTitle(currentVideo.getTitle());
                this.footerLayout.setSubTitle(currentVideo.getSubTitle());
                // The method ends here either way, so registerCard runs only when there is no
                // current video.
                return;
            }
            return;
        }
        registerCard();
    }

    @Override
    public void onVideoStatus(VideoStatusMessage videoStatusMessage) {
        // A null status message is ignored.
        if (videoStatusMessage != null) {
            Logger.d(this.TAG, "updateStatus - imageURL " + videoStatusMessage.getImageURL());
            // Before onViewCreated the body layout is null, and a status arriving then is dropped
            // rather than queued.
            BodyPlayerLayout bodyPlayerLayout = this.bodyLayout;
            if (bodyPlayerLayout != null) {
                bodyPlayerLayout.onVideoStatus(videoStatusMessage);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_player_card_v3, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d("PlayerCardFragmentV3", "onDestroyView: unregistering receiver, context = " + getContext());
        // Pairs with the registration in onViewCreated, so the receiver does not outlive this
        // view.
        unregisterInsetsReceiver();
    }

    @Override
    public void onResume() {
        // The host activity must be an AppCompatActivity with a support action bar, which is
        // hidden each time the card resumes.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Video fields are refreshed before the device is pushed to the layouts.
        updateUIForVideo();
        // The device is read from InstanceHolder on every resume, so a device chosen while the
        // card was hidden shows up on return. The same value, null included, goes to all three
        // layouts.
        ScreenDevice device = InstanceHolder.getInstance().getCurrentDevice();
        HeaderPlayerLayout headerPlayerLayout = this.headerLayout;
        if (headerPlayerLayout != null) {
            headerPlayerLayout.setDevice(device);
        }
        BodyPlayerLayout bodyPlayerLayout = this.bodyLayout;
        if (bodyPlayerLayout != null) {
            bodyPlayerLayout.setDevice(device);
        }
        FooterPlayerLayout footerPlayerLayout = this.footerLayout;
        if (footerPlayerLayout != null) {
            footerPlayerLayout.setDevice(device);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViewById results are used without checks, so the inflated layout must contain these
        // ids, with views of the cast types.
        this.headerLayout = (HeaderPlayerLayout) view.findViewById(R.id.header_player_layout);
        // The listener fields are created once with the fragment, so the same instances are
        // reattached to the new layouts each time the view is recreated.
        this.headerLayout.setOnCloseButtonClickListener(this.closeClickListener);
        this.headerLayout.setOnDeviceInfoClickListener(this.deviceInfoClickListener);
        this.bodyLayout = (BodyPlayerLayout) view.findViewById(R.id.body_player_layout);
        this.bodyLayout.setOnVideoControlButtonClickListener(this.videoControlListener);
        this.bodyLayout.setOnVideoPositionChangeListener(this.positionListener);
        this.footerLayout = (FooterPlayerLayout) view.findViewById(R.id.footer_player_layout);
        // rootView must be set before applyCachedInsets and registerInsetsReceiver, which both use
        // it.
        this.rootView = view.findViewById(R.id.vzb_player_card);
        // Applies insets cached before this view existed. Later changes arrive by broadcast.
        applyCachedInsets();
        registerInsetsReceiver();
    }

    @Override
    public void showActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Called from onViewCreated after rootView is set, and from insetsReceiver only when rootView
     * is non-null.
     */
    private void applyCachedInsets() {
        // Nothing is applied until some insets have been cached.
        if (InsetsCache.getCachedInsets() != null) {
            Logger.d(TAG, "onViewCreated: Applying cached insets: " + InsetsCache.getCachedInsets());
            InsetsCache.applyInsets(rootView, 0, 0, 0, 0, false, true, false, true, false);
        }
    }

    private void registerInsetsReceiver() {
        Logger.d(TAG, "onViewCreated: Unregistering receiver first");
        // LocalBroadcastManager keeps duplicate registrations, so removing the old one first
        // prevents double callbacks when onViewCreated runs again.
        unregisterInsetsReceiver();
        Logger.d(TAG, "onViewCreated: Registering receiver for insets changed event");
        // Only local broadcasts with exactly this action reach insetsReceiver. Their extras are
        // logged but never read.
        IntentFilter filter = new IntentFilter("tv.belsario.action.INSETS_CHANGED");
        // Uses rootView's context, so rootView must be non-null here.
        LocalBroadcastManager.getInstance(rootView.getContext()).registerReceiver(insetsReceiver, filter);
    }

    private void unregisterInsetsReceiver() {
        // getContext is null once the fragment is detached, and unregistering is skipped then.
        if (getContext() != null) {
            // LocalBroadcastManager ignores a receiver that is not registered, so
            // registerInsetsReceiver can call this before the first registration without error.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(insetsReceiver);
        }
    }
}
