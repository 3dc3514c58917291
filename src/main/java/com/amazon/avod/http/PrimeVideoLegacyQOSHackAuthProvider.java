package com.amazon.avod.http;

import com.amazon.avod.http.internal.TokenKey;

import javax.annotation.Nullable;

/**
 * Deprecated legacy hook for obtaining the current user's token key; don't use this.
 */
public interface PrimeVideoLegacyQOSHackAuthProvider {
    /**
     * Callers must handle a null result.
     */
    @Deprecated
    @Nullable
    TokenKey getTokenKeyForCurrentUser();
}
