/*
 * Marks that a manifest refresh happened for a given content and session type and stamps it with a
 * time; content and session type are handed to ContentEventBase.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * ContentEvent sent when a manifest file is refreshed
 */
public class ManifestRefreshEvent extends ContentEventBase {
    private final TimeSpan mEventTimeStamp;

    public ManifestRefreshEvent(final @Nonnull PlayableContent playableContent,
                                final @Nonnull ContentSessionType contentSessionType,
                                final @Nonnull TimeSpan eventTimeStamp) {
        super(playableContent, contentSessionType);
        // A null timestamp throws NullPointerException, so getEventTimeStamp never returns null.
        mEventTimeStamp = Preconditions.checkNotNull(eventTimeStamp, "eventTimeStamp");
    }

    public @Nonnull TimeSpan getEventTimeStamp() {
        return mEventTimeStamp;
    }
}
