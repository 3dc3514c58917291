/*
 * Turns a possibly null title ID into a metric pivot by passing it, the allowlist and the label
 * "Other" to ReportableString.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.amazon.avod.metrics.pmet.util.Separator;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A pivot with title ID.
 */
public class TitleIdPivot implements MetricParameter {

    private final String mTitleId;

    private final Set<String> mTitleIdPivotsAllowlist;

    /**
     * The title ID may be null, but the allowlist may not: a null allowlist makes checkNotNull
     * throw NullPointerException.
     */
    public TitleIdPivot(@Nullable final String titleId,
                        @Nonnull final Set<String> titleIdPivotsWhitelist) {
        mTitleId = titleId;
        mTitleIdPivotsAllowlist = Preconditions.checkNotNull(titleIdPivotsWhitelist, "titleIdPivotsWhitelist");
    }

    @Nonnull
    @Override
    public String toReportableString() {
        // With a title ID present, the result is the colon separator's reportable string followed
        // by ReportableString's output. With no title ID, the branch below applies instead.
        if (mTitleId != null) {
            return String.format(Locale.US, "%s%s",
                                 Separator.COLON.toReportableString(),
                                 (new ReportableString(
                                         mTitleId,
                                         mTitleIdPivotsAllowlist,
                                         "Other")).toReportableString());
        } else {
            // Returns the shared unavailable string from PlaybackPmetMetricReporter without adding
            // a colon prefix, unlike the non-null branch.
            return PlaybackPmetMetricReporter.UNAVAILABLE_REPORTABLE_STRING.toReportableString();
        }
    }

}
