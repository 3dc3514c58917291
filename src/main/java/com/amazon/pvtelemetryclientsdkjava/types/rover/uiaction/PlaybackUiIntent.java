/*
 * Describes the intent to control playback, holding the control used and the playhead position.
 * getType fixes the serialized type to Playback.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public class PlaybackUiIntent extends UiIntent {
    public PlaybackUiIntent() {
        control = null;
        playhead = null;
    }

    public PlaybackUiIntent(PlaybackControlType control,
                            Long playhead) {
        this.control = control;
        this.playhead = playhead;
    }

    private final PlaybackControlType control;

    /**
     * A boxed Long, so the playhead can be absent (null), as the no-argument constructor leaves
     * it.
     */
    private final Long playhead;

    @Override
    public UiIntentType getType() { return UiIntentType.Playback; }

    public PlaybackControlType getControl() { return this.control; }
    public Long getPlayhead() { return this.playhead; }
}
