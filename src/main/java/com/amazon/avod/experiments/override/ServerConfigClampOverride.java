package com.amazon.avod.experiments.override;

import amazon.android.config.ServerConfigBase;

import com.amazon.avod.experiments.WeblabTreatment;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * A server config override for weblab.
 */
public class ServerConfigClampOverride extends ServerConfigBase {

    private static final String CLAMP_FORMAT = "Weblab_clamp_%s";

    /**
     * Returns the treatment the given weblab is clamped to by server config, if any.
     */
    public @Nonnull Optional<WeblabTreatment> getClamp(final @Nonnull String weblab) {
        Preconditions.checkNotNull(weblab, "weblabName");
        // Reads "Weblab_clamp_<name>" with a null default. An unset or unrecognized value gives
        // absent, and matching ignores case.
        return WeblabTreatment.fromString(newStringConfigValue(
                String.format(Locale.US, CLAMP_FORMAT, weblab), null).getValue());
    }
}
