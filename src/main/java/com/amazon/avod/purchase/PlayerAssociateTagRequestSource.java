/*
 * Lists the player-side requesters of associate tags; each constant carries its own reporting
 * label, read through toReportableString rather than the constant's name.
 */
package com.amazon.avod.purchase;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public enum PlayerAssociateTagRequestSource implements AssociateTagRequester {
    QOS("QoS"),
    Aloysius("Aloysius"),
    ;

    private final String mMetricName;

    PlayerAssociateTagRequestSource(@Nonnull final String metricName) {
        mMetricName = Preconditions.checkNotNull(metricName, "metricName");
    }

    @Override
    @Nonnull
    public String toReportableString() {
        // The label can differ from name() in case: QOS reports as "QoS".
        return mMetricName;
    }
}
