/*
 * Keeps the app's single view of video on the connected screen device in three slots, each with a
 * position: current (what the device reports through sync messages), requested, and cast-icon.
 * onConnectedDeviceStateChange must set a device and register this model as a receiver on its
 * channel before onReceive gets any messages or controller actions have any effect. onReceive
 * turns incoming VideoStatusMessages into current-video updates and re-emits them to this
 * emitter's own receivers. Starting a requested video first fetches stream info, then runs
 * messageHandler. The slot and device fields are read and written under synchronized(this).
 */
package tv.belsario.repackaged;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.api.session.VideoStatusParser;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Maintains the up-to-date information about current video. This is the entry point for getting
 * current video state from any entity within the app.
 *
 * All video information accesses are provided in the context of the connected device.
 * There is no global video information (not in the context of a connected device)
 */
public class CurrentVideoModel extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver {

    // FUNCTIONALITY
    //
    // * Keeps track of the current video
    // * Provide updates to current video info and current video status
    // * Provide helper methods to access requested video information
    //
    // Current Video is playing video (from sync message)
    // Requested Video is explicit video requested
    // CastIcon Video is potential requested video
    //
    private static CurrentVideoModel instance = null;


    // PRIVATES
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Built around this model in the constructor and replaceable through setMessageHandler;
     * playVideo calls its start only after stream info has been fetched.
     */
    private StartVideoTransaction messageHandler;

    /**
     * Last status merged by VideoStatusParser from incoming messages; null until the first update
     * and after clearVideoStatus.
     */
    private VideoStatus videoStatus;

    /**
     * Always a copy made by setCurrentVideo or a switch method; set to null when the video ends,
     * is stopped or the device disconnects.
     */
    private VideoInfo currentVideo;
    /**
     * Kept unchanged when setCurrentVideo gets -1, and reset to 0 whenever the current video is
     * cleared.
     */
    private long currentPosition;

    /**
     * Stored by reference, not copied, by setRequestedVideo and updateRequestedVideo.
     */
    private VideoInfo requestedVideo;
    private long requestedPosition;

    /**
     * Waits here until switchCastIconVideoToRequestedVideo moves it into the requested slot and
     * empties this one.
     */
    private VideoInfo castIconVideo;
    private long castIconPosition;

    /**
     * Reset to false whenever the requested slot is set, saved, switched or cleared; describeState
     * prints its negation as AutoPlay.
     */
    private boolean autoPlayDisabled;

    /**
     * While null, seek, play, pause, stop and track changes reach no controller and playVideo
     * fails.
     */
    private ScreenDevice connectedDevice;

    // PUBLICS
    public CurrentVideoModel() {
        this.messageHandler = new StartVideoTransaction(this);
    }


    /**
     * Unlike setRequestedVideo, replaces only the video and leaves requestedPosition and
     * autoPlayDisabled untouched.
     */
    private void updateRequestedVideo(VideoInfo videoInfo) {
        synchronized (this) {
            this.requestedVideo = videoInfo;
        }
    }


    //
    // helper used to emulate old videostatusinfo behavior
    //
    private void updateVideoStatus(VideoStatusMessage videoStatusMessage) {
        // The parser is given the previous status so it can merge the new message into it; a null
        // result leaves the old status in place.
        VideoStatus vpi = VideoStatusParser.parse(videoStatusMessage, videoStatus);
        if (vpi != null) {
            videoStatus = vpi;
        }
    }

    // PRIVATE

