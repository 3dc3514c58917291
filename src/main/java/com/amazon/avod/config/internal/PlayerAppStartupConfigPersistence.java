package com.amazon.avod.config.internal;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import android.content.SharedPreferences;

import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.AppStartConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Responsible for committing startup config to persistent storage.
 */
public class PlayerAppStartupConfigPersistence {
    private final ConfigRegistry mConfigRegistry = ConfigRegistry.getInstance();

    private final ConfigPairCommiter mConfigPairCommiter = new ConfigPairCommiter();

    /**
     * Returns a {@link SharedPreferences} instance
     */
    @Nonnull
    private SharedPreferences getSharedPreferences() {
        // Writes go to the same store that backs ConfigType.SERVER values.
        return mConfigRegistry.getConfigEditor(ConfigType.SERVER).getSharedPreferences();
    }

    /**
     * Saves the result of {@link PlayerAppStartupConfigFetcher#fetch} to persistent storage.
     *
     * @param config The response of {@link PlayerAppStartupConfigFetcher#fetch} to save.
     */
    public void saveConfig(@Nonnull final PlayerAppStartupConfigResponse config) {
        TraceKey outerTraceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "PlayerAppStartupConfigPersistence:saveConfig");

        // Nothing written through the editor is visible until commit. If anything throws before
        // then, the stored config is left as it was.
        final SharedPreferences.Editor editor = getSharedPreferences().edit();

        // Clear existing values so only those in this response remain.
        editor.clear();

        // Customer keys get the "customerConfig_" prefix and device keys none. Each save call
        // resolves versions only within its own map.
        mConfigPairCommiter.save("customerConfig_", config.customerConfig, editor);
        mConfigPairCommiter.save("", config.deviceConfig, editor);

        // Test groups are stored as one comma-joined value, e.g. ["A", "B"] becomes "A,B".
        final ImmutableMap<String, String> testGroupsConfigMap =
                ImmutableMap.of("testGroups", Joiner.on(',').join(config.testGroupsConfig));

        mConfigPairCommiter.save("testGroupsConfig_", testGroupsConfigMap, editor);

        // Write a confirmation that at least one server config call has been made.
        editor.putString("madeSuccessfulServerConfigFetch", "true");
        // commit writes synchronously. Its success result is not checked.
        editor.commit();

