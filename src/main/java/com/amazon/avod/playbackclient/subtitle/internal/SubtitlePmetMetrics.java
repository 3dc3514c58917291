/*
 * Names the subtitle rendering events that can be reported as metrics and turns each one into a
 * ReportableString. A static block collects every constant's name once, when the class loads.
 * toReportableString passes that whole set along with the chosen name, so a constant added here
 * joins the set with no other change.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

public enum SubtitlePmetMetrics {
    HORIZONTAL_SUBTITLE_WITH_BEFORE_ANNOTATION,
    HORIZONTAL_SUBTITLE_WITH_AFTER_ANNOTATION,
    VERTICAL_SUBTITLES,
    VERTICAL_SUBTITLES_WITH_BEFORE_ANNOTATION,
    VERTICAL_SUBTITLES_WITH_AFTER_ANNOTATION,
    TEXT_COMBINE,
    FONT_SHEAR,
    ROTATED_TEXT,
    MISSING_FONT_METRICS,
    RENDERED_IN_BAND_SUBTITLES;

    private static final Set<String> ERROR_NAMES = new HashSet<>();
    static {
        for (final SubtitlePmetMetrics metric : SubtitlePmetMetrics.values()) {
            ERROR_NAMES.add(metric.name());
        }
    }

    /**
     * A null metric fails with NullPointerException before anything is built.
     */
    public static ReportableString toReportableString(@Nonnull final SubtitlePmetMetrics metric) {
        Preconditions.checkNotNull(metric, "metric");
        return new ReportableString(metric.name(), ERROR_NAMES,
                                    "UNKNOWN_ERROR");
    }
}
