package com.amazon.avod.qahooks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.core.Framework;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Receives QA automation broadcast intents and passes each one to the {@link QATestFeature}
 * registered for its action, as long as QA broadcasts and the debug configuration are enabled.
 */
public class QAAutomationReceiver extends BroadcastReceiver {

    private static class SingletonHolder {
        private static final QAAutomationReceiver INSTANCE = new QAAutomationReceiver();
    }

    public static QAAutomationReceiver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private QAAutomationReceiver() {}

    /**
     * Keyed by intent action. Registering an action that already exists replaces its feature
     * class.
     */
    private final Map<String, Class<? extends QATestFeature>> FEATURE_ACTION_MAP = new HashMap<>();

    /**
     * False by default, so every broadcast is dropped until setEnabled(true) is called.
     */
    private boolean mIsQABroadcastsEnabled;

    /**
     * Enables or disables forwarding of QA broadcasts to features.
     *
     * @param isEnabled Enables or disables this receiver.
     */
    public void setEnabled(final boolean isEnabled) {
        mIsQABroadcastsEnabled = isEnabled;
    }

    /**
     * Register the map of featureActions and there mapped features.
     *
     * @param featureActions The featureActions to register.
     */
    public void registerFeatureActions(@Nonnull final Map<String, Class<? extends QATestFeature>> featureActions) {
        Preconditions.checkNotNull(featureActions, "featureActions");

        FEATURE_ACTION_MAP.putAll(featureActions);
    }

    /**
     * Filters through all received intents and determines if QA broadcasts are enabled for the
     * currently-running application and build configuration. If they are enabled, the intent will
     * be looked up to determine the corresponding action and broadcast the intent to the
     * corresponding listener.
     {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // Both the receiver flag and the debug configuration must be on before any feature is
        // looked up.
        if (mIsQABroadcastsEnabled && Framework.isDebugConfigurationEnabled()) {
            //Retrieve the feature that is responsible for listening on this broadcast.
            final Class<? extends QATestFeature> featureClass = FEATURE_ACTION_MAP.get(action);

            // An action with no mapped feature, including a null action, throws
            // IllegalStateException from onReceive.
            Preconditions.checkState(featureClass != null, "Action %s is not mapped to a feature.", action);

            //Lookup the instance of that feature.
            final QATestFeature feature = QAAutomationTestHooks.getInstance().getFeature(featureClass);

            // A mapped feature that has no active instance yet has its broadcast logged and
            // dropped.
            if (feature == null) {
                DLog.logf("The broadcast that was sent with action %s cannot be passed to the corresponding feature " +
                        "because the feature is still inactive.", action);
                return;
            }

            //Pass the intent to that responsible feature
            final TraceKey beginTrace = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                    "QAAutomationHooks: handleBroadcastIntent with action %s", action);
            feature.handleIntent(intent);
            // The trace is ended only if handleIntent returns normally.
            Profiler.endTrace(beginTrace);
        } else {
            DLog.logf("The broadcast that was sent with action %s cannot be passed to the corresponding feature " +
                    "because the current device has not been enabled for QA testing", action);
        }
    }

    /**
     * Returns the IntentFilter for this instance.  The built intent filter will filter intents
     * based on the actions that were registered via {@link #registerFeatureActions(Map)}.
     *
     * @return An intent filter that represents the registered featureActions from the mapped features.
     */
    @Nonnull
    public IntentFilter getIntentFilter() {
        // Built from the actions registered at the time of the call; actions registered later are
        // not included.
        final IntentFilter rtn = new IntentFilter();
        for (final String action : FEATURE_ACTION_MAP.keySet()) {
            rtn.addAction(action);
        }
        return rtn;
    }

}