        // Runs only after the new values have been committed.
        AppStartConfig.getInstance().onSuccessfulAppStartConfigCall();
        Profiler.endTrace(outerTraceKey);
    }

    /**
     * Responsible for committing key-value pairs to SharedPreferences, stripping version information from their keys.
     *
     * Keys of the form Key_app_ver_<major>[_<minor>] or Key_sdk_ver_<major>[_<minor>] are saved under Key. For each
     * stripped key, a value is only saved when its version is higher than any version already saved for that key.
     * Values with an sdk_ver higher than the running player SDK version are not saved.
     */
    static class ConfigPairCommiter {
        /**
         * Matches keys of the form <key>_app_ver_<major>[_<4 digit minor>]
         */
        private static final Pattern PV_APP_VER_PATTERN = Pattern.compile("^(.+)_app_ver_(\\d+)(?:_)?((?:\\d{4})?)$");

        /**
         * Matches keys of the form <key>_sdk_ver_<major>[_<1 digit minor>]
         */
        private static final Pattern SDK_CONFIG_PATTERN = Pattern.compile("^(.+)_sdk_ver_(\\d+)(?:_)?((?:\\d)?)$");

        /**
         * Used to parse the major and minor numbers from the player sdk version string.
         * Anything after them is ignored.
         */
        private static final Pattern SDK_VER_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)");

        final MediaSystemSharedDependencies mMediaSystemSharedDependencies;

        public ConfigPairCommiter() {
            this(MediaSystemSharedDependencies.getInstance());
        }

        ConfigPairCommiter(@Nonnull final MediaSystemSharedDependencies deps) {
            mMediaSystemSharedDependencies = Preconditions.checkNotNull(deps, "mediaSystemSharedDependencies");
        }

        /**
         * Saves all configPairs that meet the version and sdk requirements under their keys stripped of version information,
         * prefixed with editorKeyPrefix.
         */
        public void save(@Nonnull final String editorKeyPrefix,
                         @Nonnull final ImmutableMap<String, String> configPairs,
                         @Nonnull final SharedPreferences.Editor editor) {
            Preconditions.checkNotNull(editorKeyPrefix, "editorKeyPrefix");
            Preconditions.checkNotNull(configPairs, "configPairs");
            Preconditions.checkNotNull(editor, "editor");

            final Map<String, Integer> versionByKey = Maps.newHashMap();
            for (final Map.Entry<String, String> keyValue : configPairs.entrySet()) {
                final String key = keyValue.getKey();
                final String value = keyValue.getValue();

                String strippedKey = key;
                int version = 0;
                boolean isAppConfig = false;

                // The sdk pattern is tried first. A key matching neither pattern is stored
                // unchanged with version 0.
                final Matcher sdkMatcher = SDK_CONFIG_PATTERN.matcher(key);

                if (sdkMatcher.find()) {
                    strippedKey = sdkMatcher.group(1);
                    // For example, "timeout_sdk_ver_2_1" becomes key "timeout" with version 20001.
                    version = constructMajorMinorVersion(strippedKey, sdkMatcher.group(2), sdkMatcher.group(3));
                } else {
                    final Matcher appMatcher = PV_APP_VER_PATTERN.matcher(key);
                    if (appMatcher.find()) {
                        isAppConfig = true;
                        strippedKey = appMatcher.group(1);
                        // For example, "timeout_app_ver_3_0005" becomes key "timeout" with version
                        // 30005. A minor that is not exactly 4 digits, as in "_3_12", does not
                        // match, so the key is kept whole.
                        version = constructMajorMinorVersion(strippedKey, appMatcher.group(2), appMatcher.group(3));
                    }
                }
                // -1 indicates a bad version number.
                if (version == -1) {
                    // The bad entry is skipped, and whatever an earlier entry wrote for this key
                    // stays.
                    continue;
                }

                // Only a strictly higher version replaces one saved earlier in this call.
                // ImmutableMap keeps insertion order, so among equal versions the first entry
                // wins, and an unversioned key (0) that comes after a versioned one is dropped.
                if (versionByKey.containsKey(strippedKey) && versionByKey.get(strippedKey) >= version) {
                    continue;
                }

                // For example, "3.2.1" becomes 30002. An unparsable or null SDK version gives 0.
                final int sdkVersion = getSDKVersion(mMediaSystemSharedDependencies.getPlayerSdkVersion());
                // App-versioned keys skip the SDK check. An sdk_ver newer than the running player
                // is ignored.
                if (!isAppConfig && sdkVersion < version) {
                    continue;
                }

                // Recorded only after every check passes, so a rejected newer sdk entry cannot
                // block an older, usable one later in the map.
                versionByKey.put(strippedKey, version);

                PlayerDLog.devf("Updating service config value (key=%s,value=%s)", strippedKey, value);
                editor.putString(editorKeyPrefix + strippedKey, value);
            }
        }

        /**
         * Used to parse out major and minor versions from string to integer, without integer overflow
         * @return major * 10000 + minor, or -1 if the provided strings cannot be parsed properly
         *     or the major version is too large.
         */
        int constructMajorMinorVersion(@Nonnull final String configKey, @Nonnull String majorVersionString, @Nullable String minorVersionString) {
            Preconditions.checkNotNull(configKey, "configKey");
            Preconditions.checkNotNull(majorVersionString, "majorVersionString");

            try {
                final int majorVersion = Integer.parseInt(majorVersionString);
                // 214747 * 10000 + 9999 = 2,147,479,999, which is below Integer.MAX_VALUE
                // (2,147,483,647). Major versions from 214748 up could overflow.
                if (majorVersion >= 214748) { // Being too close to the integer limit would result in integer overflow
                    return -1;
                }

                int version = majorVersion * 10000;
                if (!Strings.isNullOrEmpty(minorVersionString)) {
                    // The patterns allow at most 4 minor digits (app) or 1 (sdk), so the minor
                    // never reaches the next major.
                    final int minorVersion = Integer.parseInt(minorVersionString);
                    version += minorVersion;
                }
                return version;
            } catch (NumberFormatException e) {
                PlayerDLog.warnf("For key %s, got bad version %s", configKey, majorVersionString);
                return -1;
            }
        }

        /**
         * Used to parse out the sdk version from a string to an integer similarly to {@link #constructMajorMinorVersion(String, String, String)}
         * @return major * 10000 + minor of the sdk version, or 0 if it cannot be parsed.
         */
        int getSDKVersion(@Nullable String sdkVerString) {
            if (sdkVerString == null) {
               return 0;
            }
            final Matcher versionMatcher = SDK_VER_PATTERN.matcher(sdkVerString);
            // Uses find rather than a full match, so the first "digits.digits" anywhere in the
            // string counts and any suffix is ignored.
            if (versionMatcher.find()) {
                try {
                    final int majorVersion = Integer.parseInt(versionMatcher.group(1));
                    final int minorVersion = Integer.parseInt(versionMatcher.group(2));
                    return majorVersion * 10000 + minorVersion;
                } catch(Exception e){ // Catch all thrown exceptions. Should handle parse and NPE possibilities
                    PlayerDLog.warnf("Encountered bad app version %s. Error:%s", sdkVerString, e.getMessage());
                }
            }
            return 0;
        }
    }

}
