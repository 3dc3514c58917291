/*
 * A cookie store that keeps nothing: getCookie always returns null and setCookie discards its
 * input.
 */
package com.amazon.avod.ads.http;

import java.net.URL;

class NoopCookieStore implements HttpCookieStore {
    @Override
    public String getCookie(final URL url) {
        return null;
    }

    @Override
    public void setCookie(URL url, String cookie) {
    }
}
