package com.amazon.avod.media.framework.util;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Determines if a host name matches a list of domains.
 */
public class HostNameMatcher {
    private final Iterable<String> mDomains;

    public HostNameMatcher(@Nonnull final Iterable<String> domains) {
        mDomains = Preconditions.checkNotNull(domains);
    }

    /**
     * Determines if a host name matches one of the domains.
     */
    public boolean matches(@Nonnull final String url) throws MalformedURLException {
        // Throws MalformedURLException when the string cannot be parsed as a URL.
        return matches(new URL(Preconditions.checkNotNull(url)));
    }

    /**
     * Determines if a host name matches one of the domains.
     */
    public boolean matches(@Nonnull final URL url) {
        Preconditions.checkNotNull(url);

        final String host = url.getHost();
        for (final String domain : mDomains) {
            // The leading dot stops "notexample.com" from matching "example.com", while
            // "cdn.example.com" still matches. The comparison is case-sensitive.
            if (host.endsWith("." + domain) || host.equals(domain)) {
                return true;
            }
        }
        return false;
    }
}
