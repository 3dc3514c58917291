/*
 * Immutable holder for an auth type, a token and an auth-bridge token, all set once through a
 * constructor. The no-argument constructor leaves all three null, so callers reading the getters
 * must handle null values.
 */
package com.amazon.pvtelemetryclientsdkjava.types;

public class PVAuthentication {
    
    private final String authType;
    private final String token;
    private final String authBridgeToken;
    
    public PVAuthentication() {
        this.authType = null;
        this.token = null;
        this.authBridgeToken = null;
    }
    
    public PVAuthentication(String authType, String token, String authBridgeToken) {
        this.authType = authType;
        this.token = token;
        this.authBridgeToken = authBridgeToken;
    }
    
    public String getAuthType() {
        return authType;
    }
    
    public String getToken() {
        return token;
    }
    
    public String getAuthBridgeToken() {
        return authBridgeToken;
    }
}
