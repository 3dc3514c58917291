/*
 * Provides a process-wide QA switch that makes manifest acquisition fail on demand. handleIntent
 * turns it on or off from an intent's action extra. Code on the manifest path calls
 * blockManifestAcquisitionIfEnabled, which throws a NETWORK_ERROR ContentException while the
 * switch is on.
 */
package com.amazon.avod.media.service;

import android.content.Intent;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.qahooks.QATestFeature;
import com.amazon.avod.util.PlayerDLog;

import java.util.Locale;

public class QATriggerManifestAcquisitionFailure implements QATestFeature {
    private static final String ACTION_KEY = "action";
    private static final String DISABLE = "disable";
    private static final String ENABLE = "enable";
    /**
     * volatile so a change made by handleIntent on one thread is seen by the thread that checks
     * it, without locking.
     */
    private volatile boolean mShouldBlockManifestAcquisition = false;

    /**
     * Holder-class idiom: the instance is created when getInstance first touches this class, and
     * JVM class initialization runs that only once.
     */
    private static class SingletonHolder {
        private static final QATriggerManifestAcquisitionFailure INSTANCE = new QATriggerManifestAcquisitionFailure();

        private SingletonHolder() {
        }
    }

    private QATriggerManifestAcquisitionFailure() {
    }

    public static QATriggerManifestAcquisitionFailure getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void blockManifestAcquisitionIfEnabled() throws ContentException {
        if (this.mShouldBlockManifestAcquisition) {
            throw new ContentException(ContentException.ContentError.NETWORK_ERROR, "QA triggered manifest acquisition failure");
        }
    }

    @Override // com.amazon.avod.qahooks.QATestFeature
    public void handleIntent(Intent intent) {
        String action = intent.getStringExtra("action");
        PlayerDLog.logf("Received %s intent", action);
        if (action == null) {
            return;
        }
        // Locale.US keeps matching stable: under a Turkish default locale, "DISABLE" would
        // lowercase with a dotless i and fall to the default branch.
        String normalizedAction = action.toLowerCase(Locale.US);
        switch (normalizedAction) {
            case ENABLE:
                this.mShouldBlockManifestAcquisition = true;
                return;
            case DISABLE:
                this.mShouldBlockManifestAcquisition = false;
                return;
            default:
                PlayerDLog.errorf("Unsupported intent action %s", action);
                return;
        }
    }
}
