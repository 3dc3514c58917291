/*
 * A singleton QA hook that turns test intents into forced playback failures. handleIntent reads
 * the type and action extras and sets one of two flags, and triggerFatalIfEnabled throws a
 * PlaybackException based on those flags. A single fatal clears itself after one throw, while a
 * permanent fatal keeps throwing until a disable action arrives. The permanent flag is checked
 * first, so it wins when both are set.
 */
package com.amazon.avod.playback.player;

import android.content.Intent;

import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.qahooks.QATestFeature;
import com.amazon.avod.util.PlayerDLog;

import java.util.Locale;

public class QATriggerPlaybackFatal implements QATestFeature {
    private boolean mShouldTriggerSingleFatal = false;
    private boolean mShouldTriggerPermanentFatal = false;
    private static final String TYPE_KEY = "type";
    private static final String ACTION_KEY = "action";
    private static final String SINGLE = "single";
    private static final String PERMANENT = "permanent";
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";

    /**
     * The holder class defers creating the instance until getInstance first runs, and the JVM's
     * class initialization creates it once.
     */
    private static class SingletonHolder {
        static final QATriggerPlaybackFatal INSTANCE = new QATriggerPlaybackFatal();
    }

    public static QATriggerPlaybackFatal getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private QATriggerPlaybackFatal() { }

    /**
     * Throws a PlaybackException while a permanent fatal is enabled, or once when a single
     * fatal has been requested.
     */
    void triggerFatalIfEnabled() throws PlaybackException {
        if (mShouldTriggerPermanentFatal) {
            throw new PlaybackException("QA triggered permanent fatal!");
        } else if (mShouldTriggerSingleFatal) {
            // Clearing the flag before the throw lets the next call pass, unless another single
            // request has arrived.
            mShouldTriggerSingleFatal = false;
            throw new PlaybackException("QA triggered single fatal!");
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        final String intentType = intent.getStringExtra(TYPE_KEY);
        final String intentAction = intent.getStringExtra(ACTION_KEY);

        PlayerDLog.logf("QATriggerPlaybackFatal received %s intentType %s intentAction", intentType, intentAction);

        String type = intentType;
        // With no type given, the request is treated as permanent, so the action extra then
        // decides enable or disable.
        if (intentType == null) {
            PlayerDLog.errorf("QATriggerPlaybackFatal null intent type, defaulting to permanent");
            type = PERMANENT;
        }
        // Lowercasing with a fixed locale lets "SINGLE" or "Single" match the lowercase constants.
        final String typeLowerCase = type.toLowerCase(Locale.US);

        switch (typeLowerCase) {
            case SINGLE:
                mShouldTriggerSingleFatal = true;
                break;
            case PERMANENT:
                // With no action, a permanent request leaves the flag unchanged.
                if (intentAction == null) {
                    PlayerDLog.errorf("QATriggerPlaybackFatal null intent action");
                    return;
                }
                final String actionLowerCase = intentAction.toLowerCase(Locale.US);
                switch (actionLowerCase) {
                    case ENABLE:
                        mShouldTriggerPermanentFatal = true;
                        break;
                    case DISABLE:
                        mShouldTriggerPermanentFatal = false;
                        break;
                    default:
                        PlayerDLog.errorf("QATriggerPlaybackFatal unsupported intent action: %s", intentAction);
                }
                break;
            default:
                // The log shows the type as received, not the lowercased form.
                PlayerDLog.errorf("QATriggerPlaybackFatal unsupported intent type: %s", intentType);
        }
    }
}
