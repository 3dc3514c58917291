/*
 * Converts the optional rendition block of a PRS response into the app's ReturnedTitleRendition
 * model. When the block is present, each optional string field falls back to an empty string,
 * audit pings are mapped one by one through WireTypeToAuditPing, and the time-shift part is handed
 * to the injected TimeShiftPolicyTransformer. When the block is absent, a warning is logged and a
 * model with every field null is returned. Apart from that delegate the transformer keeps no
 * state, so calls on one instance share only the delegate's flags.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atvplaybackresource.AuditPing;
import com.amazon.atvplaybackresource.ResponseTitleRendition;
import com.amazon.avod.content.urlvending.ReturnedTitleRendition;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class that transforms wire types from PRS into internal app memory.
 */
public class ReturnedTitleRenditionTransformer
{
    /**
     * Turns the wire time-shift block into a TimeShiftPolicy; it keeps mutable flags between calls
     * and is reused by every transform call on this instance.
     */
    private final TimeShiftPolicyTransformer mTimeShiftPolicyTransformer;

    /** Default constructor. */
    ReturnedTitleRenditionTransformer()
    {
        // Creates a fresh delegate, so this instance does not share time-shift state with any
        // delegate passed to another instance.
        this(new TimeShiftPolicyTransformer());
    }

    /**
     * Constructor taking the time shift policy transformer used by {@link #transform(Optional)}.
     */
    ReturnedTitleRenditionTransformer(@Nonnull final TimeShiftPolicyTransformer transformer) {
        // Fails at construction with a NullPointerException naming the parameter, so transform
        // never has to null-check the delegate.
        mTimeShiftPolicyTransformer = Preconditions.checkNotNull(transformer, "timeShiftPolicyTransformer");
    }

    /**
     * Converts an optional PRS wire object into internal model object. Absent values become empty strings.
     *
     * @return never null
     */
    @Nonnull
    public ReturnedTitleRendition transform(@Nonnull final Optional<ResponseTitleRendition> returnedTitleRendition)
    {
        ReturnedTitleRendition returnedTitleRenditionModel;

        // The present branch fills strings with empty defaults; the absent branch builds a model
        // whose fields are all null.
        if (returnedTitleRendition.isPresent()) {
            final ResponseTitleRendition wireReturnedTitleRendition = returnedTitleRendition.get();

            // Process returned (deliverable) audioQuality
            final String returnedAudioQuality = wireReturnedTitleRendition.audioQuality.isPresent()
                    ? wireReturnedTitleRendition.audioQuality.get().getValue() : "";

            // Process contentId
            final String contentId = wireReturnedTitleRendition.contentId.or("");

            // Process returned (deliverable) videoQuality
            final String returnedVideoQuality = wireReturnedTitleRendition.videoQuality.isPresent()
                    ? wireReturnedTitleRendition.videoQuality.get().getValue() : "";

            // Process returned VideoMaterialType
            final String returnedVideoMaterialType =
                    wireReturnedTitleRendition.videoMaterialType.isPresent()
                            ? wireReturnedTitleRendition.videoMaterialType.get().getValue()
                            : "";

            // Process the titleId
            final String returnedTitleId = wireReturnedTitleRendition.titleId.or("");

            // Process auditPings
            ImmutableList<com.amazon.avod.content.urlvending.AuditPing> auditPings =
                    ImmutableList.<com.amazon.avod.content.urlvending.AuditPing>builder().build();

            // Without pings the list stays empty rather than null. With pings, toList runs the
            // lazy chain at once, so a null element in the wire list throws here through the check
            // in WireTypeToAuditPing.
            if (wireReturnedTitleRendition.auditPings.isPresent()) {
                auditPings = FluentIterable
                            .from(wireReturnedTitleRendition.auditPings.get())
                            .transform(new WireTypeToAuditPing())
                            .filter(Predicates.notNull())
                        .toList();
            }

            // Runs in the present branch whether or not timeShift itself is present; an absent
            // timeShift yields the current config flags.
            final TimeShiftPolicy timeShiftPolicy =
                    mTimeShiftPolicyTransformer.transform(wireReturnedTitleRendition.timeShift);

            // Example: a wire object with only contentId present gives a model with that
            // contentId, empty strings for audio, video, material type and title id, an empty ping
            // list, and the config-derived policy.
            returnedTitleRenditionModel = new ReturnedTitleRendition(
                    returnedAudioQuality, contentId, returnedVideoQuality,
                    returnedVideoMaterialType, returnedTitleId, auditPings, timeShiftPolicy);

        } else {
            PlayerDLog.warnf("ReturnedTitleRendition is absent in PRS response");

            // Here the ping list and the time-shift policy are null too, not empty or defaulted.
            returnedTitleRenditionModel = new ReturnedTitleRendition(
                    null, null, null, null, null, null, null);
        }

        return returnedTitleRenditionModel;
    }

    /** Converts wire audit pings into internal (memory) model objects. */
    public static class WireTypeToAuditPing implements Function<AuditPing, com.amazon.avod.content.urlvending.AuditPing>
    {
        /** Converts one audit ping, guarding against PRS sending a null item contained within collection. */
        @Nullable
        @Override
        public com.amazon.avod.content.urlvending.AuditPing apply(
                    @Nonnull final AuditPing auditPing) {
            // A null item throws NullPointerException with this message rather than being skipped;
            // a missing agency or url becomes an empty string below.
            Preconditions.checkNotNull(auditPing, "item from ImmutableList should not be null");

            return new com.amazon.avod.content.urlvending.AuditPing(
                    auditPing.adReportingAgency.or(""),
                    auditPing.url.or(""));
        }
    }
}
