/*
 * Records an app crash as an error event on the shared MediaEventQueue. reportCrash packs whether
 * the app was in the foreground, the exception message and a stack trace into an
 * AloysiusErrorEvent and adds it without any media context; initialize and terminate do nothing.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.AloysiusReportingExtensionsConfig;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Reporter for REX.
 */
public class AloysiusCrashEventReporter implements MediaEventReporter {

    private static final String CRASH_MESSAGE_FORMAT = "APP_CRASH:%s";
    private static final String FOREGROUND = "FG";
    private static final String BACKGROUND = "BG";

    private final MediaEventQueue mMediaEventQueue;

    public AloysiusCrashEventReporter(@Nonnull final MediaEventQueue mediaEventQueue) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
    }

    @Override
    public void initialize() {
    }

    @Override
    public void terminate() {
    }

    /**
     * Reports App crash to aloysius.
     */
    public void reportCrash(final boolean inForeground,
                            @Nonnull final Throwable exception) {
        // The generic message becomes "APP_CRASH:FG" or "APP_CRASH:BG", formatted with Locale.US
        // so it doesn't vary with device locale; a null exception message becomes empty; the stack
        // trace is taken from the cause when one exists, else from the exception itself; the fatal
        // flag is read from the config singleton on each call, so a config change applies to the
        // next crash reported.
        mMediaEventQueue.add(new AloysiusErrorEvent.Builder()
                        .genericMessage(String.format(Locale.US, CRASH_MESSAGE_FORMAT, inForeground ? FOREGROUND : BACKGROUND))
                        .specificMessage(Strings.nullToEmpty(exception.getMessage()))
                        .type(AloysiusErrorEvent.Type.Unknown) // crash events are always "Unknown"
                        .fatal(AloysiusReportingExtensionsConfig.getInstance().shouldReportREXCrashAsFatal())
                        .stackTrace(exception.getCause() != null ? exception.getCause().getStackTrace() : exception.getStackTrace())
                        .consumptionId(null)
                        .build()
                );
    }
}
