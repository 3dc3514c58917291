/*
 * Names the states a playback can be in, including three separate pause causes.
 */
package tv.belsario.repackaged;

public enum PlaybackState {
    SELECTED,
    LOADING,
    PLAYING,
    PAUSED_BY_UNKNOWN,
    PAUSED_BY_AD,
    PAUSED_BY_USER,
    BUFFERING,
    FAILED,
    INTERRUPTED,
    FINISHED,
    UNKNOWN;
}
