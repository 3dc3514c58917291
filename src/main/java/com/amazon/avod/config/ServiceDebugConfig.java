package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.webkit.URLUtil;

import com.amazon.avod.core.Framework;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class to dynamically configure service endpoints at runtime.
 */
public class ServiceDebugConfig extends ConfigBase {

    private static final String NAMESPACE = "ServiceDebugConfig";

    /**
     * Empty until initialize is called. Until then no API can be overridden.
     */
    private Set<String> mSupportedDebugAPIs = ImmutableSet.of();

    private ImmutableMap<String, ConfigurationValue<String>> mServerApiSpecificOverrides = ImmutableMap.of();

    private final ConfigurationValue<Boolean> mShouldUseServerApiSpecificOverride =
            newBooleanConfigValue("shouldUseServerApiSpecificOverride", false,
                    ConfigType.SERVER);

    /**
     * Same key as the server value, but stored as INTERNAL, so a local setting does not overwrite
     * the server one. Either being true turns overrides on.
     */
    private final ConfigurationValue<Boolean> mShouldUseServerApiSpecificOverrideUser =
            newBooleanConfigValue("shouldUseServerApiSpecificOverride", false,
                    ConfigType.INTERNAL);

    private static final class SingletonHolder {
        public static final ServiceDebugConfig INSTANCE = new ServiceDebugConfig();
    }

    public static ServiceDebugConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ServiceDebugConfig() {
        super(NAMESPACE);
    }

    /**
     * Sets up the configuration framework with the supported Debug APIs
     * @param supportedDebugAPIs set of supported debug APIs.
     */
    public void initialize(@Nonnull final Set<String> supportedDebugAPIs) {
        // Calling initialize again replaces both the set and the override map with new config
        // values.
        mSupportedDebugAPIs = Preconditions.checkNotNull(supportedDebugAPIs, "supportedDebugAPIs");

        final ImmutableMap.Builder<String, ConfigurationValue<String>> serverApiSpecificOverridesBuilder = ImmutableMap.builder();
        for (final String api : mSupportedDebugAPIs) {
            // Each API gets its own key, e.g. "Playback" is stored as "Playback_Override".
            serverApiSpecificOverridesBuilder.put(api, newStringConfigValue(api + "_Override", "", ConfigType.INTERNAL));
        }
        mServerApiSpecificOverrides = serverApiSpecificOverridesBuilder.build();
    }

    /**
     * @return API Endpoints that are available to override.
     */
    @Nonnull
    public Set<String> getSupportedDebugAPIs() {
        return mSupportedDebugAPIs;
    }

    /**
     * @return true if Server Specific API Overrides should be used, false otherwise.
     */
    public boolean shouldUseServerApiSpecificOverride() {
        // The user and server flags have no effect unless debug configuration is enabled.
        return Framework.isDebugConfigurationEnabled()
                && (mShouldUseServerApiSpecificOverride.getValue()
                    || mShouldUseServerApiSpecificOverrideUser.getValue());
    }

    /**
     * Get the specific service endpoint for use in debugging, if one has been set.
     * @param serverApi the ServerAPI whose endpoint is to be retrieved (e.g. "Playback")
     * @return the endpoint of the API, if it has been set in debug mode.
     */
    public Optional<String> getServerApiSpecificOverride(@Nonnull final String serverApi) {
        if (!Framework.isDebugConfigurationEnabled()) {
            return Optional.absent();
        }
        // APIs not passed to initialize never have an override.
        if (!mServerApiSpecificOverrides.containsKey(serverApi)) {
            return Optional.absent();
        }

        final String configuredValue = mServerApiSpecificOverrides.get(serverApi).getValue();
        // URLUtil.isNetworkUrl accepts only http and https URLs. Any other stored value, including
        // the default, yields absent.
        if (!URLUtil.isNetworkUrl(configuredValue)) {
            return Optional.absent();
        }

        return Optional.of(configuredValue);
    }

    /**
     * Manually set the USE_SERVER_SPECIFIC_OVERRIDE configuration value
     * @param value value of the configuration to set
     */
    public void setUseServerApiSpecificOverride(final boolean value) {
        mShouldUseServerApiSpecificOverrideUser.updateValue(value);
    }

    /**
     * Set a specific API Endpoint for use in debugging.
     * @param serverApi the serverAPI to set the endpoint of (e.g. "Playback")
     * @param endpoint the full URL of the endpoint to use.
     */
    public void setServerApiSpecificOverride(@Nonnull final String serverApi, @Nullable final String endpoint) {
        // Unknown APIs and non-network URLs are dropped without any signal. A null endpoint is not
        // rejected here and is passed to updateValue.
        if (!mServerApiSpecificOverrides.containsKey(serverApi)
                || (endpoint != null && !URLUtil.isNetworkUrl(endpoint))) {
            return;
        }
        final ConfigurationValue<String> debugOverrideEndpoint = mServerApiSpecificOverrides.get(serverApi);
        debugOverrideEndpoint.updateValue(endpoint);
    }
}
