package com.amazon.avod.playback.capability;

import javax.annotation.Nonnull;

/**
 * Declares read access to device and app identity values, with isInitialized and waitOnInitialized
 * letting callers check or wait for initialization.
 */
public interface DeviceIdentity {
    boolean isInitialized();

    void waitOnInitialized();

    int getAppMajorVersion();
    
    @Nonnull
    String getDeviceId();
    
    @Nonnull
    String getAppVersionName();

    String getModel();
    
    String getCanonicalModel();
    
    String getManufacturer();
    
    @Nonnull
    String getDeviceTypeId();
    
    @Nonnull
    String getAppPackageName();
    
    boolean isAmazonDevice();
    
    boolean isAutomotive();
    
    boolean isThirdParty();
}
