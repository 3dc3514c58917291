/*
 * Lists template cache events (eviction, hit, miss, cache size) as metric parameters that report
 * their constant names.
 */
package com.amazon.avod.media.ads.internal.iva

import com.amazon.avod.metrics.pmet.MetricParameter

enum class IvaTemplateCacheManagementState : MetricParameter {
    SX_ITEM_EVICTED_FROM_CACHE,
    SX_ITEM_CACHE_HIT,
    SX_ITEM_CACHE_MISS,
    SX_CACHE_SIZE,
    SX_ITEM_EVICTED_FROM_CACHE_V2;

    /**
     * Reports the enum name unchanged, so SX_CACHE_SIZE is emitted exactly as "SX_CACHE_SIZE".
     */
    override fun toReportableString(): String {
        return name
    }
}
