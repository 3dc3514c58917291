/*
 * Tracks in-flight downloads in an ArrayList in insertion order and finds them either by download
 * handle or by fragment index. Every lookup and removal is a linear scan. Nothing stops two
 * entries from sharing a handle or a fragment index; handle-based lookup and removal act on the
 * first match only, while fragment-based queries and removal act on every match.
 */
package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class for holding the list of ongoing downloading requests.
 */
@Deprecated
class HeuristicsDownloadInfoList implements Iterable<HeuristicsDownloadInfo> {
    /**
     * add appends without checking for duplicates.
     */
    private final List<HeuristicsDownloadInfo> mHeuristicsDownloadInfoList = Lists.newArrayList();

    void add(final HeuristicsDownloadInfo heuristicsDownloadInfo) {
        mHeuristicsDownloadInfoList.add(heuristicsDownloadInfo);
    }

    @Nullable
    HeuristicsDownloadInfo getByDownloadHandle(final long downloadHandle) {
        for (HeuristicsDownloadInfo downloadInfoItem : mHeuristicsDownloadInfoList) {
            if (downloadInfoItem.getDownloadHandle() == downloadHandle) {
                return downloadInfoItem;
            }
        }
        return null;
    }

    /**
     * Matches by handle. The overload is chosen by argument type: a long comes here, an int goes
     * to contains(int), which matches fragment index.
     */
    boolean contains(final long downloadHandle) {
        for (HeuristicsDownloadInfo downloadInfoItem : mHeuristicsDownloadInfoList) {
            if (downloadInfoItem.getDownloadHandle() == downloadHandle) {
                return true;
            }
        }
        return false;
    }


    @Nonnull
    List<HeuristicsDownloadInfo> getByFragmentIndex(final int fragmentIndex) {
        // Returns an immutable snapshot, empty when nothing matches; later changes to this list do
        // not affect it.
        ImmutableList.Builder<HeuristicsDownloadInfo> builder = ImmutableList.builder();
        for (HeuristicsDownloadInfo downloadInfoItem : mHeuristicsDownloadInfoList) {
            if (downloadInfoItem.getFragmentIndex() == fragmentIndex) {
                builder.add(downloadInfoItem);
            }
        }
        return builder.build();
    }


    int countByFragmentIndex(final int fragmentIndex) {
        int count = 0;
        for (HeuristicsDownloadInfo downloadInfoItem : mHeuristicsDownloadInfoList) {
            if (downloadInfoItem.getFragmentIndex() == fragmentIndex) {
                count += 1;
            }
        }
        return count;
    }

    boolean contains(final int fragmentIndex) {
        for (HeuristicsDownloadInfo downloadInfoItem : mHeuristicsDownloadInfoList) {
            if (downloadInfoItem.getFragmentIndex() == fragmentIndex) {
                return true;
            }
        }
        return false;
    }

    int size() {
        return mHeuristicsDownloadInfoList.size();
    }

    /**
     * Removes only the first entry with this handle and returns it, or returns null when none
     * matches.
     */
    HeuristicsDownloadInfo remove(final long downloadHandle) {
        for (Iterator<HeuristicsDownloadInfo> iterator = mHeuristicsDownloadInfoList.iterator(); iterator.hasNext();) {
            HeuristicsDownloadInfo downloadInfoItem = iterator.next();
            if (downloadInfoItem.getDownloadHandle() == downloadHandle) {
                iterator.remove();
                return downloadInfoItem;
            }
        }
        return null;
    }

    /**
     * Removes every entry for the fragment. iterator.remove is used so the list can shrink during
     * the scan without ConcurrentModificationException.
     */
    void remove(final int fragmentIndex) {
        for (Iterator<HeuristicsDownloadInfo> iterator = mHeuristicsDownloadInfoList.iterator(); iterator.hasNext();) {
            HeuristicsDownloadInfo downloadInfoItem = iterator.next();
            if (downloadInfoItem.getFragmentIndex() == fragmentIndex) {
                iterator.remove();
            }
        }
    }

    @Override
    public Iterator<HeuristicsDownloadInfo> iterator() {
        // A live iterator over the backing list: calling its remove alters this list, and other
        // changes made while iterating may throw ConcurrentModificationException.
        return mHeuristicsDownloadInfoList.iterator();
    }
}
