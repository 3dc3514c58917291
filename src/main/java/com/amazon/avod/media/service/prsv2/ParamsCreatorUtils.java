/*
 * Collects the device and client facts sent with playback resource requests. Static helpers map
 * the playback configuration to a coarse device category and assemble capability discriminators.
 * The discriminators draw on build constants, shared media dependencies, the renderer and DRM
 * scheme, and an optional client ID. Another helper parses the comma-separated creative API list
 * from the client playback parameters. Hardware, firmware and OS values are read from
 * android.os.Build once, when the class is initialized.
 */
package com.amazon.avod.media.service.prsv2;

import android.os.Build;

import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.service.prsv2.common.CapabilityDiscriminators;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ParamsCreatorUtils {
    /** {@link ClientPlaybackParameters} identifier for the client ID. */
    private static final String CLIENT_ID = "clientId";

    private static final String DEVICE_CAPABILITY_FAMILY_NAME = "AndroidPlayer";
    private static final String OS_NAME = "Android";
    /**
     * Captured once at class initialization and reused for every discriminator set.
     */
    private static final String MANUFACTURER = Build.MANUFACTURER;
    private static final String MODEL = Build.MODEL;
    private static final String CHIPSET = Build.BOARD;
    private static final String FIRMWARE_VERSION = Build.FINGERPRINT;
    private static final String OS_VERSION = Build.VERSION.RELEASE;

    /**
     * Schema version sent along with the discriminators.
     */
    private static final int CAPABILITY_DISCRIMINATORS_VERSION = 1;

    /**
     * Gets a String representing the category of the current device.
     */
    @Nonnull
    public static String getDeviceCategory() {
        final PlaybackConfig config = PlaybackConfig.getInstance();

        final String deviceCategory;
        // The checks run in this order, so a configuration that is both third party and Fire TV
        // reports Phone; one that matches none reports Other.
        if (config.isThirdParty()) {
            deviceCategory = "Phone";
        } else if (config.isFireTv()) {
            deviceCategory = "Room";
        } else if (config.isFireTablet()) {
            deviceCategory = "Tablet";
        } else {
            deviceCategory = "Other";
        }
        return deviceCategory;
    }

    /** Gets the Device Capability Family Name. */
    @Nonnull
    public static String getDeviceCapabilityFamilyName() {
        return DEVICE_CAPABILITY_FAMILY_NAME;
    }

    /** Gets an instance of {@link CapabilityDiscriminators}. */
    @Nonnull
    public static CapabilityDiscriminators getCapabilityDiscriminators(
            @Nonnull final RendererSchemeType rendererSchemeType,
            @Nonnull final DrmScheme drmScheme,
            @Nullable ClientPlaybackParameters mParams) {
        final String clientId;
        MediaSystem mediaSystem = MediaSystem.getInstance();

        final MediaSystemSharedDependencies dependencies = MediaSystemSharedDependencies.getInstance();
        // The shared dependencies, then the device identity, are waited on before the app package
        // name and major version are read from the device identity below.
        dependencies.waitForInitializationUninterruptibly();
        dependencies.getDeviceIdentity().waitOnInitialized();

        // The client ID is null both when no parameters were given and when they have no clientId
        // entry.
        clientId = mParams != null ? mParams.getParam(CLIENT_ID) : null;

        // The app major version is converted with String.valueOf, and the DRM scheme with its
        // toString.
        return new CapabilityDiscriminators(
                CAPABILITY_DISCRIMINATORS_VERSION,
                new CapabilityDiscriminators.Discriminators.Builder()
                        .hardware(MANUFACTURER, MODEL, CHIPSET)
                        .application(
                                dependencies.getDeviceIdentity().getAppPackageName(),
                                String.valueOf(dependencies.getDeviceIdentity().getAppMajorVersion()))
                        .operatingSystem(OS_NAME, OS_VERSION)
                        .firmware(FIRMWARE_VERSION)
                        .player(mediaSystem.getPlayerName(), getPlayerVersion())
                        .renderer(rendererSchemeType.getShorthand(), drmScheme.toString())
                        .client(clientId)
                        .build());
    }

    @Nonnull
    public static ImmutableList<Integer> getAcceptedCreativeApis(
            @Nonnull final ClientPlaybackParameters clientPlaybackParameters) {
        // Input 3,7,x yields [3, 7] and logs one error for x; input 3, 7 loses the second value,
        // because parseInt does not trim the leading space.
        final String creativeApiList = clientPlaybackParameters.getParam("acceptedCreativeApis");
        PlayerDLog.logf("Sending PRSv2 acceptedCreativeApis value: %s", creativeApiList);
        ImmutableList.Builder<Integer> resultBuilder = ImmutableList.builder();

        // A null or empty value yields an empty list. split drops trailing empty strings, while an
        // empty middle entry, as in 3,,7, fails to parse and is skipped.
        if (creativeApiList != null && !creativeApiList.isEmpty()) {
            String[] creativeApis = creativeApiList.split(",");
            for (String creativeApi : creativeApis) {
                try {
                    resultBuilder.add(Integer.parseInt(creativeApi));
                } catch (NumberFormatException ex) {
                    // If one of the values does not parse, log the error and keep going
                    PlayerDLog.exceptionf(ex, "Error parsing AcceptedCreativeApis from String");
                }
            }
        }
        return resultBuilder.build();
    }

    @Nonnull
    private static String getPlayerVersion() {
        // Both values are read fresh on every call.
        final String sdkVersion = MediaSystem.getInstance().getPlayerSdkVersion();
        final MediaSystemSharedDependencies deps = MediaSystemSharedDependencies.getInstance();
        // The player SDK version may be null; fall back to the app version name then.
        if (deps.isSDKPlayer() && sdkVersion != null) {
            return sdkVersion;
        } else {
            // Non-SDK players report the app version name even when an SDK version is available.
            return deps.getDeviceIdentity().getAppVersionName();
        }
    }
}
