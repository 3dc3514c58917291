/*
 * Keeps one process-wide record of the current manifest type, starting as OTHER. Each onStarted
 * call stores the new type, sends it as a QA metric and writes it to the debug log.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;

/**
 * Used to log the Manifest type for QA hooks.
 */
public class DashManifestTypeLogger {
    private Manifest.ManifestType mManifestType;

    private DashManifestTypeLogger() {
        mManifestType = Manifest.ManifestType.OTHER;
    }

    public static DashManifestTypeLogger getInstance() {
        // The holder class is initialized on first call, so the JVM's class loading rules create
        // the single instance lazily and thread-safely.
        return SingletonHolder.INSTANCE;
    }

    public void onStarted(@Nonnull final Manifest.ManifestType manifestType) {
        // Stored first so that the metric and the log line both read the new type.
        setManifestType(manifestType);
        QALog.newQALog(PlaybackQAEvent.MANIFEST_TYPE)
                .addMetric(PlaybackQAMetric.MANIFEST_TYPE, getManifestType())
                .send();
        PlayerDLog.logf("Manifest Type %s logged for QA hook", getManifestType());
    }

    private void setManifestType(final Manifest.ManifestType manifestType) {
        mManifestType = manifestType;
    }

    public Manifest.ManifestType getManifestType() {
        return mManifestType;
    }

    private static class SingletonHolder {
        private static final DashManifestTypeLogger INSTANCE = new DashManifestTypeLogger();
    }
}
