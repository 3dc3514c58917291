// Stand-in for the store in-app purchasing SDK (com.amazon.device.iap), not served by Maven Central. It answers unpaid: no purchase ever succeeds and no purchase updates arrive.
package com.amazon.device.iap;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

/**
 * No store is present: requests are accepted and given an id, but no listener callback follows,
 * so a purchase never completes (unpaid) and there are no purchases to report.
 */
public final class PurchasingService {
    private PurchasingService() {
    }

    public static RequestId purchase(String sku) {
        return new RequestId();
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        return new RequestId();
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
    }
}
