package com.amazon.avod.liveschedule;

import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Plain old Java object for carrying Channel schedule data
 */
public class ChannelScheduleModel {
    public final Optional<String>      mChannelId;
    public final Optional<String>      mChannelName;
    public final ImmutableList<ScheduleItem>    mScheduledItems;
    
    public ChannelScheduleModel(
            @Nonnull final Optional<String> channelId,
            @Nonnull final Optional<String> channelName,
            @Nonnull final ImmutableList<ScheduleItem> scheduledItems) {
        
        mChannelId = Preconditions.checkNotNull(channelId, "channelId");
        mChannelName = Preconditions.checkNotNull(channelName, "channelName");
        mScheduledItems = Preconditions.checkNotNull(scheduledItems, "scheduledItems");
    }
    
    public Optional<String> getChannelId() {
        return mChannelId;
    }
    
    public Optional<String> getChannelName() {
        return mChannelName;
    }
    
    public ImmutableList<ScheduleItem> getScheduledItems() {
        return mScheduledItems;
    }

    /**
     * Returns the item whose start is at or before timecode and whose end is after it. Timecode is
     * compared with Date.getTime(), so it is in milliseconds since the epoch. Returns absent when
     * no item covers it.
     */
    public Optional<ScheduleItem> getScheduleItemAt(final long timecode) {
        final class ScheduleFilter implements Predicate<ScheduleItem> {
            @Override
            public boolean apply(final ScheduleItem scheduleItem) {
                if (scheduleItem != null) {
                    final long startTime = scheduleItem.getStartTime().getTime();
                    final long endTime = scheduleItem.getEndTime().getTime();
                    // Start is inclusive and end is exclusive. For an item from 1000 to 2000,
                    // timecode 2000 matches only an item starting at 2000. An item with equal
                    // start and end matches nothing, and an item ending before it starts makes
                    // Range.closedOpen throw IllegalArgumentException.
                    return Range.closedOpen(startTime, endTime).contains(timecode);
                }

                return false;
            }
        }

        final FluentIterable<ScheduleItem> potentialMatches = FluentIterable.from(mScheduledItems)
                .filter(new ScheduleFilter());

        // This is assumed to follow the current EPG logic, where schedules are generated against
        // groups of channels. In that case, only one program will be "current" on a single channel
        // at any given timecode.  Given that is the case, the last element (if any) of the
        // filtered iterator will be the newest entry on the schedule
        Preconditions2.checkStateWeakly(potentialMatches.size() < 2,
                "Timecode %s falls within multiple schedule items, taking last timecode", timecode);

        // Now that we've filtered, grab the last item to match the requirement of the schedule
        // being sorted in time order
        return potentialMatches.last();
    }

    /**
     * A null channelId gives an absent id. With no items, getScheduleItemAt always returns absent.
     */
    public static ChannelScheduleModel newEmptyChannelModel(@Nullable String channelId) {
        return new ChannelScheduleModel(Optional.fromNullable(channelId), Optional.<String>absent(), ImmutableList.<ScheduleItem>of());
    }
}
