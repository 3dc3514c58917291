package com.amazon.avod.upscaler;

import android.content.Context;
import android.view.SurfaceView;

import com.amazon.avod.content.event.UpscalerEventBus;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Singleton;

/**
 * Utility for the FoveaLibrary UpscalerSDK.
 */
@Singleton
public class UpscalerUtils {
    /**
     * Guards mUpscalerFuture so only one initialization is ever submitted.
     */
    private final Object mMutex = new Object();

    /**
     * One thread runs the single creation task. The task shuts the executor down when it finishes.
     */
    private final ExecutorService mExecutor =
            ExecutorBuilder.newBuilderFor(UpscalerUtils.class)
                    .withFixedThreadPoolSize(1).build();
    private final UpscalerEventBus mUpscalerEventBus = new UpscalerEventBus();

    /**
     * Null until the first initializeUpscalerAsync call and never cleared, so creation runs at
     * most once per instance.
     */
    private Future<ReportingCapableUpscaler> mUpscalerFuture;
    private Throwable mInitializeException;

    private UpscalerUtils() {

    }

    private static final class SingletonHolder {
        private static final UpscalerUtils INSTANCE = new UpscalerUtils();
    }

    /**
     * The get instance method for the singleton.
     *
     * @return The singleton instance
     */
    @Nonnull
    public static UpscalerUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Creates and returns an Upscaler {@link SurfaceView}.
     *
     * @param context The Application context
     * @return A newly constructed instance of the Upscaler SurfaceView
     */
    @Nonnull
    public SurfaceView createUpscalerSurfaceView(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        return AmazonUpscalerSurfaceViewFactory.createUpscalerSurfaceView(context);
    }

    /**
     * Initializes the Upscaler asynchronously.
     *
     * @param context The Application context
     */
    public void initializeUpscalerAsync(@Nonnull final Context context) {
        synchronized (mMutex) {
            Preconditions.checkNotNull(context, "context");

            // Later calls reuse the first task even if it failed, so a failed initialization is
            // not retried.
            if (mUpscalerFuture != null) {
                // Initialization already started. Return.
                return;
            }

            mUpscalerFuture = mExecutor.submit(new GetUpscalerTask(context));
        }
    }

    /**
     * The get instance method for the Upscaler from the Singleton.
     *
     * <p>Please note, this is a blocking call if the Upscaler is being initialized.
     * Otherwise it will return the initialized Upscaler instance or null if there was
     * an error during initialization.</p>
     *
     * @param context The Application context
     * @return The singleton Upscaler instance
     */
    @Nullable
    public ReportingCapableUpscaler getUpscalerInstance(@Nonnull final Context context) {
        // The mutex is held while waiting on the future, so other callers of these methods block
        // until initialization finishes.
        synchronized (mMutex) {
            Preconditions.checkNotNull(context, "context");

            initializeUpscalerAsync(context);

            try {
                // The task returns null on the failures it catches, so those appear here as null,
                // not as ExecutionException.
                return mUpscalerFuture.get();
            } catch (final InterruptedException | ExecutionException e) {
                PlayerDLog.warnf("UpscalerUtils.getUpscalerInstance() encountered unexpected exception %s, " +
                        "returning null", e);
            }
        }

        return null;
    }

    /**
     * Returns the exception caught during initialization of the Upscaler.
     * This will return null if there was no exception thrown.
     *
     * @return The exception caught during initialization or null if one wasn't thrown
     */
    @Nullable
    public Throwable getInitializeException() {
        synchronized (mMutex) {
            return mInitializeException;
        }
    }

    @Nonnull
    public UpscalerEventBus getUpscalerEventBus() { return mUpscalerEventBus; }

    private class GetUpscalerTask implements Callable<ReportingCapableUpscaler> {
        private final Context mContext;

        private GetUpscalerTask(@Nonnull final Context context) {
            mContext = Preconditions.checkNotNull(context, "context");
        }

        @Nullable
        @Override
        public ReportingCapableUpscaler call() {
            try {
                return AmazonUpscalerFactory.createUpscaler(mContext, mUpscalerEventBus);
            } catch (final Exception | UnsatisfiedLinkError | NoClassDefFoundError e) {
                PlayerDLog.errorf("Failed to initialize fovea upscaler using Amazon 1P/Myelin 3P library with %s", e);
                mInitializeException = e;
            } finally {
                // Runs on both success and failure. No other task is ever submitted, so shutting
                // down here lets the worker thread end.
                mExecutor.shutdown();
            }

            return null;
        }
    }
}
