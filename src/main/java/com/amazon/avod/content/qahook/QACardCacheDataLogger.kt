package com.amazon.avod.content.qahook

import com.amazon.avod.content.smoothstream.storage.CardCache
import com.amazon.avod.content.smoothstream.storage.CardCacheOperation
import com.amazon.avod.content.smoothstream.storage.disklrucache.DiskLruCache
import com.amazon.avod.util.PlayerDLog
import java.util.concurrent.ConcurrentHashMap

/**
 * QACardCacheDataLogger is used to store the CardCache data when the qaHook CARD_CACHE_INFO is listened and
 * captures the data from when metrics reported.
 */
object QACardCacheDataLogger {
    // Map containing all the card cache write/read/delete log operations
    val cardCacheMap = ConcurrentHashMap<String, CardCacheOperation>()

    // Boolean telling us whether or not the card cache is open
    var cardCacheOpen = false

    // Boolean telling us whether or not the card cache is flushed
    var cardCacheFlush = false

    /**
     * Method used to trigger storing metrics to the cardCacheMap when
     * a card cache operation has been executed
     *
     * @param operation Provides containing metadata on the card cache operation
     * @param key card cache key for the event
     */
    fun onCardCacheOperation(operation: CardCacheOperation, key: String) {
        setCardCacheData(key, operation)
        PlayerDLog.logf("Card Cache data logged from qahook: %s", cardCacheMap)
    }

    private fun setCardCacheData(key: String, operation: CardCacheOperation) {
        // Keyed by cache key, so only the latest operation for each key is kept.
        cardCacheMap[key] = operation
    }

    // Clears the CardCache Map
    fun resetCardCacheData() {
        // Only the map is cleared. The open and flush flags keep their values.
        cardCacheMap.clear()
    }

    /**
     * Pulls the disk lru cache from the CardCache internally so it can be tested against
     * all cached log operations occurring from the qaHook
     *
     * @return hashSet containing all entries in the lru cache
     */
    fun readDiskLruCacheInternal(): HashSet<String?> {
        val diskLruCacheKeySet = HashSet<String?>()
        // Null when CardCache has no instance or no internal cache, which yields an empty set.
        val madCache: Iterator<*>? = CardCache.getInstance()?.getDiskLruCacheInternal()?.iterator()
        if (madCache != null) {
            while (madCache.hasNext()) {
                // Null elements are skipped. A non-null element of another type throws
                // ClassCastException.
                val cache = madCache.next() as DiskLruCache?
                val snapshots: Iterator<*>? = cache?.getKeySet()?.iterator()
                if (snapshots != null) {
                    while (snapshots.hasNext()) {
                        // Keys are cast to non-null String, so a null key throws here.
                        val entry = snapshots.next() as String
                        diskLruCacheKeySet.add(entry)
                    }
                }
            }
        }
        PlayerDLog.logf("Card Cache data pulled from diskLru cache: %s", diskLruCacheKeySet)
        return diskLruCacheKeySet
    }

    /**
     * Used to trigger method of storing data based on request to open the card cache
     */
    fun onCardCacheOpen() {
        setCardCacheOpenData()
        PlayerDLog.logf("Card Cache open logged from qahook: %s", cardCacheOpen)
    }

    private fun setCardCacheOpenData() {
        // Only ever set to true. Nothing in this object resets it.
        cardCacheOpen = true
    }

    /**
     * Used to trigger method of storing data based on request to flush the cardcache
     */
    fun onCardCacheFlush() {
        setCardCacheFlushData()
        PlayerDLog.logf("Card Cache flush logged from qahook: %s", cardCacheFlush)
    }

    private fun setCardCacheFlushData() {
        // Only ever set to true. Nothing in this object resets it.
        cardCacheFlush = true
    }
}
