/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): only the members the app calls. */
package com.lansano.otpublishers.headless.Public.OTUIDisplayReason;

/** Why a consent UI was shown. */
public class OTUIDisplayReason {
    private final int responseCode;
    private final String responseMessage;

    public OTUIDisplayReason(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() { return responseCode; }

    public String getResponseMessage() { return responseMessage; }
}