    private void playVideo(final ICommandCallback<Boolean> listener, boolean isAfterDisconnect) {

        // The device is read once, so a disconnect during the asynchronous fetch does not change
        // the screen type used here.
        ScreenDevice device = getConnectedDevice();
        if (device != null) {
            ScreenType screenType = device.deviceType.toScreenType();

            final VideoInfo requestedVideoInfo = getRequestedVideo();
            VideoInfo currentVideoInfo = getCurrentVideo();

            // Sanity check to ensure we never attempt to play what we're already playing
            if (requestedVideoInfo == null ||
                    (currentVideoInfo != null && currentVideoInfo.getGUID().equalsIgnoreCase(requestedVideoInfo.getGUID()))) {
                // The GUIDs are compared ignoring case here, while fetchVideoInfo and updateVideo
                // compare them exactly.
                Logger.e(logTag, "start: Error - Requesting video\n" + requestedVideoInfo + "\nCurrentVideo " + currentVideoInfo + "\n");
                if (listener != null) {
                    listener.onFailure(BelsarioError.newError(""));
                }
                return;
            }

            String video = requestedVideoInfo.getTitle();
            String currVideoStr = currentVideoInfo != null ? currentVideoInfo.getTitle() : "N/A";
            // Only affects the log text: isAfterDisconnect true is logged as FROM UI, false as
            // FROM MODEL.
            String startSource = isAfterDisconnect ? "FROM UI" : "FROM MODEL";

            Logger.v(logTag,
                    String.format("Transaction [*]: %s - fetching stream info \n" +
                                    "\tRequestedVideo = %s\n" +
                                    "\tCurrentVideo = %s",
                            startSource,
                            video,
                            currVideoStr));

            // Fetch the stream info for the screen type before starting
            requestedVideoInfo.fetchStreamInfo(screenType, new ICommandCallback<VideoStreamInfo>() {
                // The returned stream info is not passed on here; a successful fetch only allows
                // the start to proceed.
                @Override
                public void onSuccess(VideoStreamInfo streamInfo) {

                    // Start video using messagehandler after fetching stream info
                    messageHandler.start(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean nothing) {

                            // Send the started video status message
                            VideoInfo curVideo = getCurrentVideo();
                            // The current video is read again after the transaction, so STARTED is
                            // sent for whatever is current at that point, which may differ from
                            // requestedVideoInfo.
                            if (curVideo != null) {
                                VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
                                videoStatusMessage.setGUID(curVideo.getGUID());
                                videoStatusMessage.setIsLive(curVideo.isLive());
                                videoStatusMessage.setIsDVRSupported(curVideo.isDVRSupported());
                                videoStatusMessage.setVideoStatus("STARTED");
                                // Goes to this model's own receivers, not back through onReceive.
                                emit(videoStatusMessage);
                            }

                            if (listener != null) {
                                listener.onSuccess(nothing);
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            if (listener != null) {
                                listener.onFailure(error);
                            }
                        }
                    }, isAfterDisconnect);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    // Nothing is started on this path; the listener only gets the fetch error.
                    Log.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideoInfo);
                    Logger.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideoInfo);
                    if (listener != null) {
                        listener.onFailure(error);
                    }
                }
            });
        } else {
            // The listener gets an error made from an empty string here, just as in the same-video
            // case above.
            Logger.e(logTag, "start: Error - connectedDevice is null");
            if (listener != null) {
                listener.onFailure(BelsarioError.newError(""));
            }
        }
    }

    /**
     * Each getter takes the lock separately, so the printed snapshot is not atomic across slots.
     */
    private String describeState() {
        return "\n------------------------------------\n" +
                "Current Video Model\n" +
                "------------------------------------\n" +
                "CurrentVideoInfo               = " + getCurrentVideo() + "\n" +
                "CurrentVideoPosition           = " + getCurrentPosition() + "\n" +
                "RequestedCastIconVideoInfo     = " + getCastIconVideo() + "\n" +
                "RequestedCastIconVideoPosition = " + castIconPosition + "\n" +
                "RequestedVideoInfo             = " + getRequestedVideo() + "\n" +
                "RequestedVideoPosition         = " + getRequestedPosition() + "\n" +
                "RequestedVideoAutoPlay         = " + !autoPlayDisabled + "\n" +
                "------------------------------------\n";
    }

    private ScreenDevice getConnectedDevice() {
        synchronized (this) {
            return connectedDevice;
        }
    }

    /**
     * Creates the model on first call and returns that one afterwards; the public constructor can
     * still make other instances.
     */
    public static CurrentVideoModel getInstance() {
        if (instance == null) {
            instance = new CurrentVideoModel();
        }

        return instance;
    }

    /**
     * Sent when fetched info replaces the current video, when a reset succeeds, and when a fetch
     * for the still-current GUID fails.
     */
    private void sendVideoInfoUpdatedBroadcast() {
        Intent sendIntent = new Intent("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED");
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(sendIntent);
    }

    /**
     * Clears the current video and its position
     */
    public void clearCurrentVideo() {
        synchronized (this) {
            currentVideo = null;
            currentPosition = 0;
        }
        Logger.d(logTag, "After clearCurrentVideo\n" + describeState());
    }

    /**
     * Does nothing without a current video, a device or its controller; the same guard is used by
     * setActiveTracks, pause and play.
     */
    public void seekTo(long position) {
        VideoInfo videoInfo = getCurrentVideo();
        if (videoInfo != null) {
            ScreenDevice device = getConnectedDevice();
            if (device != null && device.deviceController != null) {
                Logger.d(logTag, "Calling seek on " + videoInfo + " to " + position);
                device.deviceController.seek(videoInfo, position);
            }
        }
    }

    /**
     * Fetches video info - this is different from updateVideo that
     * also updates the playback position
     *
     * @param guid video guid to fetch
     */
    public void fetchVideoInfo(final String guid) {

        // The fetch is asynchronous. Its result is applied to each slot only if that slot still
        // holds the same GUID when the callback runs.
        VideoInfo newVideo = new VideoInfo();
        newVideo.fetch(guid, new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {

                // Check if we still need to fetch this video for current video
                VideoInfo currentVideo = getCurrentVideo();
                if (currentVideo != null && currentVideo.getGUID().equals(videoInfo.getGUID())) {
                    // Copy the things we already have for the current video
                    videoInfo.updateFrom(currentVideo);

                    // -1 keeps the position, since playback may have moved on while the fetch was
                    // running.
                    setCurrentVideo(videoInfo, -1);

                    Logger.d(logTag, "Fetched current video info\n" + describeState());

                    sendVideoInfoUpdatedBroadcast();
                }

                // Check if we still need to fetch this video for requested video
                VideoInfo requestedVideo = getRequestedVideo();
                if (requestedVideo != null && requestedVideo.getGUID().equals(videoInfo.getGUID())) {
                    // Swaps in the fetched object as it is, with no copy.
                    updateRequestedVideo(videoInfo);

                    Logger.d(logTag, "Fetched requested video info\n" + describeState());
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(logTag, String.format("[%s] Failed to fetch videoInfo  %s", guid, error.getMessage()));

                // Check if we still need to fetch this video for current video
                VideoInfo currentVideo = getCurrentVideo();
                // Failure changes no slot, but still sends the update broadcast while guid is
                // still current.
                if (currentVideo != null && currentVideo.getGUID().equals(guid)) {
                    sendVideoInfoUpdatedBroadcast();
                }
            }
        });
    }

    /**
     * Example: if A is current, a report of A only moves the position. If B or nothing is current
     * and A is requested, the requested copy becomes current at videoPosition. Otherwise partial
     * info for A is stored and fetched.
     */
    public void updateVideo(String guid, String title, String imageURL, boolean isLive, long videoPosition, boolean isDvrSupported) {
        VideoInfo currentVideo = getCurrentVideo();

        // Sanity check to verify we're not perpetually fetching the video even though it is already
        // the current video
        if (currentVideo == null || !currentVideo.getGUID().equals(guid)) {
            // First update with the known info
            VideoInfo newVideo = new VideoInfo(guid, title, imageURL, isLive, isDvrSupported);
            // Storing the partial info first means fetchVideoInfo's callback finds this GUID as
            // current and applies the fetched details.
            setCurrentVideo(newVideo, videoPosition);

            // Then check if the new video info matches the requested video info
            VideoInfo requestedVideo = getRequestedVideo();
            if (requestedVideo != null && guid.equals(requestedVideo.getGUID())) {
                setCurrentVideo(requestedVideo.copy(), videoPosition);

            }
            // Otherwise, fetch it
            else {
                fetchVideoInfo(guid);
            }

            Logger.d(logTag, "Updated with new video\n " + describeState());
        }

        // Runs for every call, so repeated reports for the same video still move the position.
        setCurrentPosition(videoPosition);
    }

    public void setActiveTracks(List<VideoTrackInfo> trackInfos, int status) {
        VideoInfo videoInfo = getCurrentVideo();
        if (videoInfo != null) {
            ScreenDevice device = getConnectedDevice();
            if (device != null && device.deviceController != null) {
                Logger.d(logTag, "Calling setActiveTracks on " + videoInfo);
                device.deviceController.setActiveTracks(videoInfo, trackInfos, status);
            }
        }
    }

    public void setMessageHandler(StartVideoTransaction handler) {
        this.messageHandler = handler;
    }

    public void setConnectedDevice(ScreenDevice device) {
        synchronized (this) {
            connectedDevice = device;
        }
    }

    /**
     * currentVideo must not be null, because copy() is called on it.
     */
    public void setCurrentVideo(VideoInfo currentVideo, long currentPos) {

        // Keep a copy of the VideoInfo independent

        synchronized (this) {
            this.currentVideo = currentVideo.copy();
            // -1 keeps the current position
            if (currentPos != -1) {
                this.currentPosition = currentPos;
            }
        }
    }

    /**
     * Passes true, which playVideo logs as FROM UI and hands on to messageHandler.start.
     */
    public void startFromModel(ICommandCallback<Boolean> listener) {
        playVideo(listener, true);
    }

    public void setAutoPlayDisabled(boolean value) {
        autoPlayDisabled = value;
    }

    public void clearVideoStatus() {
        videoStatus = null;
    }

    /**
     * Stops current video on user request
     *
     * @param reason reason passed as an extra parameter to the player
     * @return true if a video was stopped, otherwise false
     */
    public boolean stopVideo(String reason) {
        // Returns false, and emits nothing, when no video is current.
        VideoInfo videoInfo = getCurrentVideo();
        if (videoInfo != null) {
            Logger.d(logTag, "Calling stop on " + videoInfo);

            ScreenDevice device = getConnectedDevice();
            if (device != null && device.deviceController != null) {
                device.deviceController.stop(videoInfo, reason);
            }

            // Send an interrupted video status message
            VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
            videoStatusMessage.setGUID(videoInfo.getGUID());
            videoStatusMessage.setVideoStatus("INTERRUPTED");
            // INTERRUPTED is emitted and the video cleared even when no device or controller
            // received the stop.
            emit(videoStatusMessage);

            clearCurrentVideo();
            return true;
        } else {
            return false;
        }
    }

    public void setCurrentPosition(long currentPosition) {
        synchronized (this) {
            this.currentPosition = currentPosition;
        }
    }

    /**
     * Stored by reference; the switch method copies it later.
     */
    public void setCastIconVideo(VideoInfo castIconVideo, long castIconPosition) {
        synchronized (this) {
            this.castIconVideo = castIconVideo;
            this.castIconPosition = castIconPosition;
        }

        Logger.d(logTag, "After setRequestedCastIconVideo\n" + describeState());
    }

    public void clearRequestedAndCurrentVideo() {

        // Clears the current slot first; that call logs its own state before the requested slot is
        // cleared.
        clearCurrentVideo();

        synchronized (this) {
            requestedVideo = null;
            requestedPosition = 0;
            autoPlayDisabled = false;
        }

        Logger.d(logTag, "After clearRequestedAndCurrentVideo\n" + describeState());
    }

    /**
     * Clears the current video and fetches it again.
     *
     * @param newGuid the guid of the info to fetch to reset current video
     */
    public void resetCurrentVideo(final String newGuid) {
        // The slot is emptied before fetching, so any video set in the meantime, for example by a
        // sync message, keeps priority over the fetched one.
        synchronized (this) {
            currentVideo = null;
            currentPosition = 0;
        }
        new VideoInfo().fetch(newGuid, new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {
                // Applied only if no other video became current meanwhile
                if (getCurrentVideo() == null) {
                    setCurrentVideo(videoInfo, -1);
                    Logger.d(logTag, "Reset current video info\n" + describeState());
                    sendVideoInfoUpdatedBroadcast();
                }

                // Check if we still need to fetch this video for requested video
                VideoInfo requestedVideo = getRequestedVideo();
                if (requestedVideo != null && requestedVideo.getGUID().equals(videoInfo.getGUID())) {
                    updateRequestedVideo(videoInfo);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(logTag, String.format("[%s] Failed to fetch videoInfo  %s", newGuid, error.getMessage()));
            }
        });
    }

    /**
     * Stored by reference; setting null clears the slot and skips the fetch.
     */
    public void setRequestedVideo(VideoInfo requestedVideo, long requestedPosition) {
        synchronized (this) {
            this.requestedVideo = requestedVideo;
            this.requestedPosition = requestedPosition;
            autoPlayDisabled = false;
        }
        VideoInfo requestedVideoInfo = getRequestedVideo();
        // Only unfetched info triggers a fetch, keyed by the metadata GUID; the callback then
        // replaces the requested slot if the GUID still matches.
        if (requestedVideoInfo != null && (!requestedVideoInfo.isInfoFetched())) {
            fetchVideoInfo(requestedVideoInfo.getMetadata().getGUID());
        }

        Logger.d(logTag, "After setRequestedVideo\n" + describeState());
    }

    public synchronized VideoInfo getCurrentVideo() {
        return currentVideo;
    }

    public synchronized long getCurrentPosition() {
        return currentPosition;
    }

    public VideoStatus getVideoStatus() {
        return videoStatus;
    }

    public synchronized VideoInfo getCastIconVideo() {
        return castIconVideo;
    }

    public synchronized VideoInfo getRequestedVideo() {
        return requestedVideo;
    }

    public synchronized long getRequestedPosition() {
        return requestedPosition;
    }


    //
    // handle state change
    //
    public void onConnectedDeviceStateChange() {

        // Only DISCONNECTED and SCREEN_CONNECTED are acted on; every other state leaves the model
        // unchanged.
        DeviceStateManager.ConnectionState state = InstanceHolder.getInstance().getState();

        ScreenDevice device = InstanceHolder.getInstance().getScreenConnectedDevice();

        if (state == DeviceStateManager.ConnectionState.DISCONNECTED || state == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {

            Logger.d(logTag, "onConnectedDeviceStateChange");

            ScreenDevice oldDevice = getConnectedDevice();
            // Does nothing when the same device (by equals) is already connected.
            if (oldDevice == null || !oldDevice.equals(device)) {

                if (device == null) {
                    disconnectDevice();
                } else {
                    if (oldDevice != null) {
                        // When switching devices, the old one is disconnected first, so its
                        // receiver is removed and STOPPED_ON_DISCONNECT is sent for its video.
                        disconnectDevice();
                    }
                    setConnectedDevice(device);
                    // Register for sync messages
                    ScreenDevice connectedDevice = getConnectedDevice();
                    // Unlike the action methods, this assumes the new device has a non-null
                    // deviceController.
                    connectedDevice.deviceController.getChannel().addReceiver(this);

                    // A device already playing seeds the current slot from its channel's stored
                    // sync state. That channel must be a ConnectionStateController, or the cast
                    // throws ClassCastException.
                    if (connectedDevice.deviceController.isVideoPlaying()) {
                        Logger.d(logTag, String.format("[%s] VIP on device", connectedDevice.friendlyName));

                        // Update the current video from the channel's sync message state
                        ConnectionStateController connectionstatecontroller = ((ConnectionStateController) (connectedDevice.deviceController.getChannel()));
                        SyncMessageState syncMessageState = connectionstatecontroller.getReceiver();
                        updateVideo(syncMessageState.guid, syncMessageState.title,
                                syncMessageState.imageUrl, syncMessageState.isLive, syncMessageState.position, syncMessageState.isDvrSupported);

                    } else {
                        Logger.d(logTag, String.format("[%s] NO VIP on device", connectedDevice.friendlyName));
                    }

                    // Resume requested video if it is different from current video
                    VideoInfo requestedVideo = getRequestedVideo();
                    VideoInfo currentVideo = getCurrentVideo();
                    // Resumes the requested video only when its GUID differs from the current one;
                    // a requested video that is already playing is left alone.
                    if (requestedVideo != null && (currentVideo == null || !currentVideo.getGUID().equals(requestedVideo.getGUID()))) {
                        Logger.v(logTag, String.format("Starting video from model: [\"%s\" %s on %s", requestedVideo.getTitle(), getRequestedPosition(), device.friendlyName));
                        playVideo(new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean nothing) {
                                Logger.v(logTag, "Start video from model success");
                            }

                            @Override
                            public void onFailure(BelsarioError error) {
                                Logger.e(logTag, "Start video from model failure");
                            }
                        }, false);
                    }
                }
            }
        }

    }

    public void disconnectDevice() {
        ScreenDevice device = getConnectedDevice();
        // Order matters: remove the receiver so no more sync messages arrive, emit the stop, clear
        // the current slot, then forget the device. The requested slot is kept for a later device.
        if (device != null) {
            // Unregister from sync messages
            if (device.deviceController != null) {
                device.deviceController.getChannel().removeReceiver(this);
            }

            // Send a stopped on disconnect status message for the current video
            VideoInfo videoInfo = getCurrentVideo();
            if (videoInfo != null) {
                VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
                videoStatusMessage.setGUID(videoInfo.getGUID());
                videoStatusMessage.setVideoStatus("STOPPED_ON_DISCONNECT");
                emit(videoStatusMessage);
            }

            // Finally forget everything
            clearCurrentVideo();

            setConnectedDevice((ScreenDevice) null);
        }
    }

    /**
     * Global sync message picker for any updates to
     * video info
     * <p>
     * Just update the models and raise it to higher layers
     */
    @Override
    public void onReceive(SyncMessage message) {

        Logger.v(logTag, "Sync message update: " + message.toString());

        if (message instanceof VideoStatusMessage) {

            VideoStatusMessage videoStatusMessage = (VideoStatusMessage) message;


            String vstat = videoStatusMessage.getVideoStatus();
            // An ad status of INTERRUPTED ends the video just like the listed video statuses.
            if ("FINISHED".equals(vstat) || "INTERRUPTED".equals(vstat) || "INTERRUPTED".equals(videoStatusMessage.getAdStatus())
                    || "STOPPED_ON_DISCONNECT".equals(vstat) || "FAILED".equals(vstat)) {
                VideoInfo currentVideo = getCurrentVideo();
                // An ending message for any GUID other than the current one is dropped without
                // being emitted.
                if (currentVideo != null && videoStatusMessage.getGUID().equals(currentVideo.getGUID())) {
                    Logger.d(logTag, "Current video finished/interrupted/failed");

                    // Emit the video status message so other components can handle the video end/interruption messages
                    emit(videoStatusMessage);

                    clearCurrentVideo();
                }
            }

            // handle the case that this is a new message
            else if (message instanceof HelloMessage) {
                // Reached only when the message is also a HelloMessage with a non-ending status;
                // with no video in progress, nothing is updated or emitted.
                HelloMessage helloMessage = (HelloMessage) message;
                if (helloMessage.isVideoInProgress()) {
                    updateVideo(videoStatusMessage.getGUID(), videoStatusMessage.getTitle(), videoStatusMessage.getImageURL(),
                            videoStatusMessage.isLive(), videoStatusMessage.getVideoPosition(), videoStatusMessage.isDVRSupported());
                    updateVideoStatus(videoStatusMessage);
                    // Reemit the message from the hello
                    emit(videoStatusMessage);
                }
            }
            //
            // Else this is a regular update, can update model
            //
            else {

                // Each regular update goes through updateVideo first, so the position and possibly
                // a new current video are in place before the status is merged and re-emitted.
                updateVideo(videoStatusMessage.getGUID(), videoStatusMessage.getTitle(), videoStatusMessage.getImageURL(),
                        videoStatusMessage.isLive(), videoStatusMessage.getVideoPosition(), videoStatusMessage.isDVRSupported());

                updateVideoStatus(videoStatusMessage);

                emit(videoStatusMessage);
            }
        }
    }

    /* Public action helpers */

    public void pause() {
        VideoInfo videoInfo = getCurrentVideo();
        if (videoInfo != null) {
            ScreenDevice device = getConnectedDevice();
            if (device != null && device.deviceController != null) {
                Logger.d(logTag, "Calling pause on " + videoInfo);
                device.deviceController.pause(videoInfo);
            }
        }
    }

    public void play() {
        VideoInfo videoInfo = getCurrentVideo();
        if (videoInfo != null) {
            ScreenDevice device = getConnectedDevice();
            if (device != null && device.deviceController != null) {
                Logger.d(logTag, "Calling play on " + videoInfo);
                device.deviceController.play(videoInfo);
            }
        }
    }

    /**
     * Needs a current video, because copy() is called on it; the position is copied as well.
     */
    public void saveCurrentToRequestedVideo() {
        synchronized (this) {
            requestedVideo = currentVideo.copy();
            requestedPosition = currentPosition;
            autoPlayDisabled = false;
        }
        Logger.d(logTag, "After saveCurrentToRequestedVideo\n" + describeState());
    }

    public boolean isAutoPlayDisabled() {
        return autoPlayDisabled;
    }

    /**
     * Same as stopVideo, with the reason fixed to "stop_implicit".
     */
    public boolean stopImplicit() {
        String reason = "stop_implicit";
        return stopVideo(reason);
    }

    /**
     * Needs a cast-icon video, because copy() is called on it; unlike the other switches, it
     * leaves autoPlayDisabled unchanged.
     */
    public void switchCastIconVideoToRequestedVideo() {
        synchronized (this) {
            requestedVideo = castIconVideo.copy();
            requestedPosition = castIconPosition;
            castIconVideo = null;
            castIconPosition = 0;
        }
        Logger.d(logTag, "After switchCastIconVideoToRequestedVideo\n" + describeState());
    }

    /**
     * Needs a requested video. The position moves with it, and the requested slot is emptied.
     */
    public void switchRequestedToCurrentVideo() {
        synchronized (this) {
            currentVideo = requestedVideo.copy();
            currentPosition = requestedPosition;

            requestedVideo = null;
            requestedPosition = 0;
            autoPlayDisabled = false;
        }

        Logger.d(logTag, "After switchRequestedToCurrentVideo\n" + describeState());
    }

}
