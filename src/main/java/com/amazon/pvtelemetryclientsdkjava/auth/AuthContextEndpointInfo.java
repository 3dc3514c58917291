/*
 * A mutable pair of strings with plain getters and setters; the setters check nothing, so either
 * value may be set to null or empty.
 */
package com.amazon.pvtelemetryclientsdkjava.auth;

/**
 * Host and path of the endpoint that issues auth tokens, as given in an auth context. Both start
 * null.
 */
public class AuthContextEndpointInfo {
    private String host;
    private String path;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
