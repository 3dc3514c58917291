/*
 * Metric parameter naming which content store was used, reported by constant name.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

public enum ContentStoreType implements MetricParameter {
    MEMSTORE,
    FILESTORE_FALLBACK,
    FILESTORE;

    @Override
    public String toReportableString() {
        return name();
    }
}
