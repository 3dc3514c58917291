/*
 * Keeps a GUID-to-image-URL cache for videos started through sendStartVideo and uses it to
 * override the image URL in incoming video status messages. sendStartVideo records the video's
 * image after the normal send. onReceive rewrites matching status messages before passing every
 * message to the superclass, so downstream receivers see the cached URL.
 */
package tv.belsario.repackaged;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class VideoImageSelectorExtension extends SyncClientExtension {

    protected final String tag = "SyncVideoImageSelectorExtension";
    private StringKeyValueStore imageCache;

    public VideoImageSelectorExtension(SyncChannel syncChannel, StringKeyValueStore imageCache) {
        super(syncChannel);
        this.imageCache = imageCache;
    }

    @Override
    public void sendStartVideo(VideoInfo videoInfo, long currentPosition) {
        super.sendStartVideo(videoInfo, currentPosition);

        // super.sendStartVideo has already run here; a null video info only skips caching.
        if (videoInfo == null ) {
            Logger.w(tag, "Video info is null at start");
            return;
        }

        Logger.d(tag, "Sender onStart Image Url = "+videoInfo.getImageUrl() +" Guid = "+videoInfo.getGuid());
        imageCache.put(videoInfo.getGuid(),videoInfo.getImageUrl());
    }


    @Override
    public void onReceive(SyncMessage message) {
        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage videoStatusMessage = (VideoStatusMessage)message;
            // A cache miss leaves the message's own image URL unchanged.
            String videoImageURLFromCache = imageCache.get(videoStatusMessage.getGUID());
            Logger.d(tag,"onReceive Image Url "+videoStatusMessage.getImageURL()+" for Guid = "+videoStatusMessage.getGUID());
            if(videoImageURLFromCache != null){
                Logger.d(tag,"Image Url available in cache "+videoImageURLFromCache+" for Guid = "+videoStatusMessage.getGUID());
                videoStatusMessage.setImageURL(videoImageURLFromCache);
            }else {
                Logger.d(tag,"onReceive Image Url not available in cache");
            }
            Logger.d(tag,"Image Url used in Player card V3 = "+videoStatusMessage.getImageURL());

        }
        // This runs for every message, including ones that are not status messages, and after any
        // rewrite, so the superclass sees the updated URL.
        super.onReceive(message);
    }
}
