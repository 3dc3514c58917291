/*
 * Fetches metadata for a video source by passing it to the SmartPlay adapter on a background
 * thread and forwarding the adapter's success or failure, unchanged, to the command's callback.
 */
package tv.belsario.repackaged;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Gets the video metadata from the current video source
 */
public class GetVideoMetadataCommand extends Command<VideoMetadata> {
    private Object videoSource;

    public GetVideoMetadataCommand(Object videosource) {
        this.videoSource = videosource;
    }

    @Override
    protected void action(final ICommandCallback<VideoMetadata> callback) {
        // The wrapper callback adds no thread switch, so results reach the caller on whatever
        // thread the adapter uses.
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                BelsarioContext.getInstance().getSmartPlayAdapter().getMetadataFromVideo(videoSource, new ICommandCallback<VideoMetadata>() {
                    @Override
                    public void onSuccess(VideoMetadata metadata) {
                        callback.onSuccess(metadata);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        callback.onFailure(error);
                    }
                });
            }
        });
    }
}
