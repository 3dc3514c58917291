package com.amazon.avod.media.playback.support;

import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The upscaler state as toggled by the user.
 */
public enum UpscalerToggleState {
    /**
     * When the user enables upscaling.
     */
    ENABLED_USER_TOGGLE,

    /**
     * When the user disables upscaling.
     */
    DISABLED_USER_TOGGLE,

    /**
     * The lone semicolon ends the constant list so that static members can follow.
     */
    ;

    private static final Set<String> ALL_STATES = new HashSet<>();

    static {
        // Filled from values(), so every constant added later is automatically included in
        // ALL_STATES.
        for (final UpscalerToggleState state : UpscalerToggleState.values()) {
            ALL_STATES.add(state.name());
        }
    }

    /**
     * Converts the given toggle state into a reportable string.
     * @return State as a {@link ReportableString}.
     */
    @Nonnull
    public static ReportableString toReportableString(@Nonnull final UpscalerToggleState state) {
        Preconditions.checkNotNull(state, "state");
        // The name is reported against ALL_STATES, which holds every constant's name, with
        // "UNKNOWN" as the other argument.
        return new ReportableString(state.name(), ALL_STATES, "UNKNOWN");
    }
}
