/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): only the members the app calls. */
package com.lansano.otpublishers.headless.Public;

import com.lansano.otpublishers.headless.Public.Response.OTResponse;

public interface OTCallback {
    void onSuccess(OTResponse response);

    void onFailure(OTResponse response);
}
