package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.profiles.ConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileConfigData;
import com.amazon.avod.media.framework.config.profiles.parsers.ProfileResultParser;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Device based feature toggle with support for overriding defaults based on the device's profile.
 */
public class AllowlistBlocklistAvailabilityProfileConfig<T> extends AllowlistBlocklistAvailabilityConfig {
    /**
     * One entry per profile, such as "HD:true;". The constructor reverses this by splitting on ';'
     * and then on ':'.
     */
    private static final String PATTERN = "%s:%s;";

    /**
     * Maps a profile name to its raw, unparsed value string. It is filled once in the constructor
     * and is case-sensitive on the name.
     */
    private final Map<String, String> mProfileSettingMap = Maps.newHashMap();

    @Nonnull
    private final ConfigurationProfile mConfigurationProfile;
    @Nonnull
    private final T mDefaultValue;
    private final ConfigurationValue<String> mDefaultConfigValueString;
    @Nonnull
    private final ProfileResultParser<T> mProfileResultParser;

    /**
     * Both are refreshed on every availability check and every value read, so a change of device
     * profile applies without rebuilding this object.
     */
    @Nullable private String mProfileName;
    @Nullable private String mProfileValue;

    /**
     * Constructor
     *
     * @param prefix the Prefix String used to identify this config.
     * @param configurationProfile The ConfigurationProfile used to identify the current
     *                             rollout state of the customer device.
     * @param profileConfigDataList The configuration values for various profiles.
     * @param defaultValue The default value for the related config.  This will be used when there
     *                     is no override for a given profile in profileConfigDataList.
     * @param parser The parser for converting the string for the red server config to the correct
     *               value type.
     * @param deviceTypeDefaultAvailability The default availability status to use for any device
     *                                      that is not explicitly blocked or unblocked via
     *                                      the respective config values.
     */
    public AllowlistBlocklistAvailabilityProfileConfig(
            @Nonnull final String prefix, @Nonnull final ConfigurationProfile configurationProfile,
            @Nullable final String profileConfigDataList, @Nonnull final T defaultValue,
            @Nonnull final ProfileResultParser<T> parser, final boolean deviceTypeDefaultAvailability
    ) {
        // The superclass must run first because it sets mPrefix, which is used below.
        super(prefix, deviceTypeDefaultAvailability);

        mConfigurationProfile = Preconditions.checkNotNull(configurationProfile, "configurationProfile");
        mDefaultValue = Preconditions.checkNotNull(defaultValue, "defaultValue");
        mDefaultConfigValueString = newStringConfigValue(mPrefix, mDefaultValue.toString());
        mProfileResultParser = Preconditions.checkNotNull(parser, "profileResultParser");

        // The caller's list becomes the default for "<prefix>_profileConfig". For example,
        // "HD:true;HDR:false;" yields HD to "true" and HDR to "false".
        final ConfigurationValue<Set<String>> dataList = newSemicolonDelimitedStringSetConfigurationValue(
                mPrefix + "_profileConfig", profileConfigDataList == null ? new String[0] : profileConfigDataList.split(";"));

        if (dataList != null) {
            for (final String profileEntry : dataList.getValue()) {
                // Each entry is expected as NAME:value.
                final String[] profileEntryArr = profileEntry.split(":");
                if (profileEntryArr.length < 2) {
                    continue;
                }
                mProfileSettingMap.put(profileEntryArr[0], profileEntryArr[1]);
            }
        }
    }

    /**
     * Generate the proper 'profileConfigDataList' value using ThirdPartyProfileConfigDatas.
     *
     * @param configData The configuration data for a given third party profile.
     */
    @Nonnull
    public static String generateDefaultProfileConfigValue(@Nullable final ThirdPartyProfileConfigData... configData) {
        // A null array yields an empty string.
        if (configData == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (final ThirdPartyProfileConfigData thirdPartyProfileConfigData : configData) {
            // Locale.US keeps the output independent of the device locale. The enum constant name
            // is the map key, so the device profile name must match this spelling exactly.
            sb.append(String.format(Locale.US, PATTERN,
                    thirdPartyProfileConfigData.getThirdPartyProfileName().name(),
                    thirdPartyProfileConfigData.getValue()));
        }
        return sb.toString();
    }

    /**
     * Returns whether this config is enabled for the given device.
     *
     * Profile available: Using the associated config value of the profile value, essentially
     * overriding the default availability of the device type as defined in AllowlistBlocklistAvailabilityConfig.
     * Profile not available: Using the default availability of the device type.
     *
     */
    @Override
    public boolean isAvailableForDevice() {
        // A matching profile entry overrides all allow/block lists and the boolean default. The
        // parsed result is cast to Boolean, so this path requires a Boolean-typed parser.
        if (deviceHasProfile()) {
            return (Boolean) mProfileResultParser.parse(mProfileValue);
        }
        return super.isAvailableForDevice();
    }

    @Nonnull
    public ConfigurationValue<T> asConfigValue() {
        // The returned value is read-only. Reads follow the same profile-first rule, and every
        // write only reports a weak failure.
        return new ConfigurationValue<T>(mPrefix, mDefaultValue,
                (Class<T>) mDefaultValue.getClass(), ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER)) {

            @Override
            public T getValue() {
                final boolean deviceHasProfile = deviceHasProfile();

                // With no profile, the default string is parsed again on each read, so a server
                // value under the prefix is picked up.
                return deviceHasProfile ?
                        mProfileResultParser.parse(mProfileValue):
                        mProfileResultParser.parse(mDefaultConfigValueString.getValue());
            }

            @Override
            public T getValue(T defaultValue) {
                Preconditions2.failWeakly("Operation not supported.");
                // Returns null rather than the supplied default.
                return null;
            }

            @Override
            public void updateValue(T aValue) {
                Preconditions2.failWeakly("Operation not supported.");
            }

            @Override
            public void updateValueString(String aValueString) {
                Preconditions2.failWeakly("Operation not supported.");
            }
        };
    }

    /**
     * A null profile name clears both fields. A name with no map entry leaves the value null, so
     * deviceHasProfile returns false.
     */
    private void updateProfileNameAndValue() {
        final String deviceProfileName = mConfigurationProfile.getDeviceProfileName();

        if (deviceProfileName == null) {
            mProfileName = null;
            mProfileValue = null;
            return;
        }

        final String deviceProfileValue = mProfileSettingMap.containsKey(deviceProfileName) ? mProfileSettingMap.get(deviceProfileName) : null;
        mProfileName = deviceProfileName;
        mProfileValue = deviceProfileValue;

        // Only applied overrides are recorded, keyed by this config's prefix, and they are
        // recorded again on each call.
        if (mProfileValue != null) {
            mConfigurationProfile.record(mPrefix, mProfileValue);
        }
    }

    /**
     * This check has side effects: it refreshes the cached name and value and may record through
     * the profile. mProfileValue is non-null whenever this returns true.
     */
    private boolean deviceHasProfile() {
        updateProfileNameAndValue();

        return mProfileName != null && mProfileValue != null;
    }
}
