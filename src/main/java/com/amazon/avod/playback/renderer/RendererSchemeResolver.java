/*
 * Chooses the ordered list of renderer schemes a device can play with. getAvailableSchemes
 * computes an availability flag for each scheme. It draws on config, emulator status, optional
 * overrides and whether the device type id falls in one of two fixed sets, and returns fully
 * qualified class names in preference order: MediaCodecMediaDrm first, then, unless config
 * restricts playback to that scheme, MediaCodec software PlayReady, OMXIL and VisualOn.
 * resolveSchemes walks that list and skips entries that are disabled by config, cannot be built
 * reflectively by RendererSchemeFactory, or report themselves unavailable. It keeps the available
 * ones, stopping after the first unless multi-scheme resolution is on. Each attempt is appended to
 * a resolution chain string that also appears in the exception thrown when nothing resolves.
 */
package com.amazon.avod.playback.renderer;

import android.content.Context;

import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityConfig;
import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityProfileConfig;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileConfigData;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.config.profiles.parsers.ProfileConfigParser;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.support.AvailabilityCode;
import com.amazon.avod.media.playback.support.AvailabilityStatus;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeOverrides;
import com.amazon.avod.media.playback.support.RendererSchemeResolverConfig;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Constructor;
import java.util.AbstractMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Determines which {@link RendererScheme}s to use (in order).
 */
public class RendererSchemeResolver {
    
    /**
     * Device Type IDs (DTID) of devices for which the OMXIL renderer is enabled.
     */
    private static final Set<String> OMXIL_RENDERER_SCHEME_DTIDS = ImmutableSet.of(
            "A2W5AJPLW5Q6YM", "A2MJ2WHF2K4V21", "AC5DXSR5G8JPX", "A2TR7IN2V8NATY", "ANDK8J66NR3L",
            "AX5Q0TWIKDVK1", "AXWOV4XZMCHP1", "A3KMUO14KJF686", "A831W44HZ8ZX9", "A1CJBQKTERGM4W",
            "A17PYKRA4ES6YB", "AFRP7VQQ7US69", "A2E50Q8IVZ79QG", "ANSTXZRNSPRXT", "A1KF4O3GA2MPZU",
            "A2XEBUI9EJ55OK", "A2VZ790DVVI91K", "A7YWW3KUHA54O", "A3DOA4P2WFIK9D", "ABJRG3JXAY5JL",
            "A2IK56KYGDHUVQ", "AI00TLC8V1PCT", "A2YWQEZX3UC3J1", "A1EXS4KWCX7GYC", "AM08S97P8ESGT",
            "A3MEKX9EL7SW8T", "A1GXILNJBV9CU7", "A2CBAN119017AE", "A3FO6QR7E7PFQX", "A2EOVT31LL6KPV",
            "A1FNA83TYYU3QK", "A27OOP63XLO9TI", "A3JB7490MR9K86", "ANHPQG9GCMO4A", "A234HDVPYTUVNS",
            "AJ3B6LDE2HP5J", "A2GZIBBOG0DCV4", "A2E0SNTXJVT7WK", "ADVBD696BHNV5", "A12GXV8XMS007S",
            "A2LWARUGJLBYEW", "A3SNN7STP3MAW9", "A2L2XAR79NB8LF", "A30CIFXHZJQA05", "A2RDJ5BI7KDD92",
            "A1AAU7AIFRCQMO", "AIEV7U38725PT", "AIQEAO9TPRZWG", "A2NX0Y9UV2GWHF", "A390CW53E1P0G4",
            "A2D0X18EHNKEOJ", "A3JN21B5ZOWUAN", "A1TG8VNKP4DSQR", "A2XZMRZUFPEDN4", "A2LJ4A527WOX9J",
            "A2TIAYXTNQWU3T", "ADP5BND5THPTX", "A1H8RTR0E3Y362", "AUNIXHOL9EVMI", "AZKAGPPWORIRY",
            "A324X3KDTS7NYA", "A25521KS9QCAMD", "AGQHFIWNI20PO", "A27XSKZJJPVQA4", "A1LCAPNEM1C36Z",
            "A31POKKHZJR1J4", "AOLDXB6WYN0UM", "A2RJLFEH0UEKI9", "AE5DW8GVLP9NX", "AIE8AMJ60B7OK",
            "A3ZKCWKG4097P", "A2H1I0AR67NWAC", "A3QXXOBP9MU5LY", "A1BSQJM6E77NJE", "AAJB0R7QJO84W",
            "AO4A5QLO9663Q", "A15MU3EQ4XZ3Y5", "A3IWJ2DYJQRA3T", "A1Q878J3NE8P81", "A2M1CHUCI6RHN8",
            "A6IUL9CVJZXRR", "A1FYY15VCM5WG1", "A1G2XVSR1VA5DI", "A3SSWQ04XYPXBH", "A2TX61L00VISA5",
            "A1S15DUFSI8AUG", "ALYWZPYF4JAIT", "A2M4YX06LWP8WI", "A3L0T0VL9A921N"
    );

