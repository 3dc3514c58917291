/*
 * A card flow step that, once started, hands the requested video to the app for playback on the
 * phone and then ends. It reads the requested video, start position and autoplay flag from the
 * shared video model. It plays only when an app video is present, then dismisses all cards and
 * finishes in either case. Playback needs a presented activity and afterwards clears the model's
 * video and status.
 */
package tv.belsario.repackaged;

import android.app.Activity;

import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.utils.Logger;

public class PhonePlaybackPresenter extends CardControllerFlow {

    public PhonePlaybackPresenter(HierarchicalState parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        VideoInfo videoInfo = CurrentVideoModel.getInstance().getRequestedVideo();
        long startTime = CurrentVideoModel.getInstance().getRequestedPosition();
        // autoPlay is true unless the model reports autoplay as disabled.
        boolean autoPlay = !CurrentVideoModel.getInstance().isAutoPlayDisabled();
        if (videoInfo != null && videoInfo.getAppVideo() != null) {
            Logger.d(logTag, "Playing on phone (done).");
            playOnPhone(videoInfo, startTime, autoPlay);
        } else {
            Logger.d(logTag, "Nothing to play on phone (done).");
        }

        UiConfigRegistry.getDefaults().dismissAllCards();
        // The step finishes after one pass whether or not anything played.
        onFinish();
        return true;
    }

    void playOnPhone(VideoInfo videoInfo, long startTime, boolean autoPlay) {

        Activity currentActivity = UiConfigRegistry.getDefaults().getPresentedActivity();
        if (currentActivity == null) {
            Logger.e(logTag, "Couldn't get the presenting activity to play video on phone");
            return;
        }

        Logger.d(logTag, "Playing video on phone");

        // Log mobile playback
        MetricsLogger.logNewMobileView(videoInfo);

        // Generate BelsarioStatus
        DeviceStateManager.ConnectionState dcs = InstanceHolder.getInstance().getState();
        // Status is 4 when the phone is connected, 5 when a screen is connected, and the
        // no-argument BelsarioStatus for any other connection state.
        BelsarioStatus belsarioStatus = new BelsarioStatus();
        if (dcs == DeviceStateManager.ConnectionState.PHONE_CONNECTED) {
            belsarioStatus = new BelsarioStatus(4);
        } else if (dcs == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            belsarioStatus = new BelsarioStatus(5);
        }

        BelsarioContext.getInstance()
                .playOnPhone(
                        currentActivity,
                        videoInfo.getAppVideo(),
                        startTime,
                        autoPlay,
                        belsarioStatus,
                        CurrentVideoModel.getInstance().getVideoStatus());
        // Only a RemoteActivity is closed after handing off playback. Any other activity stays
        // open.
        if (currentActivity instanceof RemoteActivity) {
            currentActivity.finish();
        }
        // Clearing comes after the call because the video status is read as an argument first.
        // With no presented activity, the early return leaves the model untouched.
        CurrentVideoModel.getInstance().clearRequestedAndCurrentVideo();
        CurrentVideoModel.getInstance().clearVideoStatus();
    }

}
