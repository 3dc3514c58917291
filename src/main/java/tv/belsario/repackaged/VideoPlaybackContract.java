/*
 * Pairs a playback presenter, a Card typed on PlaybackView that takes VideoStatusMessage updates
 * and refreshes the UI for the video, with a view that gets play, pause, stop, ready and time
 * callbacks and also listens for card dismissal.
 */
package tv.belsario.repackaged;

import tv.belsario.sync.message.VideoStatusMessage;

public interface VideoPlaybackContract {

  interface PlaybackPresenter extends Card<PlaybackView> {

    public void onVideoStatus(VideoStatusMessage statusMessage);

    public void updateUIForVideo();
    @Deprecated
    void onBuffering();
    @Deprecated
    void onSeek(long duration, long position);
    @Deprecated
    void onSeekTo(long duration, long position);
    @Deprecated
    void onClosed();
  }

  interface PlaybackView extends CardDismissListener {

    public void onPlayingChanged(boolean playingChanged);

    public void onPlay();

    public void onReady();

    public void onPause();

    public void onStop();

    public void onDeviceTimeUpdate(VideoInfo videoInfo, long position);

    public void onTimeUpdate(long position);
  }
}
