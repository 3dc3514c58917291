/*
 * Lets test tooling inject playback failures and buffering changes by sending an Intent whose
 * "action" extra names the event. getInstance hands out one shared instance, and prepare stores
 * the listeners to drive. handleIntent matches each action case-insensitively and maps it to one
 * call on those listeners. An absent action is ignored and an unknown one is only logged.
 */
package com.amazon.avod.playback.sye;

import android.content.Intent;

import com.amazon.avod.playback.sye.listeners.NotificationHandler;
import com.amazon.avod.playback.sye.listeners.SyeErrorRetryHandler;
import com.amazon.avod.playback.sye.listeners.SyeErrorTerminationHandler;
import com.amazon.avod.playback.sye.listeners.SyeEventForwarder;
import com.amazon.avod.qahooks.QATestFeature;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.sye.PlayerError;
import com.amazon.sye.PlayerState;

import java.util.Locale;

/**
 * Implements {@link QATestFeature} so that manual failures can be induced from the command line
 * or automation framework.
 *
 * Supported values of the "action" extra: induce_mid_stream_failover, induce_mid_stream_fallback,
 * induce_quit, disable_buffer, enable_buffer.
 */
public class QATriggerSyePlayer implements QATestFeature {
    private static final String ACTION_KEY = "action";

    private static final String INDUCE_MID_STREAM_FAILOVER = "induce_mid_stream_failover";
    private static final String INDUCE_MID_STREAM_FALLBACK = "induce_mid_stream_fallback";
    private static final String INDUCE_QUIT = "induce_quit";
    private static final String ENABLE_BUFFER = "enable_buffer";
    private static final String DISABLE_BUFFER = "disable_buffer";
    /**
     * Passed as the third argument of onErrorRetry for an induced failover; 50000 ms is 50
     * seconds.
     */
    private static final int RETRY_AFTER_MILLIS = 50000;

    private SyeEventForwarder mSyeEventForwarder;
    private SyeErrorRetryHandler mSyeErrorRetryHandler;
    private SyeErrorTerminationHandler mSyeErrorTerminationHandler;
    private NotificationHandler mNotificationHandler;

    private QATriggerSyePlayer() {
    }

    public static QATriggerSyePlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class, and with it INSTANCE, is initialized only on the first getInstance call,
     * and the JVM's class initialization makes that single construction thread-safe.
     */
    private static class SingletonHolder {
        private static final QATriggerSyePlayer INSTANCE = new QATriggerSyePlayer();
    }

    /**
     * Stores the handlers used by handleIntent, and a later call replaces all four. For the
     * fallback, quit and buffer actions, a handler passed as null makes that action do nothing.
     */
    public void prepare(final SyeEventForwarder syeEventForwarder,
                        final SyeErrorRetryHandler syeErrorRetryHandler,
                        final SyeErrorTerminationHandler syeErrorTerminationHandler,
                        final NotificationHandler notificationHandler) {
        mSyeEventForwarder = syeEventForwarder;
        mSyeErrorRetryHandler = syeErrorRetryHandler;
        mSyeErrorTerminationHandler = syeErrorTerminationHandler;
        mNotificationHandler = notificationHandler;
    }

    /**
     * Key implementation of QA triggered failures, current implementation does
     *     not return any indication of success or failure, nor does it verify
     *     each input.
     *
     * @param intent Intent message received by the service
     */
    @Override
    public void handleIntent(final Intent intent) {
        // getStringExtra returns null when the extra is missing; the check below turns that into a
        // no-op after logging.
        final String action = intent.getStringExtra(ACTION_KEY);
        PlayerDLog.logf("Received %s intent", action);

        if (action == null) {
            return;
        }

        // Lowercasing with Locale.US keeps matching independent of the device locale, so
        // "INDUCE_QUIT" matches induce_quit even where locale rules map letters differently.
        switch (action.toLowerCase(Locale.US)) {
            case INDUCE_MID_STREAM_FAILOVER:
                final String optionalReason = "test failed";
                // Reports a communication timeout to the retry handler with a fixed reason text
                // and RETRY_AFTER_MILLIS.
                mSyeErrorRetryHandler.onErrorRetry(PlayerError.kCommunicationTimeout, optionalReason, RETRY_AFTER_MILLIS);
                break;
            case INDUCE_MID_STREAM_FALLBACK:
                if (mSyeErrorTerminationHandler != null) {
                    // Reports a communication timeout as a midstream error, with null as the first
                    // argument.
                    mSyeErrorTerminationHandler.handleMidstreamError(null, PlayerError.kCommunicationTimeout);
                }
                break;
            case INDUCE_QUIT:
                if (mNotificationHandler != null) {
                    mNotificationHandler.handleCompleted();
                }
                break;
            case ENABLE_BUFFER:
                if (mSyeEventForwarder != null) {
                    // Passes kPlaying then kStalled to the forwarder; disable_buffer passes the
                    // same two states in the opposite order.
                    mSyeEventForwarder.onStateChange(PlayerState.kPlaying, PlayerState.kStalled);
                }
                break;
            case DISABLE_BUFFER:
                if (mSyeEventForwarder != null) {
                    mSyeEventForwarder.onStateChange(PlayerState.kStalled, PlayerState.kPlaying);
                }
                break;
            default:
                // Unknown actions are logged with their original casing and otherwise ignored;
                // nothing is thrown.
                PlayerDLog.errorf("Unsupported intent action: %s", action);
        }
    }
}
