/*
 * Converts a deserialized channel schedule response into a ChannelScheduleModel and drops entries
 * that cannot be placed on the timeline. parse builds one ScheduleItemTransformer per call,
 * holding the lookback and the optional linear-restrictions response, and applies it to each wire
 * entry. Entries mapped to null are filtered out before the result is copied into an immutable
 * list. For each kept entry, the transformer decorates the title, matches the entry against
 * restricted programs to derive a PIN restriction, and carries the lookback into the item's DVR
 * window.
 */
package com.amazon.avod.liveschedule;

import com.amazon.atv.parentalcontrols.GetLinearRestrictionsResponse;
import com.amazon.atv.parentalcontrols.RestrictedProgram;
import com.amazon.atv.parentalcontrols.RestrictionReason;
import com.amazon.atv.schedule.ChannelSchedule;
import com.amazon.atv.schedule.ChannelScheduleEntry;
import com.amazon.atv.schedule.ScheduleTime;
import com.amazon.atv.schedule.TimeZone;
import com.amazon.atv.title.Title;
import com.amazon.atv.title.v1.TitleV1;
import com.amazon.avod.contentrestriction.Restrictions;
import com.amazon.avod.contentrestriction.RestrictionsBuilder;
import com.amazon.avod.core.ContentRestrictionDataModel;
import com.amazon.avod.core.constants.RestrictionType;
import com.amazon.avod.playbackresource.CatalogTitleModel;
import com.amazon.avod.servicetypes.transformers.coverarttitlemodel.TitleDecorationTransformer;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Transforms schedule objects from our wire type {@link ChannelSchedule} to the internal
 * {@link ChannelScheduleModel}
 */
public class ChannelScheduleParser {
    /**
     * Transform the wire representation, which is a direct binding from the deserialized JSON
     * returned from the schedule API, to our internal representation
     * @param wireType wire type object representing the response from the schedule API service
     * @param lookbackSec the seconds of time before "now"
     * @param getLinearRestrictionsResponseOptional the user's restricted titles
     * @return {@link ChannelScheduleModel} non-wire internal schedule POJO
     */
    public @Nonnull ChannelScheduleModel parse(@Nonnull final ChannelSchedule wireType, @Nonnull final Optional<Long> lookbackSec,
            @Nonnull Optional<GetLinearRestrictionsResponse> getLinearRestrictionsResponseOptional) {
        // Only the wire object and the lookback are checked here; a null restrictions optional is
        // rejected by the transformer's constructor instead.
        Preconditions.checkNotNull(wireType, "wireType");
        Preconditions.checkNotNull(lookbackSec, "lookbackSec");

        // A new transformer per parse call means its memoized title decorator is shared by the
        // entries of this one schedule only.
        final ScheduleItemTransformer scheduleItemTransformer = new ScheduleItemTransformer(lookbackSec, getLinearRestrictionsResponseOptional);

        // Channel id and name are passed through unchanged; only the entry list is transformed.
        final ImmutableList<ScheduleItem> scheduleList = getTransformedSchedule(wireType.scheduled, scheduleItemTransformer);

        return new ChannelScheduleModel(wireType.channelID, wireType.channelName, scheduleList);
    }

    private ImmutableList<ScheduleItem> getTransformedSchedule(
            final Optional<ImmutableList<ChannelScheduleEntry>> apiScheduleOptional,
            @Nonnull final ScheduleItemTransformer scheduleItemTransformer) {
        // An absent entry list yields an empty schedule rather than an error, so the caller still
        // gets a model.
        if (!apiScheduleOptional.isPresent()) {
            return ImmutableList.<ScheduleItem> of();
        }

        // Lists.transform and Iterables.filter are lazy views, so the single pass made by copyOf
        // calls apply once per entry and discards the nulls from skipped entries; the result keeps
        // wire order minus the unusable entries.
        final List<ScheduleItem> transformedSchedule = Lists.transform(apiScheduleOptional.get(), scheduleItemTransformer);
        final Iterable<ScheduleItem> nonNullItems = Iterables.filter(transformedSchedule, Predicates.notNull());

        return ImmutableList.copyOf(nonNullItems);
    }

    /**
     * Maps one wire entry to a ScheduleItem, or to null when the entry cannot be used; returning
     * null instead of throwing lets the caller skip that entry and keep the rest.
     */
    static class ScheduleItemTransformer implements Function<ChannelScheduleEntry, ScheduleItem> {
        private final Optional<Long>                              mLookbackSeconds;
        /**
         * Memoized, so the decorator is created on first use and then reused for every entry this
         * transformer handles.
         */
        private final Supplier<TitleDecorationTransformer>        mTitleDecorationTransformerSupplier;
        /**
         * The user's restricted titles
         */
        private final Optional<GetLinearRestrictionsResponse>     mGetLinearRestrictionsResponseOptional;

