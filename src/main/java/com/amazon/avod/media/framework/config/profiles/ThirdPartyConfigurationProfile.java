package com.amazon.avod.media.framework.config.profiles;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;
import amazon.android.config.internal.JacksonJsonConfigurationValue;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of {@link ConfigurationProfile} that determines the device profile name from
 * the 3P Profile server config value (or an explicit override) and keeps recorded configuration
 * values in memory.
 *
 * @see ConfigurationProfile
 */
public class ThirdPartyConfigurationProfile implements ConfigurationProfile {
    /**
     * One shared instance for the process, so recorded values and any override are seen by every
     * caller.
     */
    private static final ThirdPartyConfigurationProfile INSTANCE = new ThirdPartyConfigurationProfile();
    
    public static ThirdPartyConfigurationProfile getInstance() {
        return INSTANCE;
    }
    
    /**
     * Keys and values are never null, because record checks both before storing.
     */
    private final Map<String, String> mConfigCaptureMap = new HashMap<>();
    /**
     * Created on the first call to getDeviceProfileName that has no override, then reused for
     * later calls.
     */
    private JacksonJsonConfigurationValue<ThirdPartyProfile> mThirdPartyProfileConfigValue;
    
    /**
     * Once set it cannot be cleared, and it takes precedence over the server config.
     */
    @Nullable
    private ThirdPartyProfileName mOverrideProfileName;
    
    /**
     * Holds the last successful device match and stays null until one is found.
     */
    @Nullable
    private String mProfileName;

    
    @Override
    @Nullable
    public String getDeviceProfileName() {
        
        if (mOverrideProfileName != null) {
            return mOverrideProfileName.name();
        }
        
        if (mThirdPartyProfileConfigValue == null) {
            mThirdPartyProfileConfigValue =
                    new JacksonJsonConfigurationValue<>(
                            "playback_3p_profile_3",
                            null,
                            ThirdPartyProfile.class,
                            ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER),
                            new ThirdPartyProfile.Parser());
        }
        
        // If the config yields no value this returns null, even when an earlier call had cached a
        // match.
        ThirdPartyProfile thirdPartyProfile = mThirdPartyProfileConfigValue.getValue();
        if (thirdPartyProfile == null) {
            return null;
        }
        
        // mProfileName keeps its previous value if no profile matches the device
        Map<ThirdPartyProfileName, String> deviceMap = thirdPartyProfile.getProfileMap();
        String deviceModel = CanonicalDeviceModel.INSTANCE.getCanonicalDeviceModelName();
        
        // the first profile listing the device model wins
        outerloop:
        for (Map.Entry<ThirdPartyProfileName, String> entry : deviceMap.entrySet()) {
            // Entries are separated by semicolons, trimmed, and compared ignoring case. For
            // example, "a; B" matches the device model "b".
            String[] deviceList = entry.getValue().split(";");
            for (String wildCardDevice : deviceList) {
                if (wildCardDevice.trim().equalsIgnoreCase(deviceModel)) {
                    this.mProfileName = entry.getKey().getValue();
                    break outerloop;
                }
            }
        }        
        return mProfileName;
    }
    
    /**
     * Override the default mechanism for determining the device profile name and forces the
     * use of the given name.
     */
    public void overrideDeviceProfile(@Nonnull final ThirdPartyProfileName overrideProfile) {
        PlayerDLog.warnf("ThirdPartyConfigurationProfile setting profile override: %s", overrideProfile);
        // The override is logged before the null check, so a null argument is logged and then
        // throws.
        mOverrideProfileName = Preconditions.checkNotNull(overrideProfile, "overrideProfile");
    }
    
    /**
     * Stores the profile value for the given configuration key.
     */
    @Override
    public void record(@Nonnull String configKey, @Nonnull String profileValue) {
        Preconditions.checkNotNull(configKey, "configKey");
        Preconditions.checkNotNull(profileValue, "profileValue");
        // Recording the same key again replaces the earlier value.
        mConfigCaptureMap.put(configKey, profileValue);
    }
    
    @Override
    public String getConfigValue(@Nonnull String configKey) {
        Preconditions.checkNotNull(configKey, "configKey");
        // Returns null for a key that was never recorded.
        return mConfigCaptureMap.get(configKey);
    }
    
    @Override
    public boolean containsKey(@Nonnull String configKey) {
        Preconditions.checkNotNull(configKey, "configKey");
        return mConfigCaptureMap.containsKey(configKey);
    }
}
