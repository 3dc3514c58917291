package com.amazon.avod.content.smoothstream.manifest.validation;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An index of period start times that allows looking up the id of the period
 * which a given timestamp belongs to.
 */
public class ImagePeriodView {
    /**
     * A mapping with the period identifier as the value and its start time as the key
     * to facilitate the aforementioned period lookup.
     */
    private final TreeMap<Long, String> mPeriodStartTimeToPeriodIdMap = Maps.newTreeMap();

    /**
     * Adds the start time of the period with the given identifier to this index.
     */
    public void putPeriod(final long startTime, final @Nonnull String periodId) {
        Preconditions.checkNotNull(periodId, "periodId");
        // A second period with the same start time replaces the earlier id.
        mPeriodStartTimeToPeriodIdMap.put(startTime, periodId);
    }

    /**
     * Looks up the id of the period which the given timestamp belongs to.
     */
    @Nullable
    public String lookupPeriodIdWithTimestamp(final long timestampNanos) {
        // The period with the greatest start time at or before the timestamp wins. For periods
        // starting at 0 and 10, timestamp 9 maps to the first and 10 to the second. A timestamp
        // before every start gives null. Start times must use the same unit as the timestamp.
        Map.Entry<Long, String> entry = mPeriodStartTimeToPeriodIdMap.floorEntry(timestampNanos);
        return entry == null ? null : entry.getValue();
    }
}
