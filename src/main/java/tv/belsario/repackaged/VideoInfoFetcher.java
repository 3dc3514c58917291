/*
 * Loads a video by guid in three chained steps on one VideoInfo: info by guid, then metadata, then
 * streaming info. Each step starts only after the previous one succeeds with a non-null response.
 * The first failure or null response ends the chain with an error built for that step. Success
 * hands the filled VideoInfo to the caller. The callback is held weakly and cleared after its
 * first notification, so it gets at most one result per run, and none if it has been garbage
 * collected.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class VideoInfoFetcher implements AsyncAction<VideoInfo> {

    /**
     * Step names, passed to BelsarioError.newError by buildError and used there to pick the
     * fallback message.
     */
    private static final String operationVideoInfo = "getVideoInfoByGUID";
    private static final String operationMetadata = "getMetadataFromVideo";
    private static final String operationStreamInfo = "getStreamingInfoFromVideo";

    private final String fetch;
    /**
     * Either a new VideoInfo or the one passed in; every step fills this same object, which is
     * returned on success.
     */
    private final VideoInfo videoInfo;

    private WeakReference<ICommandCallback<VideoInfo>> callbackRef;

    VideoInfoFetcher(String fetch) {
        this.fetch = fetch;
        this.videoInfo = new VideoInfo();
    }

    VideoInfoFetcher(String fetch, VideoInfo videoInfo) {
        this.fetch = fetch;
        this.videoInfo = videoInfo;
    }

    @Override
    public void run(final ICommandCallback<VideoInfo> callback) {

        // Held only weakly, so the caller must keep its callback reachable until the chain ends or
        // the result is silently dropped. Each run replaces the previous reference.
        callbackRef = new WeakReference<ICommandCallback<VideoInfo>>(callback);

        this.videoInfo.getVideoInfoByGUID(fetch, new ICommandCallback<Object>() {

            @Override
            public void onSuccess(Object response) {

                // A null response is treated as a failure, with the generated guid message.
                if(response == null) {
                    notifyFailure(buildError(null, operationVideoInfo));
                } else {
                    fetchMetadata();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                notifyFailure(buildError(error, operationVideoInfo));
            }
        });

    }

    /***
     * Fetch metadata for video only if its successfully fetched
     */
    private void fetchMetadata() {

        this.videoInfo.getMetadataFromVideo(new ICommandCallback<VideoMetadata>() {

            @Override
            public void onSuccess(VideoMetadata response) {

                if(response == null) {
                    notifyFailure(buildError(null, operationMetadata));
                } else {
                    fetchStreamInfo();
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                notifyFailure(buildError(belsarioError, operationMetadata));
            }
        });
    }

    /***
     * Fetch stream info for video only if metadata fetch is successful
     */
    private void fetchStreamInfo() {
        // Streaming info is requested with a newly constructed ScreenType.
        this.videoInfo.getStreamingInfoFromVideo(new ScreenType(), new ICommandCallback<VideoStreamInfo>() {

            @Override
            public void onSuccess(VideoStreamInfo response) {

                if(response == null) {
                    notifyFailure(buildError(null, operationStreamInfo));
                } else {
                    notifySuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                notifyFailure(buildError(belsarioError, operationStreamInfo));
            }
        });
    }

    private void notifyFailure(BelsarioError belsarioError) {

        // Self remove this callback if not already done
        if(callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onFailure(belsarioError);
            // Clearing after the call means any later notification for this run finds no callback
            // and is ignored.
            callbackRef.clear();
        }
    }

    private void notifySuccess() {
        // Self remove this callback if not already done
        if(callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onSuccess(videoInfo);
            callbackRef.clear();
        }
    }

    private boolean hasErrorMessage(BelsarioError belsarioError) {
        return belsarioError != null && !TextUtils.isEmpty(belsarioError.getMessage()) ;
    }

    /**
     * Passes on a non-empty incoming message but always creates a new error from the step name.
     * For example, a metadata failure with an empty message becomes
     * newError("getMetadataFromVideo", "Failed to fetch video metadata for guid: " + fetch).
     */
    private BelsarioError buildError(BelsarioError error, final String operation) {

        String message;
        if(hasErrorMessage(error)) {
            message = error.getMessage();
        } else {
            switch (operation) {

                case operationVideoInfo:
                    message = "Failed to fetch video info for guid: " + fetch;
                    break;
                case operationMetadata:
                    message = "Failed to fetch video metadata for guid: " + fetch;
                    break;
                case operationStreamInfo:
                    message = "Failed to fetch video stream info for guid: " + fetch;
                    break;
                default:
                    message = "Unknown error";
                    break;
            }
        }
        error = BelsarioError.newError(operation, message);
        return error;
    }
}
