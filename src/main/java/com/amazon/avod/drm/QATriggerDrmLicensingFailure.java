package com.amazon.avod.drm;

import android.content.Intent;

import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.qahooks.QATestFeature;
import com.amazon.avod.util.PlayerDLog;

import java.util.Locale;

/**
 * A QA hook for triggering DRM licensing failure to test client-side error handling.  This is meant
 * to facilitate manual and automated QA testing of client-side error handling in the face of DRM
 * licensing failures.
 */
public class QATriggerDrmLicensingFailure implements QATestFeature {
    private static final String ACTION_KEY = "action";
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";

    /**
     * Volatile so a toggle from handleIntent is seen by threads calling triggerFailureIfEnabled.
     */
    private volatile boolean mShouldTriggerFailure = false;

    private QATriggerDrmLicensingFailure() { }

    public static QATriggerDrmLicensingFailure getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Throws only while enabled; otherwise returns and licensing proceeds.
     */
    public void triggerFailureIfEnabled() throws DrmLicensingException {
        if (mShouldTriggerFailure) {
            throw new DrmLicensingException("QA hook initiated failure");
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getStringExtra(ACTION_KEY);
        PlayerDLog.logf("Received %s intent", action);
        // A missing action extra is logged and ignored, leaving the state unchanged.
        if (action != null) {
            // Locale.US keeps matching independent of device locale; under a Turkish locale
            // "DISABLE" would lowercase with a dotless i and miss.
            switch (action.toLowerCase(Locale.US)) {
                case ENABLE:
                    mShouldTriggerFailure = true;
                    break;
                case DISABLE:
                    mShouldTriggerFailure = false;
                    break;
                // Unknown actions are logged and leave the state as is.
                default:
                    PlayerDLog.errorf("Unsupported intent action: %s", action);
            }
        }
    }

    /**
     * The instance is created on first getInstance call, and class initialization guarantees one
     * instance across threads.
     */
    private static class SingletonHolder {
        private static final QATriggerDrmLicensingFailure INSTANCE = new QATriggerDrmLicensingFailure();
    }
}
