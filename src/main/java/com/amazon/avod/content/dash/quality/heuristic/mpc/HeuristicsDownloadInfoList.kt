/*
 * Holds pending download records in insertion order and finds them by download handle or by
 * fragment index with linear scans. Duplicate fragment indexes are allowed.
 */
package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists

internal class HeuristicsDownloadInfoList : Iterable<HeuristicsDownloadInfo> {
    private var heuristicsDownloadInfoList: MutableList<HeuristicsDownloadInfo> = Lists.newArrayList()

    fun add(heuristicsDownloadInfo: HeuristicsDownloadInfo) {
        heuristicsDownloadInfoList.add(heuristicsDownloadInfo)
    }

    /**
     * Returns only the first record with this handle, or null if there is none.
     */
    fun getByDownloadHandle(downloadHandle: Long): HeuristicsDownloadInfo? {
        for (info in heuristicsDownloadInfoList) {
            if (info.downloadHandle == downloadHandle) {
                return info
            }
        }
        return null
    }

    /**
     * This overload takes a Long handle. Passing an Int calls the fragment-index overload instead,
     * so callers must pass the intended type.
     */
    fun contains(downloadHandle: Long): Boolean {
        for (info in heuristicsDownloadInfoList) {
            if (info.downloadHandle == downloadHandle) {
                return true
            }
        }
        return false
    }

    /**
     * Returns an immutable copy. Removals made afterwards do not change it.
     */
    fun getByFragmentIndex(fragmentIndex: Int): ImmutableList<HeuristicsDownloadInfo> {
        val infoListBuilder = ImmutableList.builder<HeuristicsDownloadInfo>()

        for (info in heuristicsDownloadInfoList) {
            if (info.fragmentIndex == fragmentIndex) {
                infoListBuilder.add(info)
            }
        }

        return infoListBuilder.build()
    }

    fun countByFragmentIndex(fragmentIndex: Int): Int {
        var count = 0
        for (info in heuristicsDownloadInfoList) {
            if (info.fragmentIndex == fragmentIndex) {
                count++
            }
        }
        return count
    }

    /**
     * Int overload, matching on fragment index. A caller passing a fragment index gets this one.
     */
    fun contains(fragmentIndex: Int): Boolean {
        for (info in heuristicsDownloadInfoList) {
            if (info.fragmentIndex == fragmentIndex) {
                return true
            }
        }
        return false
    }

    fun size(): Int {
        return heuristicsDownloadInfoList.size
    }

    /**
     * Removes only the first matching handle and returns it, or returns null if none matches.
     */
    fun remove(downloadHandle: Long): HeuristicsDownloadInfo? {
        val iterator = heuristicsDownloadInfoList.iterator()

        while (iterator.hasNext()) {
            val info = iterator.next()
            if (info.downloadHandle == downloadHandle) {
                iterator.remove()
                return info
            }
        }
        return null
    }

    /**
     * Removes every record for this fragment index, since several may exist.
     */
    fun remove(fragmentIndexToRemove: Int) {
        val iterator = heuristicsDownloadInfoList.iterator()

        while (iterator.hasNext()) {
            val info = iterator.next()
            if (info.fragmentIndex == fragmentIndexToRemove) {
                iterator.remove()
            }
        }
    }

    /**
     * Returns a live iterator over the backing ArrayList. Adding to or removing from the list
     * while iterating throws ConcurrentModificationException.
     */
    override fun iterator(): Iterator<HeuristicsDownloadInfo> {
        return heuristicsDownloadInfoList.iterator()
    }
}
