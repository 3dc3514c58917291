package com.amazon.avod.core;

import javax.annotation.Nonnull;

/**
 * Notified when app initialization events occur.
 */
public interface AppInitializationListener {

    /**
     * Invoked in the case of an app initialization error.
     *
     * @param errorCode {@link InitializationErrorCode}
     */
    void onInitializationError(@Nonnull InitializationErrorCode errorCode);
}
