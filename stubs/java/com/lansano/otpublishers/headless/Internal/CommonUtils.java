/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): only the members its GPP storage calls. */
package com.lansano.otpublishers.headless.Internal;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
