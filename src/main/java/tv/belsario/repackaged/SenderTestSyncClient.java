/*
 * Builds and sends the response message to a get-video-info request. An error response carries the
 * error and the request's message id. Otherwise the fields are copied from the video info, and
 * from its metadata and stream info where those exist. The message is sent even when both
 * arguments are null, and then only its type is set.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SenderTestSyncClient extends DefaultSyncClient {

    private static final String TAG = "SenderTestSyncClient";

    public void sendVideoInfoResponse(String messageId, VideoInfo videoInfo, BelsarioError error) {

        SenderTestGetVideoInfoMessage rsp = new SenderTestGetVideoInfoMessage();
        rsp.setType("rsp");

        // If an error occurs, construct a response with the error object and send.
        // Otherwise, populate the various response attributes from the video info object.
        if (error != null) {
            rsp.error = error;
            rsp.setGUID(messageId);
        } else if (videoInfo != null) {
            rsp.setTitle(videoInfo.getTitle());
            // In the success case the GUID comes from the video info, not from messageId.
            rsp.setGUID(videoInfo.getGuid());
            rsp.setIsLive(videoInfo.isLive());
            rsp.setImageURL(videoInfo.getImageUrl());

            VideoMetadata videoMetadata = videoInfo.getMetadata();
            if (videoMetadata != null) {
                rsp.setVideoDescription(videoMetadata.getDescription());
                // Cue points are copied into a new list, so the message holds its own list.
                rsp.setCuepoints(new ArrayList<>(videoMetadata.getCuePoints()));
                rsp.setCustomMetadata(videoMetadata.getCustomMetadata());
            }

            VideoStreamInfo streamInfo = videoInfo.getStreamInfo();
            if (streamInfo != null) {
                // Stream fields are set only when stream info exists, and protocol and DRM are
                // sent as their enum values.
                rsp.setVideoURL(streamInfo.getVideoURL());
                rsp.setProtocolType(streamInfo.getScreenProtocol().getValue());
                rsp.setDrmType(streamInfo.getDRM().getValue());
                rsp.setDrmLicenseURL(streamInfo.getDrmLicenseURL());
                rsp.setDrmCustomData(streamInfo.getDrmCustomData());
                rsp.setCustomStreamInfo(streamInfo.getCustomStreamInfo());
            }
        }

        send(rsp, null);

        Logger.d(TAG, String.format("[%s] Sent GetVideoInfo message %s", getClass().getSimpleName(), rsp));

    }
}
