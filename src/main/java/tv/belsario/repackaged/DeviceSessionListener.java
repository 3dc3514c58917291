/*
 * Callbacks for a device session, each tied to the VideoInfo involved: connection, position and
 * progress updates, stop, disconnect and errors; SessionEventListener separately receives dispatch
 * and result events.
 */
package tv.belsario.repackaged;

public interface DeviceSessionListener {

  public interface SessionEventListener {

    public void onDispatch(
        VideoInfo videoInfo, DeviceVideoStatus videoStatus, PlaybackInfo playbackInfo, CardStatus cardStatus);
  
    public void onResult(VideoInfo videoInfo, Object param);
  }

  boolean isActive();

  void onPositionChanged(VideoInfo videoInfo, long playerPosition);

  void onConnected(VideoInfo videoInfo);

  void onStopped(VideoInfo videoInfo);

  void onDisconnected(VideoInfo videoInfo);

  void onProgress(VideoInfo videoInfo, long playerPosition);

  void onError(VideoInfo videoInfo, String errorMessage);
}
