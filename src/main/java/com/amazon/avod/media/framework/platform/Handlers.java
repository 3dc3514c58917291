/*
 * Creates Android Handlers: one shared main-looper handler, built by a holder class on first use,
 * and a new handler per call on its own freshly started HandlerThread.
 */
package com.amazon.avod.media.framework.platform;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class Handlers {

    @Nonnull
    public static Handler getUIHandler() {
        return UIHandlerHolder.INSTANCE;
    }

    @Nonnull
    public static Handler createBackgroundThreadHandler(@Nonnull final String name) {
        Preconditions.checkNotNull(name, "name");
        final HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the returned
        // handler is usable at once.
        return new Handler(handlerThread.getLooper());
    }

    private static class UIHandlerHolder {
        private static Handler INSTANCE = new Handler(Looper.getMainLooper());
    }

}
