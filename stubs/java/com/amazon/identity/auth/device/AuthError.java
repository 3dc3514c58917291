// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), not served by Maven Central.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
