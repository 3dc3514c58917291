package com.amazon.avod.config.internal;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Contains utilities and constant values related to the app startup config response.
 */
public class AppStartupConfigResponseUtil {

    /**
     * Entry holding how long the config is valid, in minutes.
     */
    private static final String EXPIRES_IN = "expiresIn";

    /**
     * @param customerConfig map of key to the value
     * @return number of milliseconds before the config expires.
     */
    public static long parseExpiryTimeMillis(@Nonnull final ImmutableMap<String, String> customerConfig) {
        Preconditions.checkNotNull(customerConfig, "customerConfig");

        // The default applies both when the key is absent and when its value is not a whole
        // number.
        long expiryTimeMilis = SharedAppStartupConfigConstants.DEFAULT_EXPIRY_TIME;
        final String expiresInMinutes = customerConfig.get(EXPIRES_IN);

        if (expiresInMinutes != null) {
            try {
                // The value is in minutes, e.g. "60" becomes 3,600,000 ms. A value such as "1.5"
                // throws and the default is kept.
                expiryTimeMilis = TimeUnit.MINUTES.toMillis(Integer.parseInt(expiresInMinutes));
            } catch (final NumberFormatException e) {
                DLog.exceptionf(e, "NumberFormatException when parsing expiry time"
                                + " from app startup config response, using default time %d milliseconds",
                        SharedAppStartupConfigConstants.DEFAULT_EXPIRY_TIME);
            }
        }
        return expiryTimeMilis;
    }
}
