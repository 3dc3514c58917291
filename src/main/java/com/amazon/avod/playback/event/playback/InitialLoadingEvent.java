/*
 * Playback event marking the initial load of a title, carrying the title ID as given, with no null
 * check, plus the timestamp held by the PlaybackEvent superclass.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

/**
 * Signals initial loading of a given video asset.
 */
public class InitialLoadingEvent extends PlaybackEvent {
    private final String mTitleId;
    
    public InitialLoadingEvent(final TimeSpan eventTimeStamp, final String titleId) {
        super(eventTimeStamp);
        this.mTitleId = titleId;
    }
    
    public String getTitleId() {
        return mTitleId;
    }
}
