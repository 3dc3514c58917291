// Stand-in for the store in-app purchasing SDK (com.amazon.device.iap), not served by Maven Central. It answers unpaid: no purchase ever succeeds and no purchase updates arrive.
package com.amazon.device.iap.model;

public final class UserData {
    private final String userId;
    private final String marketplace;
    private final LWAConsentStatus lwaConsentStatus;

    public UserData(String userId, String marketplace, LWAConsentStatus lwaConsentStatus) {
        this.userId = userId;
        this.marketplace = marketplace;
        this.lwaConsentStatus = lwaConsentStatus;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    public LWAConsentStatus getLwaConsentStatus() {
        return lwaConsentStatus;
    }
}
