package com.amazon.avod.qahooks;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A grab bag of test hooks that can be enabled to add automation-friendly functionality. All
 * test hooks are dependent on a global value which must be enabled. By default, hooks are disabled
 * so as to ensure this functionality is not enabled during general consumer operation, and that it
 * is not dependent on having a debug build.
 */
public class QAAutomationTestHooks {
    /**
     * Volatile so a change made by setEnabled on one thread is seen by getInstance on another.
     * Hooks stay off until setEnabled(true) is called.
     */
    private static volatile boolean sIsEnabled = false;

    private final Map<Class<QATestFeature>, QATestFeature> mFeatures;

    /**
     * The flag is read on every call, so a caller that keeps the returned instance keeps it after
     * the flag changes. Features activated on the real instance stay stored while disabled and
     * come back when re-enabled.
     */
    public static final QAAutomationTestHooks getInstance() {
        if (sIsEnabled) {
            return SingletonHolder.INSTANCE;
        } else {
            return SingletonHolder.NO_OP_INSTANCE;
        }
    }

    private QAAutomationTestHooks() {
        mFeatures = new HashMap<Class<QATestFeature>, QATestFeature>();
    }

    /**
     * @param enabled Flag to indicate whether QA test hooks should be enabled on not.
     */
    public static void setEnabled(final boolean enabled) {
        sIsEnabled = enabled;
        // Only enabling sends an event; disabling is silent.
        if (enabled) {
            QALog.newQALog(CoreQAEvent.TOGGLE_QA_HOOKS).addMetric(CoreQAMetric.ENABLED, enabled).send();
        }
    }

    /**
     * QA test hooks features should be added to this method implementation.
     * @param feature the feature to activate
     */
    public void activateFeature(@Nonnull final QATestFeature feature) {
        activateFeature(feature, null, null);
    }

    /**
     * Extends {@link #activateFeature(QATestFeature)} by allowing an extra metric to be added to the
     * {@link com.amazon.avod.qahooks.CoreQAEvent#FEATURE_ACTIVATION} event.  Only one extra metric can be added.
     * @param feature the feature to activate
     * @param metric extra metric to include in logged metrics.  Ignored if null
     * @param value value of the extra metric.  Ignored if {@code metric} is {@code null}
     */
    public void activateFeature(@Nonnull final QATestFeature feature,
            @Nullable final QALog.QALoggableMetric metric,
            @Nullable final String value) {
        // The extra metric is attached only when both metric and value are non-null.
        boolean hasMetric = metric != null && value != null;
        activateFeature(feature, QALog.newQALog(CoreQAEvent.FEATURE_ACTIVATION).addMetricIf(hasMetric, metric, value));

    }

    @SuppressWarnings("unchecked")
    private void activateFeature(@Nonnull final QATestFeature feature, @Nonnull final QALog log) {
        Preconditions.checkNotNull(feature, "feature");
        Preconditions.checkNotNull(log, "log");
        // Features are keyed by their exact runtime class, so a second instance of an already
        // active class is rejected and the first one stays.
        if (mFeatures.containsKey(feature.getClass())) {
            DLog.errorf("Attempted to activate the %s feature that has already been activated.", feature.getClass().getSimpleName());
            return;
        }

        // The activation event is sent only for a feature that is actually stored.
        log
            .addMetric(CoreQAMetric.FEATURE, feature.getClass().getSimpleName())
            .send();
        // The cast is needed because getClass() returns Class<? extends QATestFeature>.
        mFeatures.put((Class<QATestFeature>) feature.getClass(), feature);
    }

    /**
     * Deactivates a feature. Use the feature type to determine which feature to deactivate.
     * @param feature the feature to deactivate
     */
    public void deactivateFeature(@Nonnull final QATestFeature feature) {
        Preconditions.checkNotNull(feature, "feature");
        if (!mFeatures.containsKey(feature.getClass())) {
            DLog.errorf("Attempted to deactivate the %s feature that was never activated.", feature.getClass().getSimpleName());
            return;
        }

        QALog.newQALog(CoreQAEvent.FEATURE_DEACTIVATION)
            .addMetric(CoreQAMetric.FEATURE, feature.getClass().getSimpleName())
            .send();
        mFeatures.remove(feature.getClass());
    }

    /**
     * Queries the hooks for a specific activated feature.
     * @param featureType the class of the feature to query
     * @return The feature if it exists
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public QATestFeature getFeature(final Class<? extends QATestFeature> featureType) {
        // Lookup is by exact class, so passing a supertype or interface returns null. Null also
        // means the feature is not active.
        return mFeatures.get(featureType);
    }

    /**
     * Singleton holder idiom instance
     */
    private static class SingletonHolder {
        private static final QAAutomationTestHooks INSTANCE = new QAAutomationTestHooks();
        private static final QAAutomationTestHooks NO_OP_INSTANCE = new NoOpQAAutomationTestHooks();
    }

    /**
     * Noop version of the singleton that guarantees every access is a no-op
     */
    private static class NoOpQAAutomationTestHooks extends QAAutomationTestHooks {
        private NoOpQAAutomationTestHooks() {
        }

        @Override
        public void activateFeature(final QATestFeature feature) {
            // No-op
        }

        @Override
        public void deactivateFeature(final QATestFeature feature) {
            // No-op
        }

        /**
         * The no-op instance always answers null, so callers must handle a missing feature.
         */
        @Override
        public QATestFeature getFeature(final Class<? extends QATestFeature> featureType) {
            // No-op
            return null;
        }
    }
}
