// Stand-in for the store in-app purchasing SDK (com.amazon.device.iap), not served by Maven Central. It answers unpaid: no purchase ever succeeds and no purchase updates arrive.
package com.amazon.device.iap.model;

public final class UserDataResponse {
    /**
     * Only SUCCESSFUL; the store SDK also has FAILED and NOT_SUPPORTED.
     */
    public enum RequestStatus {
        SUCCESSFUL
    }

    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData) {
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }
}
