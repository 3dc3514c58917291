/*
 * Supplies device, application and network fields shared by QoS metrics. Build properties are read
 * once into static constants when the class loads. buildCommonMetrics writes them into a
 * MetricsBuilder along with the app version, device type id, associate tag, connectivity state and
 * screen size. The app version is looked up from the PackageManager on first use and then cached.
 * getApplicationSessionId blocks until the service session manager has initialized.
 */
package com.amazon.avod.qos.model.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.purchase.AssociateTagProviderProxy;
import com.amazon.avod.purchase.PlayerAssociateTagRequestSource;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.session.ServiceSessionManager;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class QosCommonMetricsContext {
    private static final String DEFAULT_VERSION_NAME = "1.01.000";
    private static final String MANUFACTURER = Build.MANUFACTURER;
    private static final String MODEL = Build.MODEL;
    private static final String OS_VERSION = Build.VERSION.RELEASE;
    private static final String FIRMWARE = Build.FINGERPRINT;
    private static final String CHIPSET = Build.BOARD;
    /**
     * Extra device identifiers that are joined into EXTRA_LOGGING_INFO. FINGERPRINT is also
     * reported separately as the firmware version.
     */
    private static final String[] BUILD_EXTRA_PROPERTIES = {
        Build.BOOTLOADER,
        Build.CPU_ABI,
        Build.CPU_ABI2,
        Build.FINGERPRINT,
        Build.HARDWARE,
        Build.HOST,
        Build.RADIO,
    };
    /**
     * skipNulls drops absent Build values instead of writing "null". For example, a null CPU_ABI2
     * is omitted and its neighbours join directly with ", ".
     */
    private static final String EXTRA_LOGGING_INFO =
            Joiner.on(", ").skipNulls().join(BUILD_EXTRA_PROPERTIES);
    private final Context mContext;
    private final DeviceConfiguration mDeviceConfiguration;
    private final DeviceIdentity mDeviceIdentity;

    private final NetworkConnectionManager mNetworkConnectionManager;

    private final ServiceSessionManager mServiceSessionManager;

    /**
     * Filled lazily by getATVClientVersion; stays null until a lookup finds a version name or
     * falls back to the default.
     */
    private String mATVClientVersion;

    public QosCommonMetricsContext(@Nonnull final Context context,
                                   @Nonnull final DeviceConfiguration deviceConfiguration,
                                   @Nonnull final DeviceIdentity deviceIdentity,
                                   @Nonnull final NetworkConnectionManager networkConnectionManager,
                                   @Nonnull final ServiceSessionManager serviceSessionManager)
    {
        mContext = Preconditions.checkNotNull(context, "appContext");
        mDeviceConfiguration = Preconditions.checkNotNull(deviceConfiguration, "deviceConfiguration");
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
        mServiceSessionManager = Preconditions.checkNotNull(serviceSessionManager, "serviceSessionManager");
    }

    @Nullable
    public String getApplicationSessionId() {
        // Wait until the service session manager has finished initializing.
        mServiceSessionManager.waitOnInitialized();
        // Runs only after waitOnInitialized returns, so this method can block its caller, and the
        // returned id may still be null.
        return mServiceSessionManager.getSessionId();
    }

    @Nullable
    public String getAdditionalDeviceProperties() {
        // Every instance returns the same precomputed static string.
        return EXTRA_LOGGING_INFO;
    }

    public void buildCommonMetrics(@Nonnull final MetricsBuilder metricsBuilder) {
        // Network state and the associate tag are read on every call, while the Build values are
        // fixed. The OS name is concatenated without a space, so release 9 gives Android9. A
        // missing associate tag becomes an empty string.
        metricsBuilder.chipset(CHIPSET)
                      .clientVersion(getATVClientVersion())
                      .firmwareVersion(FIRMWARE)
                      .manufacturer(MANUFACTURER)
                      .modelName(MODEL)
                      .operatingSystem("Android" + OS_VERSION)
                      .sourceSystem(mDeviceIdentity.getDeviceTypeId())
                      .attributionTag(AssociateTagProviderProxy.getInstance().getAssociateTag(PlayerAssociateTagRequestSource.QOS).or(""))
                      .clientMode(mNetworkConnectionManager.hasDataConnection() ? "online" : "offline")
                      .signalStrength(mNetworkConnectionManager.getSignalStrength())
                      .connectionType(mNetworkConnectionManager.getConnectionType())
                      .screenResolutionHeight(mDeviceConfiguration.getScreenHeight())
                      .screenResolutionWidth(mDeviceConfiguration.getScreenWidth());
    }

    /**
     * Returns the cached version when one is set. If the package name or versionName is null,
     * nothing is cached and null is returned, so the lookup repeats on the next call. Only a
     * NameNotFoundException caches DEFAULT_VERSION_NAME.
     */
    private String getATVClientVersion() {
        if (mATVClientVersion != null) {
            return mATVClientVersion;
        }

        try {
            String packageName = mContext.getPackageName();
            if (packageName != null) {
                PackageInfo packageInfo =
                        mContext.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null && packageInfo.versionName != null) {
                    mATVClientVersion = packageInfo.versionName;
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            PlayerDLog.warnf("Couldn't read package version, returning default version name");
            mATVClientVersion = DEFAULT_VERSION_NAME;
        }
        return mATVClientVersion;
    }
}
