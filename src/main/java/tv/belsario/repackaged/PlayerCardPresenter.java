/*
 * Runs the player card as a child state. start shows the card unless the layout config suppresses
 * it for the current video, and stop finishes the state. While its listeners are registered, it
 * fails when a selected-device broadcast finds no connected screen device, refreshes the card on
 * video-info broadcasts, and logs sync messages through a weak receiver registered with
 * CurrentVideoModel. Card callbacks drive CurrentVideoModel and the connected device's controller:
 * onReady plays, onTimeUpdate seeks, onPause pauses, onPlay stops and finishes, onStop opens
 * AudioTrackCard, and onPlayingChanged sets the caption tracks.
 */
package tv.belsario.repackaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class PlayerCardPresenter extends ChildStateHandler implements
VideoPlaybackContract.PlaybackView, SyncMessageEmitter.SyncMessageReceiver {

    /**
     * Kept so removeListeners unregisters the same wrapper that addListeners registered.
     */
    private SyncMessageEmitter.SyncMessageReceiver receiver;

    public PlayerCardPresenter(HierarchicalState parent) {
        super(parent);
    }

    /**
     * Fails the state only when no screen device is connected; a connected device leaves it
     * untouched.
     */
    private void checkDeviceConnected(){

        ScreenDevice target = InstanceHolder.getInstance().getScreenConnectedDevice();

        if (target == null) {
            onFailure();
        }
    }

    private void updateVideoInfo() {
        if (card != null) {
            ((VideoPlaybackContract.PlaybackPresenter) card).updateUIForVideo();
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        registerLocalReceiver(new BroadcastReceiver() {
                             @Override
                             public void onReceive(Context context, Intent intent) {
                                checkDeviceConnected();
                            }
                          },
                        new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        registerLocalReceiver(new BroadcastReceiver() {

                             @Override

                             public void onReceive(Context context, Intent intent) {
                                 updateVideoInfo();
                             }
                         },
        new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
        // The model holds only the weak wrapper, so it does not keep this presenter alive; a fresh
        // wrapper is made on each addListeners call.
        receiver = new PlayerCardPresenter.WeakReceiver(this);
        CurrentVideoModel.getInstance().addReceiver(receiver);
    }

    @Override
    protected void removeListeners() {
        super.removeListeners();
        CurrentVideoModel.getInstance().removeReceiver(receiver);
    }

    /**
     * The config value is looked up with the live flag, so live and on-demand videos can be
     * configured apart. Only an exact "yes" suppresses the card: "yes" hides it, while null, "no"
     * or "YES" show it, since equals is case-sensitive.
     */
    private boolean shouldShowPlayerCard() {
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        if (currentVideo == null) {
            Logger.d(logTag, "Current video is null, so not showing the player card");
            return false;
        }
        boolean isLiveStream = currentVideo.isLive();

        LayoutsConfig uiConfig = UiConfigRegistry.getLayouts();
        String shouldSuppressPlayerCard = uiConfig.getConfigValue("shouldSuppressPlayerCard", isLiveStream);
        return (shouldSuppressPlayerCard == null) || (!shouldSuppressPlayerCard.equals("yes"));
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) { return false; }

        // Decide if we want to show the player card at all
        if (!shouldShowPlayerCard()) {
            // Suppression counts as success: the state finishes at once and true is returned,
            // whereas a null card from the factory fails the state and returns false.
            onFinish();
            return true;
        }

        // card is assigned here. A null from the factory fails the card.
        if ((card = UiConfigRegistry.getDefaults().createPlayerCard(this)) == null) {
            onFailure();
            return false;
        }

        return true;
    }

    @Override
    public void onReady() {
        Logger.d(logTag, "Play button clicked");
        CurrentVideoModel.getInstance().play();
    }

    @Override
    public void onTimeUpdate(long position) {
        Logger.d(logTag, "Seeking to: " + position);
        CurrentVideoModel.getInstance().seekTo(position);
    }

    @Override
    public void onDeviceTimeUpdate(VideoInfo videoInfo, long deviceTime) {
        Logger.d(logTag, "Change device clicked");
    }

    /**
     * With isPlaying true, picks the first available track of type 1 whose lowercased language
     * contains "en" and sends it as the only active track. For languages "fr" then "en-US",
     * "en-US" is chosen; if none match, nothing is sent. With isPlaying false, an empty list is
     * sent.
     */
    @Override
    public void onPlayingChanged(boolean isPlaying) {
        Logger.d(logTag, "Closed captions button clicked: enable captions = " + isPlaying);

        ScreenDevice device = InstanceHolder.getInstance().getConnectedDevice();
        if (device == null) {
            Logger.w(logTag, "Not sending active tracks: connected device = null");
            return;
        }

        DeviceController deviceController = device.deviceController;
        if (deviceController == null) {
            return;
        }

        if (!deviceController.hasVideoTrackStatus()) {
            return;
        }

        VideoTrackStatus status = deviceController.getTrackStatus(1);
        if (status == null) {
            Logger.w(logTag, "Not sending active tracks: VideoTrackStatus = null");
            return;
        }

        List<VideoTrackInfo> availableTracks = deviceController.getTrackStatus(1).getAvailableTracks();

        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        if(currentVideo == null) {
            return;
        }

        // The current video is checked first because setActiveTracks takes it as the target of the
        // track change.
        if (isPlaying) {
            VideoTrackInfo activeTrack = null;
            for (VideoTrackInfo track : availableTracks) {
                if (track.getLanguage().toLowerCase().contains("en")) {
                    activeTrack = track;
                    break;
                }
            }
            if (activeTrack != null) {
                List<VideoTrackInfo> videoTrackInfoList = new ArrayList<>();
                videoTrackInfoList.add(activeTrack);

                deviceController.setActiveTracks(currentVideo, videoTrackInfoList, 1);
            }
        } else {
            List<VideoTrackInfo> videoTrackInfoList = new ArrayList<>();
            deviceController.setActiveTracks(currentVideo, videoTrackInfoList, 1);
        }
    }

    @Override
    protected boolean shouldPropagate(HierarchicalState activeState) {
        // Once the parent allows propagation this method returns true either way; only the
        // AudioTrackCard check decides whether the card also finishes.
        if (!super.shouldPropagate(activeState)) { return false; }
        // We don't exit this card while the audio track card is active.
        if (this.childStateManager instanceof AudioTrackCard) { return true; }

        // Otherwise exit the player card.
        onFinish();
        return true;
    }

    @Override
    public void onPause() {
        Logger.d(logTag, "Pause button clicked");
        CurrentVideoModel.getInstance().pause();
    }

    @Override
    public void onPlay() {
        Logger.d(logTag, "Stop button clicked");
        // "stop_by_user" is passed to stopVideo as the reason, and the card then finishes.
        CurrentVideoModel.getInstance().stopVideo("stop_by_user");
        onFinish();
    }

    @Override
    public void onStop() {
        Logger.d(logTag, "Audio track selection button clicked");
        // The AudioTrackCard child is what shouldPropagate checks to keep this card open.
        startChild(AudioTrackCard.class);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        Logger.v(logTag, "Status: " + ((syncMessage != null) ? syncMessage.getStatus() : "NULL"));
    }

    @Override
    public boolean start() {
        // The result of showCard is not checked, so start succeeds whenever the parent start does.
        if (!super.start()) { return false; }
        showCard();
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) { return false; }
        onFinish();
        return true;
    }

    private static class WeakReceiver implements SyncMessageEmitter.SyncMessageReceiver {
        private final WeakReference<PlayerCardPresenter> ref;

        public WeakReceiver(PlayerCardPresenter w) {
            ref = new WeakReference<>(w);
        }

        @Override
        public void onReceive(final SyncMessage message) {
            // The message is handed over on the UI thread. The weak reference is read inside the
            // runnable, so a presenter collected before it runs is skipped.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    PlayerCardPresenter w = ref.get();
                    if (w != null) {
                        w.onReceive(message);
                    }
                }
            });
        }
    }
}