        ScheduleItemTransformer(@Nonnull final Optional<Long> lookbackSec, @Nonnull final Optional<GetLinearRestrictionsResponse> getLinearRestrictionsResponse) {
            // Default wiring wraps a fresh-decorator supplier in Suppliers.memoize, so at most one
            // TitleDecorationTransformer is built per transformer instance.
            this(lookbackSec, getLinearRestrictionsResponse, Suppliers.memoize(new TitleDecorationTransformerSupplier()));
        }

        ScheduleItemTransformer(
                @Nonnull final Optional<Long> lookbackSec,
                @Nonnull final Optional<GetLinearRestrictionsResponse> getLinearRestrictionsResponse,
                @Nonnull final Supplier<TitleDecorationTransformer> titleDecorationTransformerSupplier) {
            this.mLookbackSeconds = Preconditions.checkNotNull(lookbackSec, "lookbackSec");
            this.mTitleDecorationTransformerSupplier = Preconditions.checkNotNull(titleDecorationTransformerSupplier,
                    "titleDecorationTransformerSupplier");
            this.mGetLinearRestrictionsResponseOptional = Preconditions.checkNotNull(getLinearRestrictionsResponse, "getLinearRestrictionsResponseOptional");
        }

        @Override
        public @Nullable ScheduleItem apply(final @Nonnull ChannelScheduleEntry wireScheduleItem) {
            // The title is decorated before the time checks, so a decoration warning can be logged
            // even for an entry that is then dropped.
            final Optional<CatalogTitleModel> titleModel = getTitleModel(wireScheduleItem.title);
            ScheduleItem modelItem = null;

            // An entry missing its time block, start time or end time skips this block and returns
            // null, which removes it from the schedule.
            if (wireScheduleItem.time.isPresent() && wireScheduleItem.time.get().startTime.isPresent() && wireScheduleItem.time.get().endTime.isPresent()) {
                final ScheduleTime scheduleTime = wireScheduleItem.time.get();
                
                // We expect times only to be in GMT/UTC, so if we get anything else, we become
                // unprepared for what may come next
                final TimeZone timezone = scheduleTime.timezone.orNull();
                // An absent time zone passes; only an explicit zone other than GMT or UTC drops
                // the entry.
                if (timezone != null && timezone != TimeZone.GMT && timezone != TimeZone.UTC) {
                    // Note: Expectation of the the method that calls this transformation is that
                    // failing to transform one object will incur in skipping that object, but not
                    // failing the entire transformation.
                    Preconditions2.failWeakly("shortened time zone returned by content schedule service. Unable to parse into UTC, so display time will be wrong");
                    return null;
                }

                // The restriction found for this entry, if any, is combined with the title card to
                // build the restriction model.
                Optional<ContentRestrictionDataModel> restrictionModel = ContentRestrictionDataModel.newBuilder().
                        buildFromTitleCard(wireScheduleItem.title, getRestrictions(wireScheduleItem));
                // The lookback seconds become the item's DVR window, and items built here never
                // carry a time-shift policy and are never marked as live events.
                modelItem = new ScheduleItem(titleModel, restrictionModel, wireScheduleItem.titleId,
                        scheduleTime.startTime.get(), scheduleTime.endTime.get(), mLookbackSeconds, null, false);
            }
            return modelItem;
        }

