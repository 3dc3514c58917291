package com.amazon.avod.ads.http;

import java.net.URL;

import javax.annotation.Nullable;

/** A cookie store for http requests. */
public interface HttpCookieStore {
    /**
     * Gets the cookie used for the Http Request of the parameterized URL
     * Returns null if there was no set request.
     */
    @Nullable
    String getCookie(URL url);

    /** Sets the cookie to be used for HTTP requests of the parameterized URL */
    void setCookie(URL url, String cookie);
}
