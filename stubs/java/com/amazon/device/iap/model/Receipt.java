// Stand-in for the store in-app purchasing SDK (com.amazon.device.iap), not served by Maven Central. It answers unpaid: no purchase ever succeeds and no purchase updates arrive.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final boolean canceled;
    private final boolean deferred;

    public Receipt(String receiptId, boolean canceled, boolean deferred) {
        this.receiptId = receiptId;
        this.canceled = canceled;
        this.deferred = deferred;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
