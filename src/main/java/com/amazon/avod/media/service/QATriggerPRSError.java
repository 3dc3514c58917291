/*
 * Provides a process-wide QA switch that makes the PRS step fail on demand, set from an intent's
 * action extra. triggerPRSErrorIfEnabled, callable only within this package, throws a
 * SERVICE_ERROR ContentException while the switch is on. The lazy singleton, volatile flag and
 * case folding work as in the manifest-failure trigger.
 */
package com.amazon.avod.media.service;

import android.content.Intent;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.qahooks.QATestFeature;
import com.amazon.avod.util.PlayerDLog;

import java.util.Locale;

public class QATriggerPRSError implements QATestFeature {
    private static final String ACTION_KEY = "action";
    private static final String DISABLE = "disable";
    private static final String ENABLE = "enable";
    private volatile boolean mShouldTriggerPRSError = false;

    private static class SingletonHolder {
        private static final QATriggerPRSError INSTANCE = new QATriggerPRSError();

        private SingletonHolder() {
        }
    }

    private QATriggerPRSError() {
    }

    public static QATriggerPRSError getInstance() {
        return SingletonHolder.INSTANCE;
    }

    void triggerPRSErrorIfEnabled() throws ContentException {
        if (this.mShouldTriggerPRSError) {
            throw new ContentException(ContentException.ContentError.SERVICE_ERROR, "QA triggered PRS fatal!");
        }
    }

    @Override // com.amazon.avod.qahooks.QATestFeature
    public void handleIntent(Intent intent) {
        // Only "enable" and "disable", in any letter case, change the switch. A missing extra
        // returns after logging, and any other value is logged as an error with the switch left
        // unchanged.
        String action = intent.getStringExtra("action");
        PlayerDLog.logf("Received %s intent", action);
        if (action == null) {
            return;
        }
        String normalizedAction = action.toLowerCase(Locale.US);
        switch (normalizedAction) {
            case ENABLE:
                this.mShouldTriggerPRSError = true;
                return;
            case DISABLE:
                this.mShouldTriggerPRSError = false;
                return;
            default:
                PlayerDLog.errorf("Unsupported intent action: %s", action);
                return;
        }
    }
}