        /**
         * Returns a restriction only when the entry's title id is among the identifiers of a
         * restricted program whose start time roughly matches and whose reason is
         * TIME_RESTRICTED_RATING; the first program that matches on title decides the result, and
         * later programs are not examined.
         */
        private Optional<Restrictions> getRestrictions(final @Nonnull ChannelScheduleEntry wireScheduleItem) {
            final Optional<Restrictions> restrictionsWithDefaultValue = Optional.absent();
            if (wireScheduleItem.titleId.isPresent() && mGetLinearRestrictionsResponseOptional.isPresent()
                    && mGetLinearRestrictionsResponseOptional.get().programs.isPresent()) {
                final String titleId = wireScheduleItem.titleId.get();
                for (final RestrictedProgram program : mGetLinearRestrictionsResponseOptional.get().programs.get()) {
                    if (fuzzyTimeMatch(wireScheduleItem, program)
                            && program.restriction.isPresent()
                            && RestrictionReason.TIME_RESTRICTED_RATING.equals(program.restriction.get().reason)) {
                        // Example: if the entry's title id is in a program's identifiers and the
                        // type is PIN_REQUIRED, the result is NEEDS_TIME_RESTRICTED_PIN_ENTRY with
                        // the customer's PIN length; PIN_SETUP_REQUIRED gives
                        // NEEDS_TIME_RESTRICTED_PIN_SETUP instead.
                        for (final String programTitleId : program.identifiers ){
                            if (titleId.equals(programTitleId)) {
                                // We found the same title match in the getLinearRestrictions response
                                // set the restriction according to program.
                                RestrictionType restrictionType = null;
                                switch (program.restriction.get().type) {
                                    case PIN_SETUP_REQUIRED :
                                        restrictionType = RestrictionType.NEEDS_TIME_RESTRICTED_PIN_SETUP;
                                        break;
                                    case PIN_REQUIRED :
                                        restrictionType = RestrictionType.NEEDS_TIME_RESTRICTED_PIN_ENTRY;
                                        break;
                                    // Any other restriction type leaves restrictionType null,
                                    // which leads to an absent result below.
                                    default :
                                }
                                if (restrictionType != null) {
                                    // restrictionType is not null and not the default value
                                    // update the model and return it.
                                    final RestrictionsBuilder restrictionsBuilder = new RestrictionsBuilder();
                                    restrictionsBuilder.setPlaybackRestriction(restrictionType);
                                    restrictionsBuilder.setPlaybackPinLength(getPinLength());
                                    return Optional.of(restrictionsBuilder.build());
                                }
                                // A title match with an unmapped type ends the search with no
                                // restriction instead of moving on to other programs.
                                return restrictionsWithDefaultValue;
                            }
                        }
                    }
                }
            }
            return restrictionsWithDefaultValue;
        }

        /**
         * Reached only from getRestrictions after the response was checked present, so the first
         * get() here does not fail on an absent response; missing metadata, PIN or length gives 0.
         */
        private int getPinLength() {
            int pinLength = 0;
            if (mGetLinearRestrictionsResponseOptional.get().metadata.isPresent()
                    && mGetLinearRestrictionsResponseOptional.get().metadata.get().customerPin.isPresent()
                    && mGetLinearRestrictionsResponseOptional.get().metadata.get().customerPin.get().length.isPresent()) {
                pinLength = mGetLinearRestrictionsResponseOptional.get().metadata.get().customerPin.get().length.get();
            }
            return pinLength;
        }

        /**
         * An entry or program without a start time always counts as matching, which leaves only
         * the title id and the reason to filter it.
         */
        private boolean fuzzyTimeMatch(final @Nonnull ChannelScheduleEntry wireScheduleItem, final @Nonnull RestrictedProgram program) {
            if (wireScheduleItem.time.isPresent() && wireScheduleItem.time.get().startTime.isPresent()
                    && program.startTime != null) {
                // Start values match when they differ by less than 1000000; for example 1,000,000
                // and 1,500,000 match (difference 500,000), while 1,000,000 and 2,000,000 do not
                // (difference exactly 1,000,000).
                return Math.abs(wireScheduleItem.time.get().startTime.get().getTime() - program.startTime.longValue()) < 1000000;
            }
            return true;
        }

        /**
         * An absent title gives an absent model, but the entry itself is still kept.
         */
        private Optional<CatalogTitleModel> getTitleModel(final Optional<Title> wireTitleOptional) {
            if (!wireTitleOptional.isPresent()) {
                return Optional.absent();
            }

            // The wire title is cast to TitleV1 before decoration, and a single decorator from the
            // memoized supplier serves every call.
            try {
                return Optional.of(mTitleDecorationTransformerSupplier.get().transform(
                        (TitleV1) wireTitleOptional.get()));
            }
            catch (final IllegalArgumentException ex) {
                // Safety measure for titles the transformer cannot handle; the item is kept
                // without a title model.
                PlayerDLog.warnf("Exception when parsing Title from response: %s", ex.getMessage());
                return Optional.absent();
            }
        }
    }

    /**
     * Creates a new decorator on each get; the memoizing wrapper around it limits creation to one
     * call per transformer.
     */
    private static class TitleDecorationTransformerSupplier implements Supplier<TitleDecorationTransformer> {
        @Override
        public TitleDecorationTransformer get() {
            return new TitleDecorationTransformer();
        }
    }
}
