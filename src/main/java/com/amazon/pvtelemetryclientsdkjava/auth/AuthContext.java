/*
 * Mutable holder pairing endpoint info with a map of server parameters. The setters store the
 * given objects directly and the getters return them unchanged, with no copying or null checks.
 */
package com.amazon.pvtelemetryclientsdkjava.auth;

import java.util.Map;

public class AuthContext {
    private AuthContextEndpointInfo endpointInfo;
    private Map<String, String> serverParams;

    public AuthContextEndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

    public void setEndpointInfo(AuthContextEndpointInfo endpointInfo) {
        this.endpointInfo = endpointInfo;
    }

    public Map<String, String> getServerParams() {
        return serverParams;
    }

    public void setServerParams(Map<String, String> serverParams) {
        this.serverParams = serverParams;
    }
}
