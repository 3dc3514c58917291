package com.amazon.avod.media.downloadservice.internal;

/**
 * EdgeDeliveryTokenExchangeResult encapsulates the result of a token exchange operation.
 */
public class EdgeDeliveryTokenExchangeResult {
    public final String accessToken;
    public final int maxAgeSecs;

    /**
     * Both values are stored as given, with no checks. The max age is in seconds.
     */
    public EdgeDeliveryTokenExchangeResult (final String token, final int maxAge) {
        this.accessToken = token;
        this.maxAgeSecs = maxAge;
    }
}
