/*
 * Holds the state that media system components share: an Android application context, a device
 * identity, a device configuration and one scheduled thread pool. The object stays unusable until
 * initialize() has been called once, because most getters check that mAppContext is set and
 * otherwise throw IllegalStateException. Once initialized, it can also describe every display as a
 * JSON array string. It can also report the dBm signal strength of the first registered CDMA, GSM
 * or LTE cell, or -1 when none can be read.
 */
package com.amazon.avod.media.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the state that is shared between MediaSystem components/services.
 */
@MediaApi
@Singleton
public class MediaSystemSharedContext {
    /**
     * Built in the constructor but handed out only after initialize(), which also calls its
     * intialize method with the application context.
     */
    private final DeviceConfiguration mDeviceConfig;
    /**
     * One pool serves both getExecutorService() and getScheduledExecutorService(), and both return
     * this same instance.
     */
    private final ScheduledExecutorService mSharedExecutor;

    /**
     * Null until initialize(); its being non-null is the initialized flag that most getters and
     * the once-only guard test.
     */
    private Context mAppContext;
    private DeviceIdentity mDeviceIdentity;

    /* Inject annotation is for dagger V2 */
    @Inject
    public MediaSystemSharedContext() {
        // Default wiring is a new DeviceConfiguration and a scheduled pool of 8 fixed threads
        // whose tasks are profiled at DEBUG trace level.
        this(new DeviceConfiguration(),
                ScheduledExecutorBuilder.newBuilderFor(MediaSystemSharedContext.class)
                .withFixedThreadPoolSize(8)
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                .build());
    }

    /**
     * Package-private so same-package code can supply its own configuration and executor; no
     * initialization happens here.
     */
    MediaSystemSharedContext(@Nonnull final DeviceConfiguration deviceConfig,
                             @Nonnull final ScheduledExecutorService scheduledExecutorService) {
        mDeviceConfig = deviceConfig;
        mSharedExecutor = scheduledExecutorService;
    }

    public Context getAppContext() {
        Preconditions.checkState(mAppContext != null, "Cannot get Context until initialize() completes.");
        return mAppContext;
    }

    public DeviceIdentity getDeviceIdentity() {
        Preconditions.checkState(mDeviceIdentity != null, "Cannot get DeviceIdentity until initialize() completes.");
        return mDeviceIdentity;
    }

    public ExecutorService getExecutorService() {
        Preconditions.checkState(mAppContext != null, "Cannot get ExecutorService until initialize() completes.");
        return mSharedExecutor;
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        Preconditions.checkState(mAppContext != null, "Cannot get ExecutorService until initialize() completes.");
        return mSharedExecutor;
    }

    public DeviceConfiguration getDeviceConfiguration() {
        Preconditions.checkState(mAppContext != null, "Cannot get DeviceConfiguration until initialize() completes.");
        return mDeviceConfig;
    }

    public void initialize(@Nonnull final Context context, @Nonnull final DeviceIdentity deviceIdentity) {
        // A second call throws IllegalStateException, so a successfully stored context and
        // identity cannot be replaced.
        Preconditions.checkState(mAppContext == null,
                "Initialize should only be called once.");
        mAppContext = Preconditions.checkNotNull(context);
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        // Configuration setup runs last, after both arguments have passed their null checks.
        mDeviceConfig.intialize(mAppContext);
    }

    /**
     * @return a JSON array string describing every display known to the DisplayManager.
     */
    @Nonnull
    public String getDisplayInfo() {
        Preconditions.checkState(mAppContext != null, "Cannot call getDisplayInfo() until initialize() completes.");

        // Zero displays give "[]"; two displays give two objects, each with id, name, flags,
        // refreshRate and isValid keys.
        final JSONArray displayInfo = new JSONArray();
        final DisplayManager displayManager = (DisplayManager) mAppContext.getSystemService(Context.DISPLAY_SERVICE);
        final Display[] displays = displayManager.getDisplays();
        // The try wraps the whole loop, so if a put throws JSONException the loop stops and a
        // warning is logged, but the displays already added are still returned.
        try {
            for (final Display display : displays) {
                final JSONObject currentJsonObject = new JSONObject();
                currentJsonObject.put("id", display.getDisplayId());
                currentJsonObject.put("name", display.getName());
                currentJsonObject.put("flags", display.getFlags());
                currentJsonObject.put("refreshRate", display.getRefreshRate());
                currentJsonObject.put("isValid", display.isValid());
                displayInfo.put(currentJsonObject);
            }
        } catch (JSONException e) {
            PlayerDLog.warnf("Unable to format JSON array at MediaSystemSharedContext.getDisplayInfo()");
        }

        return displayInfo.toString();
    }

    /**
     * Check if the app has the ACCESS_COARSE_LOCATION permission.
     * @return true if access is authorized; false otherwise.
     */
    private boolean hasLocationPermissions() {
        // checkCallingOrSelfPermission grants if either the calling process or this app holds the
        // permission.
        return mAppContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return Cell signal strength in dBm of the first registered CDMA, GSM or LTE cell,
     * or -1 if we cannot get signal strength.
     *  - If the location permission is missing or access is denied with a SecurityException, -1 is returned.
     */
    public int getCellSignalStrength() {
        // Returned for every failure: missing permission, no TelephonyManager, a null cell list,
        // no registered CDMA, GSM or LTE cell, or a SecurityException.
        final int NO_CELL_SIGNAL = -1;

        // This method has no initialize() guard, so mAppContext must already be set when it runs.
        if (!hasLocationPermissions()) {
            return NO_CELL_SIGNAL;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                if (cellInfoList != null) {
                    // Scans in list order and returns the first registered cell of a supported
                    // type. Unregistered cells and other technologies are skipped, so a registered
                    // cell of another type earlier in the list does not end the search.
                    for (int i = 0; i < cellInfoList.size(); i++) {
                        CellInfo cellInfo = cellInfoList.get(i);
                        if (cellInfo.isRegistered()) {
                            if (cellInfo instanceof CellInfoCdma) {
                                return ((CellInfoCdma) cellInfo)
                                        .getCellSignalStrength().getDbm();
                            } else if (cellInfo instanceof CellInfoGsm) {
                                return ((CellInfoGsm) cellInfo)
                                        .getCellSignalStrength().getDbm();
                            } else if (cellInfo instanceof CellInfoLte) {
                                return ((CellInfoLte) cellInfo)
                                        .getCellSignalStrength().getDbm();
                            }
                        }
                    }
                }
            }
        } catch (SecurityException se) {
            // The failure is reported weakly rather than thrown here; if failWeakly returns,
            // control falls through to NO_CELL_SIGNAL.
            Preconditions2.failWeakly("Attempted to get location permission but we hit a security exception: %s"
                    , se);
        }
        return NO_CELL_SIGNAL;
    }
}
