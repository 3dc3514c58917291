/*
 * Pairs a token exchange result, which may be null, with its metrics, which are required, so
 * metrics can still be passed along when there is no result.
 */
package com.amazon.avod.media.downloadservice.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EdgeDeliveryTokenExchangeResultMetricPair {
    public final EdgeDeliveryTokenExchangeResult result;
    public final EdgeDeliveryToken.TokenExchangeMetrics metrics;

    public EdgeDeliveryTokenExchangeResultMetricPair(@Nullable final EdgeDeliveryTokenExchangeResult result,
                                                     @Nonnull final EdgeDeliveryToken.TokenExchangeMetrics metrics) {
        this.result = result;
        // Preconditions throws a NullPointerException naming "metrics" if it is null.
        this.metrics = Preconditions.checkNotNull(metrics, "metrics");
    }
}