    /**
     * Device Type IDs (DTID) of Android 3P devices.
     */
    private static final Set<String> ANDROID_3P_DEVICES_DTIDS = ImmutableSet.of(
            "A1MPSLFC7L5AFK",
            "A1PY8QQU9P0WJV",
            "A43PXU4ZN2AL1"
    );

    /**
     * The current Device Type Id of the Device being used
     */
    private String mCurrentDeviceTypeId;

    /**
     * Shared status reused for every entry skipped because its availability config is off; its
     * string form is what the chain records.
     */
    private static final AvailabilityStatus OFF_BY_CONFIG = new AvailabilityStatus(AvailabilityCode.OFF_BY_CONFIG);

    /**
     * Shared status for entries whose class could not be loaded or constructed by the factory.
     */
    private static final AvailabilityStatus NOT_FOUND_UPON_REFLECTION = new AvailabilityStatus(AvailabilityCode.NOT_FOUND_UPON_REFLECTION);

    /**
     * Factory responsible for instantiating RendererScheme implementations.
     */
    private final RendererSchemeFactory mFactory;

    /** The current renderer resolution chain contains the sequence of renderers that were tried */
    private final StringBuilder mResolutionChain;

    /**
     * The configuration for {@link RendererSchemeResolver}.
     */
    private final RendererSchemeResolverConfig mConfig;

    /**
     * A {@link PlaybackPmetMetricReporter} instance used to report renderer scheme availability metrics.
     */
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;

    /**
     * Config that enables multi renderer scheme resolution.
     */
    private final boolean mIsMultiRendererSchemeResolutionEnabled;

    /**
     * Boolean indicating if we should try to detect ChromeOs.
     */
    private final boolean mIsChromeOsDetectionEnabled;

    /**
     * Config that disables the VisualOn renderer on Android TV.
     */
    private final boolean mShouldDisableVisualOnRendererOnAndroidTv;

    /**
     * Indicates whether this device is an emulator.
     */
    private final boolean mIsEmulator;

    /**
     * Boolean indicating if we should use MediaDRM on MediaCodec.
     */
    private final boolean isMediaCodecMediaDRMOverrideEnabled;

    /**
     * Creates the {@link RendererSchemeResolver} instance using the three param constructor.
     * see {@link RendererSchemeResolver#RendererSchemeResolver(RendererSchemeFactory, RendererSchemeResolverConfig, PlaybackPmetMetricReporter)}
     */
    @VisibleForTesting
    public RendererSchemeResolver() {
        // Wires in the production factory, config singleton and metric reporter.
        this(new RendererSchemeFactory(), RendererSchemeResolverConfig.getInstance(), PlaybackPmetMetricReporter.getInstance());
    }

    @VisibleForTesting
    RendererSchemeResolver(@Nonnull final RendererSchemeFactory factory,
                           @Nonnull final RendererSchemeResolverConfig config,
                           @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter) {
        mFactory = Preconditions.checkNotNull(factory, "factory");
        // Starts empty for each resolver; nothing here clears it, so repeated resolve calls on one
        // instance keep appending to the same chain.
        mResolutionChain = new StringBuilder();
        mConfig = Preconditions.checkNotNull(config, "config");
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
        // Config flags are copied once into final fields, so later config changes do not affect an
        // existing resolver.
        mIsMultiRendererSchemeResolutionEnabled = mConfig.isMultiRendererSchemeResolutionEnabled();
        mIsChromeOsDetectionEnabled = mConfig.isChromeOsDetectionEnabled();
        mShouldDisableVisualOnRendererOnAndroidTv = mConfig.shouldDisableVisualOnRendererOnAndroidTv();
        mIsEmulator = mConfig.isEmulator();
        isMediaCodecMediaDRMOverrideEnabled = mConfig.isMediaCodecMediaDrmOverrideWeblabEnabled();
    }


