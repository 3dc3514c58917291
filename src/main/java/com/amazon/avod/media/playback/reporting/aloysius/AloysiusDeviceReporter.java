/*
 * Builds a device description for Aloysius from build constants, package info, the device identity
 * and the associate tag, and adds it to the media event queue. It does so each time produce()
 * runs, and whenever reportDeviceEventIfRendererChanged sees a new renderer, DRM scheme or
 * security level. There are two layouts: when both config flags read at construction are set, the
 * event has no player or renderer fields; otherwise it has both. The last reported renderer triple
 * is shared by the change check and the full-layout builder, which fills it from the controller's
 * default scheme if nothing has been reported yet. DeviceMediaEvent and its nested value classes
 * hold the resulting data.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.purchase.AssociateTagProviderProxy;
import com.amazon.avod.purchase.PlayerAssociateTagRequestSource;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * This class is responsible for reporting the device metrics to Aloysius.  The device info is sent when
 * produced and whenever the renderer or drm changes.
 */
public class AloysiusDeviceReporter implements MediaEventProducer {
    /**
     * Used for both the application and the player version when package info cannot be read; for
     * the player it is also used when the package has no version name.
     */
    private static final String DEFAULT_VERSION_NAME = "1.01.000";
    /**
     * These Build values are read once when the class loads and are shared by every reporter
     * instance and every event.
     */
    private static final String MANUFACTURER = Build.MANUFACTURER;
    private static final String MODEL = Build.MODEL;
    private static final String CHIPSET = Build.BOARD;
    private static final String FIRMWARE_VERSION = Build.FINGERPRINT;
    private static final String OS_VERSION = Build.VERSION.RELEASE;

    private final String mApplicationName;
    private final String mApplicationVersion;
    private final String mPlayerName;
    private final String mPlayerVersion;
    private final DeviceIdentity mDeviceIdentity;
    private final MediaEventQueue mMediaEventQueue;
    private final RendererSchemeController mRendererSchemeController;
    private final AssociateTagProviderProxy mAssociateTagProviderProxy;
    /**
     * Both flags are read from AloysiusConfig once, at construction; produce() needs both true to
     * pick the reduced layout, so later config changes do not alter which builder method produce()
     * calls.
     */
    private final boolean mShouldReportSessionId;
    private final boolean mShouldMovePlayerAndRendererFieldsToPlayerEvent;
    /**
     * Last renderer, DRM scheme and security level seen; null until the first change report or the
     * first full-layout event, which fills them with defaults.
     */
    private RendererSchemeType mLastRendererSchemeType;
    private DrmScheme mLastDrmScheme;
    private DrmSecurityLevel mLastDrmSecurityLevel;

    /**
     *
     * @param context Configuration information in the form of a {@link Context}
     * @return The {@link PackageInfo} if it could be read, otherwise null.
     */
    @Nullable
    private static PackageInfo getPackageInfo(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");

        try {
            // A flags value of 0 asks for basic package info only; a missing package surfaces as
            // NameNotFoundException and becomes a null return, so callers fall back to the default
            // version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ex) {
            PlayerDLog.warnf("Couldn't read package info");
            return null;
        }
    }

    /**
     * Reports the numeric versionCode as text, not the version name; a versionCode of 42 becomes
     * "42", and a null package info yields DEFAULT_VERSION_NAME.
     */
    @Nonnull
    private static String getApplicationVersion(@Nullable final PackageInfo packageInfo) {
        if (packageInfo == null) {
            return DEFAULT_VERSION_NAME;
        } else {
            return String.valueOf(packageInfo.versionCode);
        }
    }

