/*
 * Periodically pushes generated adMetadata and adStart notifications into a NotificationHandler
 * while the mocked-notification flag is on. The flag is fixed at construction: it is either passed
 * in or read once from MockedSyeNotificationConfig, and both methods do nothing when it is false.
 * sendSyeAdMetadataAndAdStart starts a fixed-rate sending task and a one-shot task that cancels it
 * after twenty minutes, both on the same executor. cancelRunningExecution stops the sender and
 * shuts that executor down, so it has to be the last call on an instance.
 */
package com.amazon.avod.playback.sye.mockedsyenotification;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.sye.listeners.NotificationHandler;
import com.amazon.avod.threading.ScheduledExecutorBuilder;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class MockedSyeMessageScheduledExecutor {
    private static final long DELAY_BETWEEN_AD_METADATA_MESSAGES_SECONDS = 30L;
    private static final long INITIAL_DELAY_SECONDS = 10L;
    private static final long EXECUTION_LENGTH_MINUTES = 20L;
    private final boolean mIsMockedSyeNotificationEnabled;
    private final ScheduledExecutorService mScheduledExecutorService;
    private final NotificationHandler mNotificationHandler;
    /**
     * Null until sendSyeAdMetadataAndAdStart has run with the flag on, which is why
     * cancelRunningExecution checks it before cancelling.
     */
    private ScheduledFuture<?> mSyeNotificationGenerator;

    /**
     * Construct with a custom executor service.
     */
    public MockedSyeMessageScheduledExecutor(boolean isMockedSyeNotificationEnabled,
                                             @Nonnull NotificationHandler notificationHandler,
                                             @Nonnull ScheduledExecutorService scheduledExecutorService) {
        mIsMockedSyeNotificationEnabled = isMockedSyeNotificationEnabled;
        mScheduledExecutorService = scheduledExecutorService;
        mNotificationHandler = notificationHandler;
    }

    public MockedSyeMessageScheduledExecutor(@Nonnull NotificationHandler notificationHandler) {
        // Read once here, so later changes through the config setter do not reach an executor that
        // already exists.
        mIsMockedSyeNotificationEnabled = MockedSyeNotificationConfig.getInstance().isMockedSyeNotificationEnabled();
        mScheduledExecutorService = ScheduledExecutorBuilder.newBuilderFor(this)
                .withFixedThreadPoolSize(1)
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                .withDefaultCoreThreadExpiry()
                .build();
        mNotificationHandler = notificationHandler;
    }

    /**
     * Schedule to send an adMetadata message and an adStart message periodically every 30 seconds for 20 minutes,
     * starting about 10 seconds after scheduling.
     */
    public void sendSyeAdMetadataAndAdStart() {
        if (mIsMockedSyeNotificationEnabled) {
            final Runnable sendAdStartAndAdMetaData = () -> {
                // A new generator on every run rereads the V4 config flag and draws a new live ad
                // id, so each pair carries a different id.
                final MockedSyeNotificationMessage mockedSyeNotificationMessage = new MockedSyeNotificationGenerator().buildMockedSyeNotificationMessage();

                final MockedNotificationMessage adMetadata = mockedSyeNotificationMessage.getAdMetadata();
                final MockedNotificationMessage adStart = mockedSyeNotificationMessage.getAdStart();

                // On every run the metadata goes out before the start notice, and both carry the
                // same live ad id.
                mNotificationHandler.onMockedNotificationMessage(adMetadata);
                mNotificationHandler.onMockedNotificationMessage(adStart);
            };

            // Example: the first run comes at 10 s, then 40 s, 70 s and so on. With the cutoff at
            // 1200 s, the last run falls at 1180 s, giving 40 pairs in all. Under the
            // ScheduledExecutorService contract, a run that throws suppresses every later run.
            mSyeNotificationGenerator = mScheduledExecutorService.scheduleAtFixedRate(
                    sendAdStartAndAdMetaData,
                    INITIAL_DELAY_SECONDS,
                    DELAY_BETWEEN_AD_METADATA_MESSAGES_SECONDS, TimeUnit.SECONDS);

            // The lambda reads the field when it fires, not when it is scheduled. cancel(true)
            // also interrupts a run that is in progress.
            final Runnable cancelSender = () -> mSyeNotificationGenerator.cancel(true);

            mScheduledExecutorService.schedule(cancelSender, EXECUTION_LENGTH_MINUTES, TimeUnit.MINUTES);
        }
    }
    /**
     * Cancel the running scheduled task and shut down the executor.
     */
    public void cancelRunningExecution() {
        if (mIsMockedSyeNotificationEnabled) {
            if (mSyeNotificationGenerator != null && !mSyeNotificationGenerator.isCancelled()) {
                // cancel(false) lets a run already in progress finish instead of interrupting it.
                mSyeNotificationGenerator.cancel(false);
            }
            if (mScheduledExecutorService != null && !mScheduledExecutorService.isShutdown()) {
                // After shutdown the executor rejects new tasks, so a later
                // sendSyeAdMetadataAndAdStart call on this instance fails with
                // RejectedExecutionException.
                mScheduledExecutorService.shutdown();
            }
        }
    }
}
