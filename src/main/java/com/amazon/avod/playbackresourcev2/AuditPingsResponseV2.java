/*
 * Reads a ping response shaped as {"result": {"auditPings": [...]}, "error": {...}} and flattens
 * it. Jackson builds the private AuditPingsResult from the "result" object, and the constructor
 * lifts its list into an Optional next to an optional error. The static
 * transformToAuditPingsResponse turns that list into the imported AuditPing type. It goes through
 * the wire-format AuditPing builder and ReturnedTitleRenditionTransformer.WireTypeToAuditPing. The
 * error is kept for callers, and the transform does not look at it.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.playbackresource.ReturnedTitleRenditionTransformer;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AuditPingsResponseV2 {

    /**
     * Grouping object to mirror structure in http response.
     */
    private static class AuditPingsResult {
        /**
         * Stays null when the "result" object has no "auditPings" key or that key is JSON null;
         * the outer constructor turns this into absent.
         */
        @Nullable
        private final ImmutableList<AuditPingV2> mAuditPings;

        @JsonCreator
        public AuditPingsResult(final @Nullable @JsonProperty("auditPings") ImmutableList<AuditPingV2> auditPings) {
            mAuditPings = auditPings;
        }
    }

    private final Optional<ImmutableList<AuditPingV2>> mAuditPings;
    private final Optional<Prsv2Error> mError;

    @JsonCreator
    public AuditPingsResponseV2(final @Nullable @JsonProperty("result") AuditPingsResult result,
                                final @Nullable @JsonProperty("error") Prsv2Error error) {
        // A missing "result" and a "result" without a list both end as absent, so callers handle a
        // single "no pings" case.
        if (result != null) {
            mAuditPings = Optional.fromNullable(result.mAuditPings);
        } else {
            mAuditPings = Optional.absent();
        }
        mError = Optional.fromNullable(error);
    }

    @Nonnull
    public Optional<ImmutableList<AuditPingV2>> getAuditPings() {
        return mAuditPings;
    }

    @Nonnull
    public Optional<Prsv2Error> getError() {
        return mError;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("auditPings", mAuditPings)
            .add("error", mError)
            .toString();
    }

    /**
     * Transforms the given {@link AuditPingsResponseV2} into the equiv. list of {@link AuditPing}s.
     * If auditPings is absent, an empty list will be returned.
     *
     * @param auditPingsV2Response PRSv2 Ping responses
     * @return A list valid {@link AuditPing}s, and possibly empty.
     */
    @Nonnull
    public static ImmutableList<AuditPing> transformToAuditPingsResponse(
            @Nonnull final AuditPingsResponseV2 auditPingsV2Response) {
        Preconditions.checkNotNull(auditPingsV2Response, "auditPingsV2Response");

        // An absent list returns the empty list at once. A present but empty list gives the same
        // result, because the loop runs zero times.
        final ImmutableList<AuditPingV2> auditPingsV2 = auditPingsV2Response.getAuditPings().orNull();
        if (auditPingsV2 == null) {
            return ImmutableList.of();
        }

        // Two AuditPing types meet here. This builder makes the wire-format type, and the
        // transformer below maps it to the imported type returned to callers.
        final ImmutableList.Builder<com.amazon.atvplaybackresource.AuditPing> wList = new ImmutableList.Builder<>();

        for (final AuditPingV2 auditPingV2 : auditPingsV2) {
            final com.amazon.atvplaybackresource.AuditPing.Builder wAuditPing =
                    new com.amazon.atvplaybackresource.AuditPing.Builder();
            // Absent fields are copied as null, and the wire object is built even when both fields
            // are null. Whether that object survives is up to the transformer.
            wAuditPing.url = auditPingV2.getUrl().orNull();
            wAuditPing.adReportingAgency = auditPingV2.getAdReportingAgency().orNull();
            wList.add(wAuditPing.build());
        }

        // Any element the transformer maps to null is dropped, so the result can be shorter than
        // the input. For example, three pings with one rejected give a list of two.
        final ImmutableList<AuditPing> auditPings = FluentIterable.from(wList.build())
                .transform(new ReturnedTitleRenditionTransformer.WireTypeToAuditPing())
                .filter(Predicates.notNull()).toList();
        return auditPings;
    }

}
