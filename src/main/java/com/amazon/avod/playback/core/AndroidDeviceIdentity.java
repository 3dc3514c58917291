/*
 * Holds one process-wide record of device and client-app identity. initialize fills it from the
 * init params and the package manager, then completes an initialization latch; getters of that
 * state call checkInitialized first, and waitOnInitialized lets other code block until
 * initialization completes. The device type ID picks the device type: a match against one of the
 * two third-party IDs or the Positano ID sets the matching flag, and isAmazonDevice is true when
 * neither flag is set. Manufacturer, model, canonical model and isAutomotive do not touch the
 * latch.
 */
package com.amazon.avod.playback.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.avod.core.InitializationException;
import com.amazon.avod.media.framework.config.profiles.CanonicalDeviceModel;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Class that has common identity properties for the device.
 */
public class AndroidDeviceIdentity implements DeviceIdentity {
    /**
     * Fallbacks for when no package info is read: getAppMajorVersion returns 1, and the version
     * name becomes this string.
     */
    private static final int DEFAULT_VERSION_CODE = 1;
    private static final String DEFAULT_VERSION_NAME = "1.01.000";
    private static final String DTID_THIRD_PARTY = "A43PXU4ZN2AL1";
    private static final String DTID_ROTHKO_3P = "A1MPSLFC7L5AFK";
    private static final String DTID_POSITANO = "A2Z1NVLU6LCAUO";

    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    private String mClientVersionName;
    private PackageInfo mPackageInfo;
    private String mDeviceId;
    private String mDeviceTypeId;
    private boolean mIsThirdParty;
    private boolean mIsPositanoClient;

    public static AndroidDeviceIdentity getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AndroidDeviceIdentity() {
    }

    /**
     * Initializes device properties with given application context/params. This should only be
     * called by the PlayerApplicationComponents.
     */
    public void initialize(@Nonnull final PlayerApplicationComponents.InitParams initParams) throws InitializationException {
        Preconditions.checkNotNull(initParams, "initParams");
        // Starts the latch with a 120-second timeout before any field is written; complete is
        // called only after every field below has been set.
        mInitializationLatch.start(120, TimeUnit.SECONDS);

        final String clientPackageName = initParams.getContext().getPackageName();
        if (clientPackageName == null) {
            throw new InitializationException(PlayerInitializationErrorCode.NULL_PACKAGE_NAME,
                "Client PackageName is null. Unable to continue with device initialization.");
        }
        PlayerDLog.logf("Client PackageName: %s", clientPackageName);

        try {
            // Flags 0 asks for no extra package data. If the package is not found, the error is
            // only logged and mPackageInfo keeps its previous value, so on a first call it stays
            // null and the version lookups fall back to the defaults.
            mPackageInfo =
                initParams.getContext().getPackageManager().getPackageInfo(clientPackageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            PlayerDLog.warnf("Couldn't read package version");
        }

        mClientVersionName =
            mPackageInfo != null && mPackageInfo.versionName != null ? mPackageInfo.versionName : DEFAULT_VERSION_NAME;
        PlayerDLog.warnf("Client Version: %s", mClientVersionName);

        mDeviceId = initParams.getDeviceId();
        mDeviceTypeId = initParams.getDeviceTypeId();
        // Matching ignores case, so an ID that differs from a constant only in letter case still
        // sets the flag. An ID matching none of the three leaves both flags false, which makes
        // isAmazonDevice true.
        mIsThirdParty = DTID_THIRD_PARTY.equalsIgnoreCase(mDeviceTypeId) ||
            DTID_ROTHKO_3P.equalsIgnoreCase(mDeviceTypeId);
        mIsPositanoClient = DTID_POSITANO.equalsIgnoreCase(mDeviceTypeId);

        // Completed before the check below because isAmazonDevice, isThirdParty and
        // isPositanoClient each call checkInitialized, and that check needs the latch to be marked
        // ready.
        mInitializationLatch.complete();

        // Exactly one of the device type flags is expected to be true.
        verifyOnlyOneDeviceTypeIsSet(isAmazonDevice(), isThirdParty(), isPositanoClient());
    }

    /**
     * Checks that exactly one device type is set in the top level XML config, among:
     * - isAmazonDevice
     * - isThirdParty
     * - isPositanoClient
     */
    private void verifyOnlyOneDeviceTypeIsSet(final boolean ... deviceTypes) {
        // Counts the true flags and reports a failure as soon as the count exceeds one; for
        // example, (true, true, false) fails on the second value. A count of zero is reported
        // after the loop.
        int setFlags = 0;

        for (final boolean value : deviceTypes) {
            if (value) {
                setFlags++;
            }

            if (setFlags > 1) {
                Preconditions2.fail("More than one device type boolean was set to true in the top level client's config.xml");
            }
        }

        if (setFlags == 0) {
            Preconditions2.fail("No device type boolean was set in the top level client's config.xml");
        }
    }

    @Override
    public void waitOnInitialized() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    @Override
    public boolean isInitialized() {
        return mInitializationLatch.isInitialized();
    }

    @Override
    @Nonnull
    public String getDeviceId() {
        mInitializationLatch.checkInitialized();
        return mDeviceId;
    }

    @Override
    @Nonnull
    public String getDeviceTypeId() {
        mInitializationLatch.checkInitialized();
        return mDeviceTypeId;
    }

    @Override
    @Nonnull
    public String getAppPackageName() {
        mInitializationLatch.checkInitialized();
        return mPackageInfo.packageName;
    }

    @Override
    @Nonnull
    public String getAppVersionName() {
        mInitializationLatch.checkInitialized();
        return mClientVersionName;
    }

    @Override
    public int getAppMajorVersion() {
        mInitializationLatch.checkInitialized();
        // Returns the package versionCode, or 1 when no package info was read.
        return mPackageInfo == null ? DEFAULT_VERSION_CODE : mPackageInfo.versionCode;
    }

    @Override
    public boolean isAmazonDevice() {
        mInitializationLatch.checkInitialized();
        // Derived rather than stored: true only when neither stored flag is set.
        return !isThirdParty() && !isPositanoClient();
    }

    @Override
    public boolean isThirdParty() {
        mInitializationLatch.checkInitialized();
        return mIsThirdParty;
    }

    public boolean isPositanoClient() {
        mInitializationLatch.checkInitialized();
        return mIsPositanoClient;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getCanonicalModel() {
        return CanonicalDeviceModel.INSTANCE.getCanonicalDeviceModelName();
    }

    @Override
    public boolean isAutomotive() {
        return false;
    }

    /**
     * Holder class: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final AndroidDeviceIdentity INSTANCE = new AndroidDeviceIdentity();
    }

}
