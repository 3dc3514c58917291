/*
 * Records, for QA logging, whether a playback start or stop event arrived with request parameters
 * carrying the matching ping type, and sends both flags after each event. The flags live in one
 * shared instance and only ever change from false to true. Once set, a flag is reported as true on
 * every later call.
 */
package com.amazon.avod.qahooks;

import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

public class AuditPingLogger {

    private static final String START_PING_TYPE = "=1";
    private static final String STOP_PING_TYPE = "=3";
    private static final String PLAYBACK_START_EVENT = "PlaybackStartEvent";
    private static final String PLAYBACK_STOP_EVENT = "PlaybackStopEvent";

    private boolean mIsValidStartPingType = false;
    private boolean mIsValidStopPingType = false;
    private final static String PINGTYPE = "pingtype";

    private AuditPingLogger() {
    
    }

    public static AuditPingLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void onStarted(@Nonnull final PlaybackEvent playerEvent, @Nonnull final String requestParams) {
        // Matching is by substring. The event's toString must contain the event name, and the
        // params must contain "pingtype=1" for start or "pingtype=3" for stop. For example, a stop
        // event with params "a=b&pingtype=3" sets only the stop flag.
        if (playerEvent.toString().contains(PLAYBACK_START_EVENT) && requestParams.contains(PINGTYPE.concat(START_PING_TYPE))) {
            setValidStartPingType();
        } else if (playerEvent.toString().contains(PLAYBACK_STOP_EVENT) && requestParams.contains(PINGTYPE.concat(STOP_PING_TYPE))) {
            setValidStopPingType();
        }

        // Sends on every call, even when no flag changed, with the current value of both flags.
        QALog.newQALog(PlaybackQAEvent.AUDIT_PING)
                .addMetric(PlaybackQAMetric.START_PING, getValidAuditPingType(PLAYBACK_START_EVENT))
                .addMetric(PlaybackQAMetric.STOP_PING, getValidAuditPingType(PLAYBACK_STOP_EVENT))
                .send();
    }

    private void setValidStartPingType() {
        mIsValidStartPingType = true;
    }

    private void setValidStopPingType() {
        mIsValidStopPingType = true;
    }

    /**
     * Any name other than the start event name, including an unknown one, returns the stop flag.
     */
    public boolean getValidAuditPingType(@Nonnull final String eventName) {
        if (eventName.equals(PLAYBACK_START_EVENT)) {
            return mIsValidStartPingType;
        } else {
            return mIsValidStopPingType;
        }
    }

    private static class SingletonHolder {
        private static final AuditPingLogger INSTANCE = new AuditPingLogger();
    }
}
