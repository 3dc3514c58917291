// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), not served by Maven Central.
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
