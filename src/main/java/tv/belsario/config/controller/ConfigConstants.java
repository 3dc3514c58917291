/*
 * Maps a URL mode to the config service base URL, falling back to production for a null or any
 * unlisted mode, and exposes a fixed base for the IPv6 lookup.
 */
package tv.belsario.config.controller;

import tv.belsario.config.api.URLMode;

/**
 * Base URLs of the config service per {@link URLMode}. In PROXY_HOST mode ConfigFetcher replaces
 * the host of the proxy base with the configured proxy host (host or host:port).
 */
public class ConfigConstants {

    static final String BASE_URL_PRODUCTION = "https://config.belsario.example/v1";
    static final String BASE_URL_STAGING = "https://config-staging.belsario.example/v1";
    static final String BASE_URL_PROXY_HOST = "http://config-proxy.belsario.example/v1";
    static final String BASE_URL_IPV6 = "https://ipv6.belsario.example/ip";

    public static String getBaseURLForConfig(URLMode urlMode) {
        // A null mode is treated like PRODUCTION, so callers can pass an unset mode without
        // checking it first.
        if (urlMode == null) {
            return BASE_URL_PRODUCTION;
        }
        switch (urlMode) {
            case STAGING:
                return BASE_URL_STAGING;
            case PROXY_HOST:
                return BASE_URL_PROXY_HOST;
            case PRODUCTION:
            default:
                return BASE_URL_PRODUCTION;
        }
    }

    public static String getBaseURLForIPv6() {
        return BASE_URL_IPV6;
    }
}
