/*
 * An asynchronous bridge between the SDK and the app's own video model. Every lookup answers
 * through an ICommandCallback, so the app may complete it later. playOnLocalDevice hands the video
 * back to the phone's player.
 */
package tv.belsario.api;

import android.content.Context;

import tv.belsario.api.session.VideoStatus;
import tv.belsario.utils.ICommandCallback;

/**
 * Implemented by the app: the SDK asks it for its video objects and their metadata and stream
 * info, and hands playback back to the phone through playOnLocalDevice.
 */
public interface ISmartPlayAdapter {

    /**
     * Rebuilds the app's video object from the GUID of its {@link VideoMetadata}.
     */
    void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback);

    void getMetadataFromVideo(Object appVideo, ICommandCallback<VideoMetadata> callback);

    /**
     * The ScreenType carries the target device's type name and stream info, so the answer can
     * differ for each kind of device.
     */
    void getStreamingInfoFromVideo(Object appVideo, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback);

    void playOnLocalDevice(Context context, Object appVideo, long position, boolean autoPlay);

    /**
     * As above, with the last status the TV reported (position, tracks), or null.
     */
    void playOnLocalDevice(Context context, Object appVideo, long position, boolean autoPlay, VideoStatus lastVideoStatus);
}
