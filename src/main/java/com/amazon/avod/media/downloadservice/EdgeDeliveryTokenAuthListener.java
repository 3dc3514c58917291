/*
 * Callback that reports a token exchange attempt as a metric name and value pair.
 */
package com.amazon.avod.media.downloadservice;

import javax.annotation.Nonnull;

public interface EdgeDeliveryTokenAuthListener
{
    void onTokenExchangeAttempt(@Nonnull final String metricName, @Nonnull final String metricValue);
}
