package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import java.util.AbstractMap;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps track of what range of media in a given stream has been successfully obtained, and at which
 * quality levels. This class does not explicitly store the data, but provides the data
 * structures and algorithms to summarize that information while allowing efficient retrieval
 * of information about the stream.
 *
 * Data is stored as an colleciton EntryTuple<QualityLevel, Range<Integer>s>, where each Range
 * (value) represents a continuous range of chunk indices, and QualityLevel (key) represents the
 * quality level to which that range of data pertains; each Range corresponds to data that was
 * obtained at the same level of quality.
 *
 * The QualityLevel for an index can be null.  This occurs when the stream has been initialized
 * at a specific chunk index (say 100) rather than 0.  In that case the ranges preceeding 100 are
 * undefined rather than imagined as some arbitrary lowest bitrate.
 *
 * Indices added with {@link #add} that are adjacent to a range with the same quality level
 * are combined with that range.
 */
public class CachedContentView {
    /**
     * Data regarding one continuous range of chunk indices grouped by the minimum quality level.
     */
    public static final class EntryTuple extends AbstractMap.SimpleEntry<QualityLevel, Range<Integer>> {
        private static final long serialVersionUID = -5168010475200337994L;

        /**
         *
         * Instantiates and populates a new entry, using values to define, respectively, the current
         * QualityLevel (key) and range (value).
         * @param qualityLevel
         *          The quality level for which this range's data is present.
         * @param range
         *          The range of chunk indices for which the data is known to have existed on disk
         *          at the quality given by qualityLevel.
         */
        public EntryTuple(@Nullable final QualityLevel qualityLevel, @Nonnull final Range<Integer> range) {
            super(qualityLevel, range);
        }
    }

    /**
     * A list describing the ranges of chunk indices at which data with a given quality level (keys)
     * is present.  If mRanges is in its default state (an empty list), it is reflective of no data
     * having been obtained.
     *
     * During standard use, the elements of this list should be saved such that all Ranges are sorted
     * by ascending lowerEndpoint, and the entries preceding and following any given Range should
     * not correspond to that Range's quality.
     *
     * This list is a LinkedList, so traversal should always occur through a ListIterator.
     */
    private final List<EntryTuple> mRanges = Lists.newLinkedList();

    /**
     * A boolean flag representing whether this instance's data has been initialized.
     *
     * If initialize is called with no data, and then a request is made for data which is expected
     * to be downloaded into this cachedContentView, the data retrieval is undefined (typically this
     * means that the data will be thought to not be present unless initialized was called before
     * the request was made).
     *
     * mInitialized should only be set to true by {@link #initialize}.
     */
    private boolean mInitialized = false;

    /**
     * Clears all previously obtained data and sets the range of valid entries to the single given
     * contiguous range.  This will set Range.lowerEndpoint().intValue() for this stream to be exactly
     * the value found in pontentiallySeekedToPosition.lowerEndpoint().
     *
     * @param potentiallySeekedToPosition
     *          The known range of chunk indices which are present on the disk.  potentiallySeekedToPosition
     *          should be a non-open, closed interval (Range.isOpen()==false, Range.isClosed()==true).
     *          This parameter is not nullable.
     * @param qualityLevel
     *          The quality level of the initial range data; can be null if no data initially
     *          exists in the cachedContentView (the null is generally intended to represent a
     *          hypothetical lowest possible quality). This field can be null.
     */
    public void initialize(final Range<Integer> potentiallySeekedToPosition, @Nullable final QualityLevel qualityLevel) {
        // Drops every earlier entry, including any appended out of order by addRange, so the list
        // restarts as one sorted entry. add and remove compare endpoints with index ± 1, so this
        // range must be closed.
        mRanges.clear();
        mRanges.add(new EntryTuple(qualityLevel, potentiallySeekedToPosition));
        // Only this method sets the flag. clear() never resets it.
        mInitialized = true;
    }

    /**
     * Returns whether this instance's data has been initialized.  This is false until {@link #initialize}
     * has been called.
     *
     * @return Whether or not this instance's data has been initialized.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Appends an entry for the given range at the given quality level to the end of the list,
     * without merging it with existing entries.
     *
     * @param range
     *          A series of indices for which to add data for the given qualityLevel. This field
     *          is restricted to closed intervals, and is not nullale.
     * @param qualityLevel
     *          The quality level at which the data in the range argument was obtained.  This field
     *          can be null.
     */
    public void addRange(final Range<Integer> range, @Nullable final QualityLevel qualityLevel) {
        // No sorting, merging or overlap check is done. Callers must append in ascending,
        // non-overlapping order, because add, findContainingRange, getMin and getMax rely on that
        // order.
        mRanges.add(new EntryTuple(qualityLevel, range));
    }

    /**
     * Adds the index represented by index, at level of quality indicated by qualityLevel.
     *
     * @param index
     *          The index for which to add data for the given qualityLevel.
     * @param qualityLevel
     *          The quality level at which the data represented by index was obtained.
     *          This field can be null.
     */
    public void add(final int index, @Nullable final QualityLevel qualityLevel) {
        final ListIterator<EntryTuple> entryTupleIterator = mRanges.listIterator();
        EntryTuple currentEntryTuple = null;
        while (entryTupleIterator.hasNext()) {
            // Lags one entry behind the iterator so insertBefore can extend the range to the left
            // of the gap.
            final EntryTuple previousEntryTuple = currentEntryTuple;
            currentEntryTuple = entryTupleIterator.next();

            // An index already present keeps its existing quality level. A second add at another
            // quality changes nothing.
            if (currentEntryTuple.getValue().contains(index)) {
                return;
            } else if (currentEntryTuple.getValue().lowerEndpoint() > index) {
                insertBefore(index, qualityLevel, currentEntryTuple, previousEntryTuple, entryTupleIterator);
                return;
            }
        }

        // Index lies past every range. For an empty list, currentEntryTuple is still null here.
        insertAfter(index, qualityLevel, currentEntryTuple, entryTupleIterator);
    }

    /**
     * Removes the stored index represented by index, regardless of its quality level.
     * If index is not a stored index, nothing happens.  If index was the only element of a given
     * Range in mRanges, the Range is removed and contains() will thenceforward return false.
     *
     * @param index
     *          The index for which to remove the data, if it exists.
     */
    public void remove(final int index) {
        final ListIterator<EntryTuple> entryTupleIterator = mRanges.listIterator();
        while(entryTupleIterator.hasNext()) {
            final EntryTuple currentEntryTuple = entryTupleIterator.next();
            final Range<Integer> currentRange = currentEntryTuple.getValue();

            if (!currentRange.contains(index)) {
                continue;
            }

            final QualityLevel quality = currentEntryTuple.getKey();

            // A one-index range would become empty, so the whole entry is dropped.
            if (currentRange.lowerEndpoint().equals(currentRange.upperEndpoint())) {
                entryTupleIterator.remove();
                return;
            }

            if (currentRange.lowerEndpoint() == index) {
                currentEntryTuple.setValue(Range.closed(index + 1, currentRange.upperEndpoint()));
                return;
            }

            if (currentRange.upperEndpoint() == index) {
                currentEntryTuple.setValue(Range.closed(currentRange.lowerEndpoint(), index - 1));
                return;
            }

            // this index is in the middle of the current run
            final int upperEndpointOfCurrentRange = currentRange.upperEndpoint();
            // Splits the run around index. Example: removing 5 from [3,8] leaves [3,4], and [6,8]
            // at the same quality is inserted right after it.
            currentEntryTuple.setValue(Range.closed(currentRange.lowerEndpoint(), index - 1));
            // ListIterator.add places the new entry after the current one, which keeps the list
            // sorted.
            entryTupleIterator.add(new EntryTuple(quality, Range.closed(index + 1,
                                                                        upperEndpointOfCurrentRange)));
            return;
        }
    }

    /**
     * Returns true if data exists on disk for the index represented by index.
     *
     * @param index
     *          The index for which to check presence of data.
     * @return True if an entry exists with its domain (range) containing index, and false otherwise.
     */
    public boolean contains(final int index) {
        return findContainingRange(index) != null;
    }

    /**
     * Clears all data and renders getMin() and getMax() invalid until another information-containing
     * call is made (add, addRange, or initialize).
     */
    public void clear() {
        // mInitialized is left as is, so isInitialized() stays true after a clear.
        mRanges.clear();
    }

    /**
     * @return Returns whether or not information about the downloaded content is currently
     *         being tracked (this will return false until at least one element of information
     *         is added to the view).
     */
    public boolean isEmpty() {
        return mRanges.isEmpty();
    }

    /**
     * Gets the highest index at which data is known to exist for this stream, i.e. the
     * Range.upperEndpoint().intValue() of the last entry in mRanges, regardless of quality level.
     *
     * @return
     *          The highest index at which data is known to exist for this stream.
     */
    public int getMax() {
        Preconditions.checkState(!isEmpty(), "Can't getMax() when isEmpty()!");

        // Walks the whole linked list to reach the last entry, so the cost grows with the number
        // of ranges.
        EntryTuple lastEntry = null;
        for (final ListIterator<EntryTuple> entryTupleIterator = mRanges.listIterator();
             entryTupleIterator.hasNext();) {
            lastEntry = entryTupleIterator.next();
        }
        return lastEntry.getValue().upperEndpoint();
    }

    /**
     * Gets the lowest index at which data is known to exist for this stream, i.e. the
     * Range.lowerEndpoint().intValue() of the first entry in mRanges, regardless of quality level.
     *
     * @return
     *          The lowest index at which data is known to exist for this stream.
     */
    public int getMin() {
        Preconditions.checkState(!isEmpty(), "Can't getMin() when isEmpty()!");

        return mRanges.get(0).getValue().lowerEndpoint();
    }

    /**
     * Returns the EntryTuple which stores the given index.
     *
     * @param index
     *          The index for which to look for a containing EntryTuple
     * @return
     *          The EntryTuple which contains index in its Range. null if
     *          no EntryTuple contains index.
     */
    @Nullable
    public EntryTuple findContainingRange(final int index) {
        for (final ListIterator<EntryTuple> entryTupleIterator = mRanges.listIterator();
             entryTupleIterator.hasNext();) {
            final EntryTuple currentEntryTuple = entryTupleIterator.next();
            final Range<Integer> currentRange = currentEntryTuple.getValue();
            if (currentRange.contains(index)) {
                return currentEntryTuple;
            } else if (currentRange.lowerEndpoint() > index) {
                break;
            }
        }
        return null;
    }

    /**
     * If the current worst-kept quality level is higher than the given value, for any EntryTuple
     * with a known quality (EntryTuple.getKey() != null), this removes any range bit rates
     * greater than qualityLevel.getBitRate() for indence >= index, and returns a list containing
     * the removed ranges.  If none of the ranges need to be restricted to a given quality level,
     * an empty list is returned.  If there are any EntryTuples with unknown bitrate prior to
     * index, their ranges are necessarily lower quality than qualityLevel.getBitRate(), and thus
     * will be unaffected.
     *
     * The items in mRanges which contain index will be reordered to reflect the restriction, but
     * the content of any untouched ranges will be left untouched.
     *
     * @param qualityLevel
     *            The bitrate level which should now be the lowest quality partially-downloaded data
     *            for indices greater than lastGoodUsedQualityLevelIndex. This can not be null.
     * @param lastGoodUsedQualityLevelIndex
     *            The last index at which the lowest possible quality really is qualityLevel.
     *            Indices greater than this index which have values at a lower quality will be
     *            removed from the CachedContentView. index must be non-negative.
     * @return the collection of elements which were restricted; empty if no restriction
     *         was necessary.
     */
    @Nullable
    public ImmutableList<EntryTuple> restrictToQuality(@Nonnull final QualityLevel qualityLevel,
                                                       final int lastGoodUsedQualityLevelIndex) {
        Preconditions.checkNotNull(qualityLevel);
        Preconditions.checkArgument(lastGoodUsedQualityLevelIndex >= 0);

        final ImmutableList.Builder<EntryTuple> returnedRunsBuilder = ImmutableList.builder();

        for (final ListIterator<EntryTuple> entryTupleIterator = mRanges.listIterator();
             entryTupleIterator.hasNext();) {
            final EntryTuple currentEntryTuple = entryTupleIterator.next();

            // Entries with a null quality, or with a bitrate at or below qualityLevel's, are never
            // touched.
            if (currentEntryTuple.getKey() != null
                    && currentEntryTuple.getKey().getBitrate() > qualityLevel.getBitrate())  {
                // this run needs to be restricted (taken out)
                final Range<Integer> currentRange = currentEntryTuple.getValue();

                // A run straddling the cut point is split, and the cut index itself is removed.
                // Example: [10,20] with cut 15 keeps [10,14] and returns [15,20].
                if (currentRange.contains(lastGoodUsedQualityLevelIndex)) {
                    final int lowerEndpoint = currentRange.lowerEndpoint();
                    final int upperEndpoint = currentRange.upperEndpoint();
                    final QualityLevel existingRangeQualityLevel = currentEntryTuple.getKey();

                    // Nothing would remain below the cut. Range.closed(lower, lower - 1) would
                    // throw, so the entry is removed instead.
                    if (lowerEndpoint == lastGoodUsedQualityLevelIndex) {
                        entryTupleIterator.remove();
                    } else {
                        currentEntryTuple.setValue(Range.closed(lowerEndpoint,
                                                                lastGoodUsedQualityLevelIndex - 1));
                    }
                    returnedRunsBuilder.add(new EntryTuple(existingRangeQualityLevel,
                                                           Range.closed(lastGoodUsedQualityLevelIndex,
                                                                        upperEndpoint)));

                } else if (currentRange.lowerEndpoint() > lastGoodUsedQualityLevelIndex) {
                    // current run exists after given point, we don't want any of it anymore
                    entryTupleIterator.remove();
                    // Returns the removed entry object itself, not a copy. Runs that end before
                    // the cut point are kept.
                    returnedRunsBuilder.add(currentEntryTuple);
                }
            }
        }

        // Always returns a list, which is empty when nothing was removed.
        return returnedRunsBuilder.build();
    }

    /**
     * Returns the range of indices which are known to exist on disk and are consecutive to
     * the given index, regardless of quality level.  Most logic gated on the presence or
     * absence of a given index shold use contains(int index), and most logic investigating
     * the breadth of a given run should use the range field in EntryTuple.
     *
     * @param index
     *            The lower endpoint of returned range will be less than or equal to index;
     *            likewise the upper endpoint will be greater than or equal to index.
     * @return
     *            The range that encapsulates index and all continguous indices. null if index
     *            is not the index of any known disk data.
     */
    @Nullable
    public Range<Integer> getContainingRangeIgnoringQuality(final int index) {
        int undifferentiatedRangeMin = 0;
        int undifferentiatedRangeMax = 0;

        final ListIterator<EntryTuple> entryTupleIterator = mRanges.listIterator();

        while (entryTupleIterator.hasNext()) {
            final EntryTuple currentEntry = entryTupleIterator.next();
            final Range<Integer> currentRange = currentEntry.getValue();

            // The list is sorted, so a range starting past index means index is absent.
            if (currentRange.lowerEndpoint() > index) {
                // this only happens when we don't have the index we want
                return null;
            } else if (currentRange.contains(index)) {
                undifferentiatedRangeMin = currentRange.lowerEndpoint();
                undifferentiatedRangeMax = currentRange.upperEndpoint();

                // look for every previous range contiguous with this index
                entryTupleIterator.previous();
                // The previous() call above put the cursor before currentEntry, so this loop
                // starts with the entry before it.
                while (entryTupleIterator.hasPrevious()) {
                    final EntryTuple previousEntry = entryTupleIterator.previous();
                    // Runs are joined across quality levels when they touch with no gap.
                    if (previousEntry.getValue().contains(undifferentiatedRangeMin - 1)) {
                            undifferentiatedRangeMin = previousEntry.getValue().lowerEndpoint();
                    } else {
                        break;
                    }
                }

                // return to start position
                while (entryTupleIterator.hasNext()) {
                    // Moves forward until currentEntry is consumed again, so the following loop
                    // starts with the entry after it.
                    final EntryTuple nextEntry = entryTupleIterator.next();
                    if (nextEntry == currentEntry) {
                        break;
                    }
                }

                // look for every next (0 or more) ranges contiguous with this index
                while (entryTupleIterator.hasNext()) {
                    final EntryTuple nextEntry = entryTupleIterator.next();
                    if (nextEntry.getValue().contains(undifferentiatedRangeMax + 1)) {
                        undifferentiatedRangeMax = nextEntry.getValue().upperEndpoint();
                    } else {
                        break;
                    }
                }
                // Example: [0,4] at A, [5,9] at B and [12,14] at A, with index 6, give [0,9].
                return Range.closed(undifferentiatedRangeMin, undifferentiatedRangeMax);
            }
        }

        // we got nothing
        return null;
    }

    /**
     * Returns the internal list of entries known to exist for this {@link CachedContentView}.
     *
     * @return The internal collection.
     */
    List<EntryTuple> getRanges() {
        // Hands out the live list. Changes made through it skip the sorting and merging that add
        // keeps.
        return mRanges;
    }

    /**
     * Inserts the the given index, with the given qualityLevel, before currentEntryTuple and its
     * range currentRange in entryTupleIterator's backing List.
     *
     * @param index
     *          The index for which data is to be added before currentEntryTuple
     * @param qualityLevel
     *          The quality level to which the data at index pertains
     * @param currentEntryTuple
     *          An entry in  entryTupleIterator's backing list.
     * @param previousEntryTuple
     *          The entry preceding currentEntryTuple in entryTupleIterator's backing list.
     * @param entryTupleIterator
     *          A list iterator pointing to elements of the destination list.
     */
    private void insertBefore(final int index,
                              @Nullable final QualityLevel qualityLevel,
                              @Nonnull final EntryTuple currentEntryTuple,
                              @Nullable final EntryTuple previousEntryTuple,
                              @Nonnull final ListIterator<EntryTuple> entryTupleIterator) {
        // index is before all elements in range we just found
        if (currentEntryTuple.getValue().lowerEndpoint() == index + 1
                && isSameQualityLevel(qualityLevel, currentEntryTuple.getKey())) {
            // extend current range downward
            currentEntryTuple.setValue(Range.closed(index, currentEntryTuple.getValue().upperEndpoint()));
        }  else if (previousEntryTuple != null
                    && previousEntryTuple.getValue().upperEndpoint() == index - 1
                    && isSameQualityLevel(qualityLevel, previousEntryTuple.getKey())) {
            // increase previous range
            previousEntryTuple.setValue(Range.closed(previousEntryTuple.getValue().lowerEndpoint(), index));
        } else {
            // add new point
            entryTupleIterator.previous();
            // Stepping back over currentEntryTuple makes add() insert the new point before it,
            // keeping ascending order.
            entryTupleIterator.add(new EntryTuple(qualityLevel, Range.closed(index, index)));
            return;
        }

        // index filled gap between ranges, evaluate merge
        if (previousEntryTuple != null
                && previousEntryTuple.getValue().upperEndpoint() + 1 >= currentEntryTuple.getValue().lowerEndpoint()
                && isSameQualityLevel(currentEntryTuple.getKey(), previousEntryTuple.getKey())) {
            // After one side was extended, the two neighbours may touch. Example: [1,3] at A and
            // [5,7] at A, adding 4, becomes [4,7] and then merges into [1,7].
            previousEntryTuple.setValue(Range.closed(previousEntryTuple.getValue().lowerEndpoint(),
                                                     currentEntryTuple.getValue().upperEndpoint()));
            // Removes currentEntryTuple, the element last returned by next(). Its range now lives
            // in previousEntryTuple.
            entryTupleIterator.remove();
        }
    }

    /**
     * Inserts the the given index, with the given qualityLevel, after the last entry of the
     * entryTupleIterator's backing List.
     *
     * @param index
     *          The index for which data is to be added after currentEntryTuple.
     * @param qualityLevel
     *          The quality level to which the data at index pertains.
     * @param currentEntryTuple
     *          The last entry in entryTupleIterator's backing list, or null if it is empty.
     * @param entryTupleIterator
     *          A list iterator pointing to elements of the non-null lastEntry's backing list.
     */
    private void insertAfter(final int index,
                             @Nullable final QualityLevel qualityLevel,
                             @Nullable final EntryTuple currentEntryTuple,
                             @Nonnull final ListIterator<EntryTuple> entryTupleIterator) {
        // index is after all elements in previous range
        if (currentEntryTuple != null
                && currentEntryTuple.getValue().upperEndpoint() == index - 1
                && isSameQualityLevel(qualityLevel, currentEntryTuple.getKey())) {
            // increase currentRange
            currentEntryTuple.setValue(Range.closed(currentEntryTuple.getValue().lowerEndpoint(), index));
        } else {
            // add new point at end of list
            entryTupleIterator.add(new EntryTuple(qualityLevel, Range.closed(index, index)));
        }
    }

    /**
     * Helper function to compare two quality levels which may be null specifically to test
     * whether they represent the same quality level.
     * @param levelA
     *            First quality level to compare
     * @param levelB
     *            Second quality level to compare
     * @return True if the objects were the same, both null, or both non-null with the same bitrate.
     *         False otherwise.
     */
    private boolean isSameQualityLevel(@Nullable final QualityLevel levelA, @Nullable final QualityLevel levelB) {
        // Different QualityLevel objects count as equal when their bitrates match. Null matches
        // only null.
        if (levelA == levelB || (levelA == null && levelB == null)) {
            return true;
        } else if (levelA != null && levelB != null && levelA.getBitrate() == levelB.getBitrate()) {
            return true;
        }
        return false;
    }
}
