package com.amazon.avod.config.internal;

import java.util.concurrent.TimeUnit;

/**
 * This class contains a list of constants required for GetAppStartupConfig flows.
 */
public class SharedAppStartupConfigConstants {

    /**
     * Request path of the startup config call.
     */
    public static final String PATH = "/cdp/usage/v3/GetAppStartupConfig";

    /**
     * 60 minutes, which is 3,600,000 milliseconds.
     */
    public static final long DEFAULT_EXPIRY_TIME = TimeUnit.MINUTES.toMillis(60);

    /**
     * These are the prefixes of different customer-facing config types that are part of the response.
     */
    public static class Prefixes {
        static final String RESILIENCY_CONFIG = "resiliencyConfig_";

        static final String TEST_GROUPS_CONFIG = "testGroupsConfig_";

        static final String CUSTOMER_CONFIG = "customerConfig_";

        static final String DEVICE_CONFIG = "";
    }

    /**
     * These are the server side key names for different customer-facing config items.
     */
    public static class ServerNames {
        static final String RESILIENCY_VIRTUAL_STAGE_BUCKET = "virtualStageBucket";

        static final String RESILIENCY_ORDERED_FALLBACK_URLS = "orderedFallbackBaseUrls";

        static final String TERMINATOR_URL_SUFFIX = "baseUrl";

        static final String FALLBACK_URL = "fallbackUrl";

        /**
         * Also the response field read by PlayerAppStartupConfigResponse.Parser.
         */
        static final String TEST_GROUPS = "testGroups";
    }

    /**
     * These are the client side config names, made of a prefix and the server side key name.
     */
    public static class ClientNames {
        /**
         * Each client name is its prefix followed by the server name. For example, CUSTOMER_CONFIG
         * plus TERMINATOR_URL_SUFFIX gives "customerConfig_baseUrl". Changing either part changes
         * the resulting key.
         */
        public static final String RESILIENCY_VIRTUAL_STAGE_BUCKET = Prefixes.RESILIENCY_CONFIG
                + ServerNames.RESILIENCY_VIRTUAL_STAGE_BUCKET;

        public static final String RESILIENCY_FALLBACK_URLS = Prefixes.RESILIENCY_CONFIG
                + ServerNames.RESILIENCY_ORDERED_FALLBACK_URLS;

        public static final String TERMINATOR_URL_SUFFIX = Prefixes.CUSTOMER_CONFIG
                + ServerNames.TERMINATOR_URL_SUFFIX;

        public static final String FALLBACK_URL = Prefixes.CUSTOMER_CONFIG
                + ServerNames.FALLBACK_URL;

        public static final String TEST_GROUPS = Prefixes.TEST_GROUPS_CONFIG
                + ServerNames.TEST_GROUPS;
    }
}