    /**
     * Picks the player version in three steps. First comes the SDK version, when the player name
     * is exactly one of the two SDK names and an SDK version was given. Next comes the package's
     * versionName, then DEFAULT_VERSION_NAME. For example, "Android Player SDK" with a null SDK
     * version and a package versionName of "3.2" yields "3.2".
     */
    @Nonnull
    private static String getPlayerVersion(@Nonnull final String playerName,
                                    @Nullable final String playerSdkVersion,
                                    @Nullable final PackageInfo packageInfo) {
        Preconditions.checkNotNull(playerName, "playerName");

        if (("Android Player SDK".equals(playerName)
                || "Android UIPlayer SDK".equals(playerName))
                && playerSdkVersion != null) {
            return playerSdkVersion;
        } else if (packageInfo == null || packageInfo.versionName == null) {
            return DEFAULT_VERSION_NAME;
        } else {
            return packageInfo.versionName;
        }
    }

    /**
     * Derives the application name from the context's package name and both versions from package
     * info, then delegates to the package-private constructor. Package info is read twice, once
     * for each version helper. The context null check runs during argument evaluation, before
     * either read, so a null context fails with the message "context".
     */
    @Inject
    public AloysiusDeviceReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                           @Nonnull final DeviceIdentity deviceIdentity,
                           @Nonnull final String playerName,
                           @Nullable final String playerSdkVersion,
                           @Nonnull final RendererSchemeController rendererSchemeController,
                           @Nonnull final Context context,
                           @Nonnull final AssociateTagProviderProxy associateTagProviderProxy) {
        this(mediaEventQueue,
                deviceIdentity,
                Preconditions.checkNotNull(context, "context").getPackageName(),
                getApplicationVersion(getPackageInfo(context)),
                playerName,
                getPlayerVersion(playerName, playerSdkVersion, getPackageInfo(context)),
                rendererSchemeController,
                associateTagProviderProxy);
    }

    /**
     * Takes already-derived strings, so code in this package can build a reporter without a
     * Context; every argument must be non-null or a NullPointerException naming it is thrown.
     */
    AloysiusDeviceReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                           @Nonnull final DeviceIdentity deviceIdentity,
                           @Nonnull final String packageName,
                           @Nonnull final String applicationVersion,
                           @Nonnull final String playerName,
                           @Nonnull final String playerVersion,
                           @Nonnull final RendererSchemeController rendererSchemeController,
                           @Nonnull final AssociateTagProviderProxy associateTagProviderProxy) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        mApplicationName = Preconditions.checkNotNull(packageName, "packageName");
        mApplicationVersion = Preconditions.checkNotNull(applicationVersion, "applicationVersion");
        mPlayerName = Preconditions.checkNotNull(playerName, "playerName");
        mPlayerVersion = Preconditions.checkNotNull(playerVersion, "playerVersion");
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mAssociateTagProviderProxy = Preconditions.checkNotNull(associateTagProviderProxy, "associateTagProviderProxy");
        mShouldReportSessionId = AloysiusConfig.getInstance().shouldReportSessionId();
        mShouldMovePlayerAndRendererFieldsToPlayerEvent = AloysiusConfig.getInstance().shouldMovePlayerAndRendererFieldsToPlayerEvent();
    }

    /**
     * If the renderer and drm are different than the last time this method was called then report the device event.
     * @param rendererSchemeType The RendererSchemeType
     * @param drmScheme The DrmScheme
     * @param drmSecurityLevel The DrmSecurityLevel
     */
    public void reportDeviceEventIfRendererChanged(@Nonnull final RendererSchemeType rendererSchemeType,
                                                   @Nonnull final DrmScheme drmScheme,
                                                   @Nonnull final DrmSecurityLevel drmSecurityLevel) {
        Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        Preconditions.checkNotNull(drmSecurityLevel, "drmSecurityLevel");

        // Values are compared by reference. Since the fields start null and the arguments are
        // non-null, the first call reports, unless produce() has already filled them with
        // defaults. In that case a call matching those defaults returns without queuing anything.
        if (rendererSchemeType == mLastRendererSchemeType
                && drmScheme == mLastDrmScheme
                && drmSecurityLevel == mLastDrmSecurityLevel) {
            // For any renderer characteristic that affects Aloysius values, add those characteristics to this if statement
            // and to the createDeviceEventV1() method.
            return;
        }
        // Stored before produce() so that the full-layout event describes these new values rather
        // than the previous ones.
        mLastRendererSchemeType = rendererSchemeType;
        mLastDrmScheme = drmScheme;
        mLastDrmSecurityLevel = drmSecurityLevel;

        // Under the reduced layout these values are not part of the event, yet a new event is
        // still queued on every change.
        produce();
    }

    @Override
    public void initialize() {
    }

    @Override
    public void produce() {
        // Each call queues one new event with no deduplication here, so callers decide how often
        // the device event is sent.
        if(mShouldReportSessionId && mShouldMovePlayerAndRendererFieldsToPlayerEvent){
            mMediaEventQueue.add(createDeviceEventV2());
        }else {
            mMediaEventQueue.add(createDeviceEventV1());
        }
    }

    @Override
    public void terminate() {
    }

    /**
     * Create a new device event without the player name/version and renderer name/version fields.
     */
    @Nonnull
    private MediaEvent createDeviceEventV2() {
        // Same fields as the full layout minus player and renderer; the associate tag is optional
        // and becomes null when absent.
        final DeviceMediaEvent.Builder builder = new DeviceMediaEvent.Builder();

        // The device type id from DeviceIdentity fills the hardware class type id, which Hardware
        // requires to be non-null.
        builder.hardware(MANUFACTURER, MODEL, CHIPSET, mDeviceIdentity.getDeviceTypeId());
        builder.firmware(FIRMWARE_VERSION);
        builder.operatingSystem("Android", OS_VERSION);
        builder.application(mApplicationName, mApplicationVersion);
        builder.attributeTag(mAssociateTagProviderProxy.getAssociateTag(PlayerAssociateTagRequestSource.Aloysius).orNull());

        return builder.build();
    }

    /**
     * Create a new device event including the player and renderer fields. If no renderer has been reported yet,
     * the default renderer scheme is used.
     */
    @Nonnull
    private MediaEvent createDeviceEventV1() {
        // If any of the three is unset, all three are replaced by the controller's default scheme,
        // queried with two null arguments. They stay stored, so later change checks compare
        // against these defaults.
        if (mLastRendererSchemeType == null || mLastDrmScheme == null || mLastDrmSecurityLevel == null) {
            final RendererScheme defaultScheme = mRendererSchemeController.getRendererScheme(null,  null);
            mLastRendererSchemeType = defaultScheme.getSchemeType();
            mLastDrmScheme = defaultScheme.getDrmFramework().getCurrentDrmScheme();
            mLastDrmSecurityLevel = defaultScheme.getDrmFramework().getDrmSecurityLevel();
        }

        // Names start as the renderer shorthand and the DRM enum name. Only the
        // MEDIACODEC_MEDIADRM renderer with WIDEVINE appends the security level's string form to
        // both, so a level whose string is S gives the shorthand followed by "_S", and
        // "WIDEVINE_S".
        final StringBuilder rendererName = new StringBuilder(mLastRendererSchemeType.getShorthand());
        final StringBuilder drmName = new StringBuilder(mLastDrmScheme.name());
        if (mLastRendererSchemeType == RendererSchemeType.MEDIACODEC_MEDIADRM
                && mLastDrmScheme == DrmScheme.WIDEVINE
                && mLastDrmSecurityLevel != null) {
            rendererName.append("_").append(mLastDrmSecurityLevel);
            drmName.append("_").append(mLastDrmSecurityLevel);
        }

        final DeviceMediaEvent.Builder builder = new DeviceMediaEvent.Builder();

        builder.hardware(MANUFACTURER, MODEL, CHIPSET, mDeviceIdentity.getDeviceTypeId());
        builder.firmware(FIRMWARE_VERSION);
        builder.operatingSystem("Android", OS_VERSION);
        builder.application(mApplicationName, mApplicationVersion);
        builder.attributeTag(mAssociateTagProviderProxy.getAssociateTag(PlayerAssociateTagRequestSource.Aloysius).orNull());
        builder.player(mPlayerName, mPlayerVersion);
        // The renderer entry's version slot carries the DRM name, pairing the renderer with its
        // DRM.
        builder.renderer(rendererName.toString(), drmName.toString());

        return builder.build();
    }

    /**
     * Class that represents a single device event.
     */
    static class DeviceMediaEvent implements MediaEvent {
        private final Hardware mHardware;
        private final Software mSoftware;

        /**
         * Reads the two config flags again at build time rather than using the reporter's copies.
         * With both set it keeps only firmware, OS, application and tag. Otherwise it also carries
         * player and renderer, which stay null if the builder never set them.
         */
        private DeviceMediaEvent(@Nonnull final Builder builder) {
            mHardware = Preconditions.checkNotNull(builder, "builder").mHardware;
            if(AloysiusConfig.getInstance().shouldReportSessionId() && AloysiusConfig.getInstance().shouldMovePlayerAndRendererFieldsToPlayerEvent()) {
                mSoftware = new SoftwareV2(builder.mFirmware,
                        builder.mOperatingSystem,
                        builder.mApplication,
                        builder.mAttributeTag);
            } else {
                mSoftware = new SoftwareV1(builder.mFirmware,
                        builder.mOperatingSystem,
                        builder.mApplication,
                        builder.mPlayer,
                        builder.mRenderer,
                        builder.mAttributeTag);
            }
        }

        @Nonnull
        public Hardware getHardware() {
            return mHardware;
        }

        @Nonnull
        public Software getSoftware() {
            return mSoftware;
        }

        @Nonnull
        @Override
        public MediaEventType getMediaEventType() {
            return MediaEventType.Device;
        }

        /**
         * The Builder for the DeviceMediaEvent.
         */
        private static class Builder {
            /**
             * Each field stays null until its setter runs, and calling a setter again replaces the
             * earlier value; only the application is required, because Software rejects a null one
             * when build() runs.
             */
            private Hardware mHardware;
            private Firmware mFirmware;
            private SoftwareInfo mOperatingSystem;
            private SoftwareInfo mApplication;
            private SoftwareInfo mPlayer;
            private SoftwareInfo mRenderer;
            private String mAttributeTag;

            public Builder hardware(@Nonnull final String manufacturer,
                                    @Nonnull final String modelName,
                                    @Nonnull final String chipset,
                                    @Nonnull final String classTypeId) {
                // A null manufacturer or class type id throws here, while model and chipset may be
                // null.
                mHardware = new Hardware(manufacturer, modelName, chipset, classTypeId);
                return this;
            }

            public Builder firmware(@Nonnull final String version) {
                mFirmware = new Firmware(version);
                return this;
            }

            public Builder operatingSystem(@Nonnull final String name,
                                           @Nonnull final String version) {
                mOperatingSystem = new SoftwareInfo(name, version);
                return this;
            }

            public Builder application(@Nonnull final String name,
                                       @Nonnull final String version) {
                mApplication = new SoftwareInfo(name, version);
                return this;
            }

            public Builder player(@Nonnull final String name,
                                   @Nonnull final String version) {
                mPlayer = new SoftwareInfo(name, version);
                return this;
            }

            public Builder renderer(@Nonnull final String name,
                                       @Nonnull final String version) {
                mRenderer = new SoftwareInfo(name, version);
                return this;
            }

            /**
             * A null tag is allowed and passes into the event unchanged.
             */
            public Builder attributeTag(@Nullable final String attributeTag) {
                mAttributeTag = attributeTag;
                return this;
            }


            /**
             * Each call builds a new event from the current field values, so one builder can
             * produce several events.
             */
            public MediaEvent build() {
                return new DeviceMediaEvent(this);
            }
        }

        public static class Hardware {
            private final String mManufacturer;
            private final String mModelName;
            private final String mChipset;
            private final String mClassTypeId;

            private Hardware(@Nonnull final String manufacturer,
                            @Nullable final String modelName,
                            @Nullable final String chipset,
                            @Nonnull final String classTypeId) {
                mManufacturer = Preconditions.checkNotNull(manufacturer, "manufacturer");
                mModelName = modelName;
                mChipset = chipset;
                mClassTypeId = Preconditions.checkNotNull(classTypeId, "classTypeId");
            }

            @Nonnull
            public String getManufacturer() {
                return mManufacturer;
            }

            @Nullable
            public String getModelName() {
                return mModelName;
            }

            @Nullable
            public String getChipset() {
                return mChipset;
            }

            @Nonnull
            public String getClassTypeId() {
                return mClassTypeId;
            }
        }

        public static class Firmware {
            private final String mVersion;

            private Firmware(@Nonnull final String version) {
                mVersion = Preconditions.checkNotNull(version, "version");
            }

            @Nonnull
            public String getVersion() {
                return mVersion;
            }
        }

        /**
         * Name and version pair used for the OS, application, player and renderer; both must be
         * non-null.
         */
        public static class SoftwareInfo {
            private final String mName;
            private final String mVersion;

            private SoftwareInfo(@Nonnull final String name,
                         @Nonnull final String version) {
                mName = Preconditions.checkNotNull(name, "name");
                mVersion = Preconditions.checkNotNull(version, "version");
            }

            @Nonnull
            public String getName() {
                return mName;
            }

            @Nonnull
            public String getVersion() {
                return mVersion;
            }
        }

        /**
         * Fields shared by both layouts; only the application is required, and firmware, operating
         * system and tag may be null.
         */
        public static abstract class Software {
            private final Firmware mFirmware;
            private final SoftwareInfo mOperatingSystem;
            private final SoftwareInfo mApplication;
            private final String mAttributionTag;

            private Software(@Nullable final Firmware firmware,
                            @Nullable final SoftwareInfo operatingSystem,
                            @Nonnull final SoftwareInfo application,
                            @Nullable final String attributionTag) {
                mFirmware = firmware;
                mOperatingSystem = operatingSystem;
                mApplication = Preconditions.checkNotNull(application, "application");
                mAttributionTag = attributionTag;
            }

            @Nullable
            public Firmware getFirmware() {
                return mFirmware;
            }

            @Nullable
            public SoftwareInfo getOperatingSystem() {
                return mOperatingSystem;
            }

            @Nonnull
            public SoftwareInfo getApplication() {
                return mApplication;
            }

            @Nullable
            public String getAttributionTag() {
                return mAttributionTag;
            }
        }

        /**
         * Include player and renderer fields
         */
        public static class SoftwareV1 extends Software {
            /**
             * Null when the builder's player() or renderer() was never called.
             */
            private final SoftwareInfo mPlayer;
            private final SoftwareInfo mRenderer;

            private SoftwareV1(@Nullable final Firmware firmware,
                             @Nullable final SoftwareInfo operatingSystem,
                             @Nonnull final SoftwareInfo application,
                             @Nullable final SoftwareInfo player,
                             @Nullable final SoftwareInfo renderer,
                             @Nullable final String attributionTag) {
                super(firmware, operatingSystem, application, attributionTag);
                mPlayer = player;
                mRenderer = renderer;
            }

            @Nullable
            public SoftwareInfo getPlayer() {
                return mPlayer;
            }

            @Nullable
            public SoftwareInfo getRenderer() {
                return mRenderer;
            }
        }

        /**
         * Don't include player and renderer fields
         */
        public static class SoftwareV2 extends Software {
            /**
             * Adds nothing to Software; the type itself marks the layout without player and
             * renderer.
             */
            private SoftwareV2(@Nullable final Firmware firmware,
                               @Nullable final SoftwareInfo operatingSystem,
                               @Nonnull final SoftwareInfo application,
                               @Nullable final String attributionTag) {
                super(firmware, operatingSystem, application, attributionTag);
            }
        }
    }
}
