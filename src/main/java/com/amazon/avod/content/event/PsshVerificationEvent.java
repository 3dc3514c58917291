/*
 * Reports, for a given content and session type, the boolean result of a key rotation check;
 * content and session type are handed to ContentEventBase.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

import javax.annotation.Nonnull;

/**
 * ContentEvent that tells whether key rotation had happened or not.
 */
public class PsshVerificationEvent extends ContentEventBase {
    private final boolean mHasKeyRotated;

    public PsshVerificationEvent(final @Nonnull PlayableContent playableContent,
                                 final @Nonnull ContentSessionType contentSessionType,
                                 final boolean hasKeyRotated) {
        super(playableContent, contentSessionType);
        // Stored as given with no check, since both true and false are valid results.
        mHasKeyRotated = hasKeyRotated;
    }

    public boolean hasKeyRotated() {
        return mHasKeyRotated;
    }
}
