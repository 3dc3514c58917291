/*
 * Names the failures of DASH URL resolution and turns each into a ReportableString whose accepted
 * values are exactly the enum's own constant names, with UNKNOWN_ERROR as the fallback.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Errors met while resolving DASH fragment and manifest URLs against their base URLs.
 */
public enum FragmentURLResolutionPmetMetrics {
    FRAGMENT_URL_RESOLUTION_ERROR,
    FRAGMENT_URL_HIERARCHICAL_PARSING_ERROR;

    private static final Set<String> ERROR_NAMES = new HashSet<>();
    static {
        // The static block runs after every constant exists, so values() already lists them all
        // and the set holds exactly their names; a new constant joins the set with no further
        // change.
        for (final FragmentURLResolutionPmetMetrics metric : FragmentURLResolutionPmetMetrics.values()) {
            ERROR_NAMES.add(metric.name());
        }
    }

    public static ReportableString toReportableString(@Nonnull final FragmentURLResolutionPmetMetrics metric) {
        Preconditions.checkNotNull(metric, "metric");
        return new ReportableString(metric.name(), ERROR_NAMES, "UNKNOWN_ERROR");
    }
}
