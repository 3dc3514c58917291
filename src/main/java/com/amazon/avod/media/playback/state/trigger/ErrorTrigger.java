/*
 * Wraps a media error code as a playback trigger whose type is always ERROR, so any code receiving
 * the trigger reads the specific error through getErrorCode.
 */
package com.amazon.avod.media.playback.state.trigger;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.error.MediaErrorCode;

public class ErrorTrigger implements Trigger<PlayerTriggerType> {
    private final MediaErrorCode mErrorCode;

    public ErrorTrigger(MediaErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    public MediaErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public PlayerTriggerType getType() {
        return StandardPlayerTriggerType.ERROR;
    }
}
