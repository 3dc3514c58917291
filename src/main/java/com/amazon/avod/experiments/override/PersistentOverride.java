/*
 * Stores a per-weblab debug override as two persisted config values: an enabled flag and the
 * chosen treatment. Setting an override writes both, while resetting clears only the flag, so the
 * last treatment stays stored but is ignored while the flag is off. MobileWeblab checks
 * isOverrideEnabled before asking for the treatment.
 */
package com.amazon.avod.experiments.override;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.PersistentConfigBase;

import com.amazon.avod.experiments.WeblabTreatment;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * A persisted debug override of a weblab's treatment.
 */
public class PersistentOverride extends PersistentConfigBase {
    private static final String DEBUG_ENABLED_FORMAT = "Debug_override_enabled_%s_%s";
    private static final String DEBUG_TREATMENT_FORMAT = "Debug_override_treatment_%s_%s";
    private static final boolean ENABLED = true;
    private static final WeblabTreatment DEFAULT_DEBUG_VALUE = WeblabTreatment.C;

    private final ConfigurationValue<Boolean> mTreatmentOverrideEnabled;
    private final ConfigurationValue<WeblabTreatment> mTreatmentOverride;

    /**
     * Creates an override config for the given weblab.
     */
    public PersistentOverride(final @Nonnull String weblab,
                              final @Nonnull String nameSuffix) {
        Preconditions.checkNotNull(weblab, "weblab");

        // Keys combine the weblab name and the suffix, so weblab "W" with suffix "debugOrQaHooks"
        // gets Debug_override_enabled_W_debugOrQaHooks, and different suffixes keep separate
        // overrides for the same weblab.
        final String overrideEnabledKey = String.format(Locale.US, DEBUG_ENABLED_FORMAT, weblab, nameSuffix);
        final String treatmentKey = String.format(Locale.US, DEBUG_TREATMENT_FORMAT, weblab, nameSuffix);

        // The flag defaults to false, so no override applies until setTreatmentOverride is called.
        mTreatmentOverrideEnabled = newBooleanConfigValue(overrideEnabledKey, !ENABLED);

        mTreatmentOverride = newEnumConfigValue(treatmentKey, DEFAULT_DEBUG_VALUE, WeblabTreatment.class);
    }

    /**
     * Disables override.
     * See {@link PersistentOverride#isOverrideEnabled()}
     */
    public void resetOverride() {
        mTreatmentOverrideEnabled.updateValue(!ENABLED);
    }

    /**
     * Enable override to return the given treatment.
     */
    public void setTreatmentOverride(final @Nonnull WeblabTreatment treatment) {
        mTreatmentOverrideEnabled.updateValue(ENABLED);
        mTreatmentOverride.updateValue(treatment);
    }

    /**
     * Whether the override is enabled.
     */
    public boolean isOverrideEnabled() {
        return mTreatmentOverrideEnabled.getValue();
    }

    /**
     * Returns the stored override treatment.
     */
    public @Nonnull WeblabTreatment getTreatmentOverride(final @Nonnull String weblab) {
        // The argument is only null-checked; the returned treatment comes from the key fixed at
        // construction, not from this name.
        Preconditions.checkNotNull(weblab, "name");

        return mTreatmentOverride.getValue();
    }
}
