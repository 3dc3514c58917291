package com.amazon.avod.media.framework.config.profiles;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ConfigurationProfile} instance is used to record (or capture) profile values
 * associated with configuration keys, and to provide the name of the profile to which
 * the target device belongs.
 *
 * @see ThirdPartyConfigurationProfile
 */
public interface ConfigurationProfile {
    /**
     * Returns whether the specified configuration key has a profile value recorded
     * for it.
     */
    boolean containsKey(@Nonnull String configKey);
    
    /**
     * Returns the profile value associated with the specified configuration key, if any exists, otherwise null.
     */
    @Nullable
    String getConfigValue(@Nonnull String configKey);
    
    /**
     * @return name of the third party profile to which the target device belongs.
     */
    @Nullable
    String getDeviceProfileName();
    
    /**
     * Associate the profile value with the specified configuration key.
     */
    void record(@Nonnull String configKey, @Nonnull String profileValue);
}
