package com.amazon.avod.playback.core;

import com.amazon.avod.core.InitializationErrorCode;

/**
 * Error codes for {@link com.amazon.avod.core.InitializationException}s thrown by Video Client.
 */
public enum PlayerInitializationErrorCode implements InitializationErrorCode {

    /**
    * package name passed to Video Client is invalid (e.g. null)
    */
    NULL_PACKAGE_NAME,

    /**
     * an error has occurred while getting the global configuration files from the server
     */
    SERVER_CONFIG_FETCH_ERROR,

    /**
     * there are no supportedRenderSchemes for the device.
     */
    NO_SUPPORTED_RENDERER_SCHEMES,

    /**
     * DownloadPersistence is not readable.
     */
    DOWNLOAD_PERSISTENCE_NOT_READABLE
}