    /**
     * Builds the ordered list of renderer scheme names, each with a config telling whether it is
     * available for the specified device.
     *
     * @param appContext The context in which the config can be accessed.
     * @param deviceIdentity A container for device information.
     * @param rendererSchemeOverrides Optional overrides forcing certain renderer schemes.
     * @return A list of RendererScheme fully qualified class names.
     */
    @Nonnull
    private List<Map.Entry<String, AllowlistBlocklistAvailabilityConfig>> getAvailableSchemes(
            @Nonnull final Context appContext, @Nullable final DeviceIdentity deviceIdentity,
            @Nullable final RendererSchemeOverrides rendererSchemeOverrides) {
        // With a null identity, as in resolveDefaultSchemes, mCurrentDeviceTypeId keeps any value
        // stored by an earlier call, or null. The identity is waited on before its type id is
        // read.
        if (deviceIdentity != null) {
            deviceIdentity.waitOnInitialized();
            mCurrentDeviceTypeId = deviceIdentity.getDeviceTypeId();
        }

        final boolean autoSchemeResolutionEnabled = mConfig.isAutoSchemeResolutionEnabled();

        // True if any one holds: emulator, auto resolution, the MediaDrm override config, a forced
        // override, or a known device type id that is in neither fixed set. With no identity, no
        // overrides and every flag off, it is false.
        final boolean isAvailableForMediaCodecMediaDrmRendererScheme = mIsEmulator || autoSchemeResolutionEnabled ||
                                                                       isMediaCodecMediaDRMOverrideEnabled ||
                                                                       (rendererSchemeOverrides != null &&
                                                                        rendererSchemeOverrides.getForceMediaCodecMediaDrm()) ||
                (deviceIdentity != null &&
                 mCurrentDeviceTypeId != null &&
                 !OMXIL_RENDERER_SCHEME_DTIDS.contains(mCurrentDeviceTypeId) &&
                 !ANDROID_3P_DEVICES_DTIDS.contains(mCurrentDeviceTypeId));
        // The ChromeOS check runs only when detection is enabled, because && short-circuits; a
        // forced override or a per-device override config can also enable the scheme.
        final boolean isAvailableForMediaCodecSoftwarePlayReadyRendererScheme =
                (mIsChromeOsDetectionEnabled && mConfig.isChromeOs(appContext)) || mIsEmulator ||
                autoSchemeResolutionEnabled ||
                (rendererSchemeOverrides != null && rendererSchemeOverrides.getForceMediaCodecSwPlayReady()) ||
                (deviceIdentity != null &&
                 mConfig.isMediaCodecSoftwarePlayreadyOverrideEnabled(deviceIdentity));

        // Requires an identity and a type id in the OMXIL set; ImmutableSet.contains returns false
        // for a null id, so a device with no type id never gets OMXIL.
        final boolean isAvailableForOmxilRendererScheme = deviceIdentity != null &&
                                                          OMXIL_RENDERER_SCHEME_DTIDS.contains(mCurrentDeviceTypeId);

        // VisualOn is available unless the disable flag is set and the device is Android TV at the
        // same time.
        final boolean isAvailableForVisualOnRendererScheme = !(mShouldDisableVisualOnRendererOnAndroidTv && mConfig.isAndroidTv(appContext));


        // The order of the adds is the order of preference that resolveSchemes preserves.
        final ImmutableList.Builder<Map.Entry<String, AllowlistBlocklistAvailabilityConfig>> builder =
                ImmutableList.builder();
        // The MediaDrm entry carries a profile config covering HD through UHD_HDR_AV1, with the
        // computed flag passed as its last argument.
        builder.add(new AbstractMap.SimpleImmutableEntry<String, AllowlistBlocklistAvailabilityConfig>(
                "com.amazon.avod.playback.renderer.mediacodec.MediaCodecMediaDrmRendererScheme",
                new AllowlistBlocklistAvailabilityProfileConfig(
                    "MediaCodecMediaDrm", ThirdPartyConfigurationProfile.getInstance(),
                    AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)), false,
                    ProfileConfigParser.BooleanProfileResultParser.getResultParser(),
                    isAvailableForMediaCodecMediaDrmRendererScheme)));

        // When config allows only MediaDrm, the list ends with that single entry and the other
        // three schemes are never tried.
        if (mConfig.shouldOnlyUseMediaCodecMediaDrmRendererScheme(appContext)) {
            return builder.build();
        }

        // OMXIL and VisualOn use plain availability configs without profile data, unlike the two
        // MediaCodec entries.
        return builder.add(new AbstractMap.SimpleImmutableEntry<String, AllowlistBlocklistAvailabilityConfig>(
                "com.amazon.avod.playback.renderer.mediacodec.MediaCodecSoftwarePlayReadyRendererScheme",
                new AllowlistBlocklistAvailabilityProfileConfig(
                        "MediaCodecSoftwarePlayReady", ThirdPartyConfigurationProfile.getInstance(),
                        AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                                new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MEDIACODEC_SOFTWARE_PLAYREADY),
                                new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MEDIACODEC_SOFTWARE_PLAYREADY_AV1)), false,
                        ProfileConfigParser.BooleanProfileResultParser.getResultParser(),
                        isAvailableForMediaCodecSoftwarePlayReadyRendererScheme))
            )
            .add(new AbstractMap.SimpleImmutableEntry<String, AllowlistBlocklistAvailabilityConfig>(
                    "com.amazon.avod.playback.renderer.tate.OMXILRendererScheme",
                    new AllowlistBlocklistAvailabilityConfig("OMXIL", isAvailableForOmxilRendererScheme)))
            .add(new AbstractMap.SimpleImmutableEntry<String, AllowlistBlocklistAvailabilityConfig>(
                    "com.amazon.avod.playback.renderer.visualon.VisualOnRendererScheme",
                    new AllowlistBlocklistAvailabilityConfig("VisualOn", isAvailableForVisualOnRendererScheme)))
            .build();

    }

    /**
     * Returns a list of renderer schemes (in order).
     *
     * @throws MediaException if no supported renderer scheme is found
     */
    @Nonnull
    public ImmutableList<RendererScheme> resolveDefaultSchemes(@Nonnull final Context context) throws MediaException {
        // Passes no identity and no overrides, so OMXIL is always off and the device-type clause
        // for MediaDrm cannot apply; only config, emulator and ChromeOS or Android TV checks
        // matter.
        return resolveSchemes(context, getAvailableSchemes(context, null, null));
    }

    /**
     * Returns a list of renderer schemes (in order).
     *
     * @throws MediaException if no supported renderer scheme is found
     */
    @Nonnull
    public ImmutableList<RendererScheme> resolveSchemes(@Nonnull final Context context, @Nonnull final DeviceIdentity deviceIdentity,
            @Nonnull final RendererSchemeOverrides rendererSchemeOverrides) throws MediaException {
        // Same resolution, but the device type id and overrides now take part in the availability
        // flags.
        return resolveSchemes(context, getAvailableSchemes(context, deviceIdentity, rendererSchemeOverrides));
    }

    /**
     * Returns a list of renderer schemes (in order).
     *
     * @param appContext Context in which renderer schemes are being resolved.
     * @return Immutable list of RendererSchemes supported by the current device.
     * @throws MediaException if no supported renderer scheme is found
     */
    @Nonnull
    @VisibleForTesting
    ImmutableList<RendererScheme> resolveSchemes(@Nonnull final Context appContext,
            @Nonnull final List<Map.Entry<String, AllowlistBlocklistAvailabilityConfig>> renderSchemes) throws MediaException {
        // Null arguments throw NullPointerException before any chain entry is written.
        Preconditions.checkNotNull(appContext, "appContext");
        Preconditions.checkNotNull(renderSchemes, "schemes");

        ImmutableList.Builder<RendererScheme> actualRendererSchemes = ImmutableList.builder();

        // Walks entries in list order, so the result keeps the preference order with the skipped
        // entries removed.
        for (int i = 0; i < renderSchemes.size(); i++) {
            final Map.Entry<String, AllowlistBlocklistAvailabilityConfig> rendererSchemeEntry = renderSchemes.get(i);
            final String schemeName = rendererSchemeEntry.getKey();
            final AllowlistBlocklistAvailabilityConfig availabilityConfig = rendererSchemeEntry.getValue();
            // A disabled entry is recorded as OFF_BY_CONFIG and never instantiated.
            if (!availabilityConfig.isAvailableForDevice()) {
                PlayerDLog.logf("Skipping %s because it is disabled by server config or weblab", schemeName);
                appendToResolutionChainStringAndReport(schemeName, OFF_BY_CONFIG);
                continue;
            }
            // The factory returns null when the class is absent or cannot be constructed.
            final RendererScheme rendererScheme = mFactory.createScheme(schemeName);
            if (rendererScheme == null) {
                PlayerDLog.logf("Skipping %s because it was not found via reflection", schemeName);
                appendToResolutionChainStringAndReport(schemeName, NOT_FOUND_UPON_REFLECTION);
                continue;
            }
            // The scheme's own runtime check against the context gives the final answer, even for
            // entries that config allows.
            final AvailabilityStatus availabilityStatus = rendererScheme.isAvailable(appContext);
            if (availabilityStatus.isAvailable()) {
                final String rendererSchemeName = rendererScheme.getClass().getSimpleName();
                appendToResolutionChainStringAndReport(schemeName, availabilityStatus);
                PlayerDLog.logf("Adding %s to renderer scheme list", rendererSchemeName);
                actualRendererSchemes.add(rendererScheme);
                // In single-scheme mode the loop stops at the first available scheme; later
                // entries are not tried and do not appear in the chain.
                if (!mIsMultiRendererSchemeResolutionEnabled) {
                    PlayerDLog.warnf("Multi renderer scheme resolution is disabled.");
                    break;
                }
            } else {
                PlayerDLog.logf("Skipping %s because it is unavailable: %s", schemeName, availabilityStatus);
                appendToResolutionChainStringAndReport(schemeName, availabilityStatus);
            }

        }

        final ImmutableList<RendererScheme> builtList = actualRendererSchemes.build();
        // An empty result throws INTERNAL_FATAL_ERROR with the full chain, so every skipped scheme
        // and its reason show up in the message.
        if (builtList.isEmpty()) {
            throw new PlaybackException(
                    PlaybackException.PlaybackError.INTERNAL_FATAL_ERROR,
                    String.format(Locale.US, "No supported rendering scheme found, Resolution chain: %s", mResolutionChain));
        }

        // Logs the count and the accumulated chain, which with a reused resolver can include
        // entries from earlier calls.
        PlayerDLog.logf("Resolved %s renderer schemes: %s", builtList.size(), getResolutionChain());
        return builtList;
    }

    /**
     * Get the sequence of renderers that were tried in attempting to resolve the renderers.
     */
    @Nonnull
    public String getResolutionChain() {
        // Returns the chain as a string, e.g. "MediaCodecMediaDrmRendererScheme:<status>>" when
        // the first scheme resolves in single-scheme mode.
        return mResolutionChain.toString();
    }

    /**
     * Add the summary information to reporting to surface analytics information
     */
    private void appendToResolutionChainStringAndReport(@Nonnull final String schemeName,
            @Nonnull final AvailabilityStatus availabilityStatus) {
        // Keeps the text after the last dot: "a.b.VisualOnRendererScheme" becomes
        // "VisualOnRendererScheme". A name without a dot has lastIndexOf -1, so +1 keeps it whole.
        final String simplifiedSchemeName = schemeName.substring(schemeName.lastIndexOf('.') + 1);

        // Each attempt adds "Name:status>", and the trailing '>' separates consecutive attempts.
        mResolutionChain.append(simplifiedSchemeName)
                        .append(":")
                        .append(availabilityStatus)
                        .append(">");

        // The availability metric is sent only for device type ids in the 3P set; a null id is not
        // in the set, so nothing is reported.
        if (ANDROID_3P_DEVICES_DTIDS.contains(mCurrentDeviceTypeId)) {
            mPlaybackPmetMetricReporter.reportRendererSchemeAvailabilityStatus(simplifiedSchemeName, availabilityStatus);
        }
    }

    /**
     * Factory to instantiate RendererScheme implementations.
     */
    public static class RendererSchemeFactory {

        /**
         * Instantiates a {@link RendererScheme} instance based on the given fully qualified
         * scheme name.
         *
         * @throws NullPointerException if {@code fullyQualifiedSchemeName} is null
         */
        @Nullable
        public RendererScheme createScheme(@Nonnull final String fullyQualifiedSchemeName) {
            // A null name throws NullPointerException instead of being turned into a null result.
            Preconditions.checkNotNull(fullyQualifiedSchemeName, "fullyQualifiedSchemeName");

            Class<?> possibleSchemeClass;
            try {
                // A missing class yields null, which resolveSchemes records as
                // NOT_FOUND_UPON_REFLECTION.
                possibleSchemeClass = Class.forName(fullyQualifiedSchemeName);
            } catch (final ClassNotFoundException e) {
                return null;
            }

            @Nullable Object possibleScheme;
            try {
                // Takes the first public constructor and calls it with no arguments. If there is
                // no public constructor, or the constructor needs arguments or throws, the
                // exception is caught and null is returned.
                final Constructor<?> constructor = possibleSchemeClass.getConstructors()[0];
                possibleScheme = constructor.newInstance();
            } catch (final Exception e) {
                return null;
            }

            final RendererScheme actualScheme = CastUtils.castTo(possibleScheme, RendererScheme.class);

            return actualScheme;
        }
    }
}
