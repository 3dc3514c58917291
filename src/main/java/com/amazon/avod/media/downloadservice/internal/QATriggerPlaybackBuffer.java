package com.amazon.avod.media.downloadservice.internal;

import android.content.Intent;

import com.amazon.avod.qahooks.QATestFeature;
import com.amazon.avod.util.PlayerDLog;

import java.net.HttpURLConnection;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Handles QA intents that make HTTP requests fail. The intent carries an action (enable/disable),
 * an optional response code to fail with, and an optional asset (manifest or fragment).
 * Without an asset, all requests are affected.
 */
public class QATriggerPlaybackBuffer implements QATestFeature {
    /**
     * Intent extra keys and values. Asset values are compared case-sensitively, while the action
     * is lowercased before matching.
     */
    private static final String ACTION_KEY = "action";
    private static final String RESPONSE_CODE_KEY = "responseCode";
    private static final String ASSET_KEY = "asset";
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";
    private static final String FRAGMENT = "fragment";
    private static final String MANIFEST = "manifest";

    /**
     * Lazy load the instance.
     */
    public static QATriggerPlaybackBuffer getInstance() {
        // The holder class is loaded on first call, so the instance is created lazily and only
        // once.
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void handleIntent(@Nonnull final Intent intent) {
        final String mode = intent.getStringExtra(ACTION_KEY);
        final String asset = intent.getStringExtra(ASSET_KEY);
        // Defaults to 404 when the intent carries no response code.
        final int responseCode = intent.getIntExtra(RESPONSE_CODE_KEY, HttpURLConnection.HTTP_NOT_FOUND);
        PlayerDLog.logf("QATriggerPlaybackBuffer received %s intent action, with response code: %s", mode, responseCode);

        if (mode == null) {
            //We can't enable/disable when we don't get a mode
            return;
        }
        // Locale.US keeps lowercasing independent of the device locale, so "ENABLE" still matches
        // on devices with locale-specific case rules.
        switch (mode.toLowerCase(Locale.US)) {
            case ENABLE:
                setIntentAction(asset, true, responseCode);
                break;
            case DISABLE:
                // Disabling always passes 200, ignoring any response code in the intent.
                setIntentAction(asset, false, HttpURLConnection.HTTP_OK);
                break;
            default:
                PlayerDLog.errorf("QATriggerPlaybackBuffer unsupported intent action: %s", mode);
        }

    }

    /**
     * Only "manifest", "fragment" or no asset change interceptor state. Any other value is logged
     * and leaves failures as they were.
     */
    private void setIntentAction(final String asset, final boolean enable, final int responseCode) {
        //only behave specifically if we request to fail a wanted asset
        //otherwise fail all http requests
        if (MANIFEST.equals(asset)) {
            PlayerDLog.logf("QATriggerPlaybackBuffer %s manifest request failure with response code %d",
                    enable ? ENABLE : DISABLE, responseCode);
            QAHttpRequestThrottlingInterceptor.setShouldFailManifestRequests(enable, responseCode);
        } else if (FRAGMENT.equals(asset)) {
            PlayerDLog.logf("QATriggerPlaybackBuffer %s fragment request failure with response code %d",
                    enable ? ENABLE : DISABLE, responseCode);
            QAHttpRequestThrottlingInterceptor.setShouldFailFragmentsRequests(enable, responseCode);
        } else if (asset == null) {
            PlayerDLog.logf("QATriggerPlaybackBuffer %s all request failure with response code %d",
                    enable ? ENABLE : DISABLE, responseCode);
            QAHttpRequestThrottlingInterceptor.setShouldFailAllRequests(enable, responseCode);
        } else {
            PlayerDLog.errorf("QATriggerPlaybackBuffer unsupported intent asset: %s", asset);
        }
    }

    private QATriggerPlaybackBuffer() {
    }

    private static class SingletonHolder {
        private static final QATriggerPlaybackBuffer INSTANCE = new QATriggerPlaybackBuffer();
    }
}
