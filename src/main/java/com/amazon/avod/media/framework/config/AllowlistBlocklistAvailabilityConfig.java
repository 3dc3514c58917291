package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.profiles.CanonicalDeviceModel;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;

/** Device type based feature toggles */
public class AllowlistBlocklistAvailabilityConfig extends MediaConfigBase {
    // Prefix for the allowlist / blocklist feature toggle.
    protected final String mPrefix;

    // Device blocklisted from enabling the feature if device model matches
    private final ConfigurationValue<Set<String>> mModelBlocklist;
    // Device allowlisted to enable the feature if device model matches
    private final ConfigurationValue<Set<String>> mModelAllowlist;
    // Device blocklisted from enabling the feature if device manufacturer matches
    private final ConfigurationValue<Set<String>> mManufacturerBlocklist;
    // Device allowlisted to enable the feature if device manufacturer matches
    private final ConfigurationValue<Set<String>> mManufacturerAllowlist;
    // Default device type allowlist setting
    private final ConfigurationValue<Boolean> mDeviceTypeDefaultAvailability;

    /**
     * Constructor
     *
     * @param prefix the prefix String used to identify this config.
     * @param deviceTypeDefaultAvailability The default availability status to use for any device
     *                                      that is not explicitly blocked or unblocked via
     *                                      the respective config values.
     */
    public AllowlistBlocklistAvailabilityConfig(
            @Nonnull final String prefix, final boolean deviceTypeDefaultAvailability) {
        // The prefix is also the key of the default-availability boolean below, and each list key
        // is the prefix plus a fixed suffix.
        mPrefix = Preconditions.checkNotNull(prefix, "prefix");

        // Every list defaults to empty, so with no server value nothing is listed and the boolean
        // default decides. The keys keep their blacklist/whitelist spelling, and changing a suffix
        // changes which server key is read.
        mModelBlocklist = newSemicolonDelimitedStringSetConfigurationValue(
                prefix + "_modelBlacklist", new String[0]);
        mModelAllowlist = newSemicolonDelimitedStringSetConfigurationValue(
                prefix + "_modelWhitelist", new String[0]);
        mManufacturerBlocklist = newSemicolonDelimitedStringSetConfigurationValue(
                prefix + "_manufacturerBlacklist", new String[0]);
        mManufacturerAllowlist = newSemicolonDelimitedStringSetConfigurationValue(
                prefix + "_manufacturerWhitelist", new String[0]);

        mDeviceTypeDefaultAvailability = newBooleanConfigValue(
                prefix, deviceTypeDefaultAvailability);
    }

    /**
     * An explicit listing always wins over the default. Blocklisted gives false, allowlisted gives
     * true, and otherwise the boolean stored under the bare prefix decides.
     */
    public boolean isAvailableForDevice() {
        final ListingResult allowOrBlockListed = isAllowOrBlockListed(
                mModelBlocklist, mModelAllowlist,
                mManufacturerBlocklist, mManufacturerAllowlist);
        if (allowOrBlockListed == ListingResult.BLOCK_LISTED) {
            return false;
        } else if (allowOrBlockListed == ListingResult.ALLOW_LISTED) {
            return true;
        } else if (mDeviceTypeDefaultAvailability.getValue()) {
            return true;
        }
        return false;
    }

    /*package*/ static ListingResult isAllowOrBlockListed(
            @Nonnull final ConfigurationValue<Set<String>> modelBlocklist,
            @Nonnull final ConfigurationValue<Set<String>> modelAllowlist,
            @Nonnull final ConfigurationValue<Set<String>> manufacturerBlocklist,
            @Nonnull final ConfigurationValue<Set<String>> manufacturerAllowlist) {
        final String manufacturerName = CanonicalDeviceModel.INSTANCE.getCanonicalManufacturerName();
        final String deviceModel = CanonicalDeviceModel.INSTANCE.getCanonicalDeviceModelName();

        // The check order sets precedence. Model lists beat manufacturer lists, and at each level
        // the blocklist beats the allowlist. For example, an allowlisted model from a blocklisted
        // manufacturer is ALLOW_LISTED, and a model on both model lists is BLOCK_LISTED.
        if (fuzzyContains(modelBlocklist, deviceModel)) {
            return ListingResult.BLOCK_LISTED;
        } else if (fuzzyContains(modelAllowlist, deviceModel)) {
            return ListingResult.ALLOW_LISTED;
        } else if (fuzzyContains(manufacturerBlocklist, manufacturerName)) {
            return ListingResult.BLOCK_LISTED;
        } else if (fuzzyContains(manufacturerAllowlist, manufacturerName)) {
            return ListingResult.ALLOW_LISTED;
        }
        return ListingResult.NOT_LISTED;
    }

    /*package*/ static boolean fuzzyContains(@Nonnull final ConfigurationValue<Set<String>> set, @Nonnull final String value) {
        // Matching is exact but ignores case and whitespace around the config entry, so " pixel 7
        // " matches "Pixel 7". The device value is not trimmed, and there is no partial or
        // wildcard matching. An empty set never matches.
        for (final String s : set.getValue()) {
            if (value.equalsIgnoreCase(s.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * NOT_LISTED means no list matched, so the caller falls back to its default.
     */
    enum ListingResult {
        ALLOW_LISTED, BLOCK_LISTED, NOT_LISTED;
    }
}
