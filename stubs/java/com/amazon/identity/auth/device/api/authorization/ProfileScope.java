// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), not served by Maven Central.
package com.amazon.identity.auth.device.api.authorization;

public final class ProfileScope implements Scope {
    private final String name;

    private ProfileScope(String name) {
        this.name = name;
    }

    public static Scope profile() {
        return new ProfileScope("profile");
    }

    @Override
    public String getName() {
        return name;
    }
}
