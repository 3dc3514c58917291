/*
 * Single callback that receives each VideoStatusMessage, with the same signature as the
 * presenter's onVideoStatus.
 */
package tv.belsario.repackaged;

import tv.belsario.sync.message.VideoStatusMessage;

public interface VideoStatusListener {

  public void onVideoStatus(VideoStatusMessage statusMessage);
}
