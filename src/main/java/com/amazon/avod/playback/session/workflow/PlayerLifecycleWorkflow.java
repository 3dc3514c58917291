/*
 * Runs a session's lifecycle as a dependency graph of tasks on a scheduler that is built on first
 * use, together with its own event bus and thread pool. Prepare and restart both build the same
 * prepare-and-start chain through addPrepareAndStartTasks; they differ only in what must finish
 * before it. Terminate and halt set a stopping flag that the shared failure callback reads, and
 * each new chain clears that flag again. Every scheduler change is made under one mutex. Terminate
 * may afterwards block its caller on the session's termination latch, outside that lock.
 */
package com.amazon.avod.playback.session.workflow;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturer;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestUploaderFactory;
import com.amazon.avod.content.smoothstream.manifest.acquisition.NoOpManifestCapturer;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.config.PlayerLifecycleConfig;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playback.session.workflow.scheduler.DAGTaskScheduler;
import com.amazon.avod.playback.session.workflow.scheduler.Task;
import com.amazon.avod.playback.session.workflow.scheduler.TaskScheduler;
import com.amazon.avod.playback.session.workflow.tasks.ConsumePrerolls;
import com.amazon.avod.playback.session.workflow.tasks.ExceptionCallback;
import com.amazon.avod.playback.session.workflow.tasks.MainPlayerTriggeredOnPrepared;
import com.amazon.avod.playback.session.workflow.tasks.MonitorPerformanceEvents;
import com.amazon.avod.playback.session.workflow.tasks.PreloadPrerollBreaks;
import com.amazon.avod.playback.session.workflow.tasks.PrepareAdPlan;
import com.amazon.avod.playback.session.workflow.tasks.PrepareContentSession;
import com.amazon.avod.playback.session.workflow.tasks.PrepareDRMScheme;
import com.amazon.avod.playback.session.workflow.tasks.PrepareLicense;
import com.amazon.avod.playback.session.workflow.tasks.PreparePlaybackSession;
import com.amazon.avod.playback.session.workflow.tasks.PreparePlayerEngine;
import com.amazon.avod.playback.session.workflow.tasks.PrepareRenderScheme;
import com.amazon.avod.playback.session.workflow.tasks.PrepareStreamingResources;
import com.amazon.avod.playback.session.workflow.tasks.RestartPlaybackSessionTask;
import com.amazon.avod.playback.session.workflow.tasks.ShutdownPlaybackSessionTask;
import com.amazon.avod.playback.session.workflow.tasks.StartPlayback;
import com.amazon.avod.playback.session.workflow.tasks.StartPlaybackSignal;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds and drives the task graph of one playback session: the prepare chain on {@link #preparePlaybackSession},
 * a teardown followed by the prepare chain on {@link #restartPlaybackSession}, the shutdown task on
 * {@link #terminate} and the plain stop on {@link #halt}.
 *
 * Task order: PreparePlaybackSession, PrepareStreamingResources, PrepareRenderScheme, PrepareDRMScheme,
 * PrepareContentSession, PrepareLicense, PreparePlayerEngine, (PrepareAdPlan, PreloadPrerollBreaks,)
 * MainPlayerTriggeredOnPrepared; then, once the session was started (StartPlaybackSignal), (ConsumePrerolls,)
 * StartPlayback and MonitorPerformanceEvents. The ad tasks run only for sessions that carry an ad enabled
 * playback manager.
 */
public class PlayerLifecycleWorkflow {

    private final PlayerLifecycleConfig mPlayerLifecycleConfig;
    private final PlaybackConfig mPlaybackConfig;
    /**
     * Guards the lazily created bus, executor and scheduler, and serialises task additions with
     * stop requests. The fields it guards are not volatile, so they must only be touched while
     * holding this lock.
     */
    private final Object mMutex = new Object();

    /**
     * Created on the first prepare; one workflow serves one session.
     */
    private EventBus mTaskEventBus;
    private ExecutorService mTaskExecutor;
    private TaskScheduler mTaskScheduler;
    /**
     * Set by terminate and halt: failures of tasks that were aborted then are not reported as playback errors.
     */
    private volatile boolean mIsStopping = false;

    public PlayerLifecycleWorkflow(@Nonnull final PlayerLifecycleConfig playerLifecycleConfig,
            @Nonnull final PlaybackConfig playbackConfig) {
        mPlayerLifecycleConfig = Preconditions.checkNotNull(playerLifecycleConfig, "playerLifecycleConfig");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
    }

    /**
     * Schedules the tasks that prepare the session and, once {@link PlaybackSession#start} was called, start
     * playback.
     */
    public void preparePlaybackSession(@Nonnull final PlaybackSession session) {
        Preconditions.checkNotNull(session, "session");
        synchronized (mMutex) {
            final TaskScheduler scheduler = getOrCreateScheduler();
            final ExceptionCallback callback = newExceptionCallback(session);
            // PreparePlaybackSession is the root of the graph. Passing it as the first dependency
            // makes PrepareStreamingResources wait for it.
            final Task preparePlaybackSession = new PreparePlaybackSession(session, mTaskEventBus, callback);
            scheduler.addTask(preparePlaybackSession);
            addPrepareAndStartTasks(scheduler, session, callback, preparePlaybackSession);
            // Processing starts only after the whole graph is added. Otherwise a task could be
            // scheduled before its later-added dependents or dependencies exist.
            scheduler.startProcessing();
        }
    }

    /**
     * Tears the current content session down and prepares the session again with the video specification its
     * context now holds.
     */
    public void restartPlaybackSession(@Nonnull final PlaybackSession session,
            @Nonnull final PlaybackRestartEvent restartEvent) {
        Preconditions.checkNotNull(session, "session");
        Preconditions.checkNotNull(restartEvent, "restartEvent");
        synchronized (mMutex) {
            final TaskScheduler scheduler = getOrCreateScheduler();
            final PlaybackSessionResources resources = session.getResources();
            final PlaybackSessionContext context = session.getContext();
            final ExceptionCallback callback = newExceptionCallback(session);
            PlayerDLog.logf("PlayerLifecycleWorkflow - restarting playback session because of %s", restartEvent.getType());
            final Task restartTask = new RestartPlaybackSessionTask(mTaskEventBus, callback, resources, context,
                    Preconditions.checkNotNull(context.getVideoSpec(), "videoSpecification"), restartEvent);
            // The pending graph is dropped and only the restart task is run. The second argument
            // is false here, whereas terminate takes it from shouldExplicitlyShutdownThreadPool.
            scheduler.stopProcessingAndExecuteTask(restartTask, false);
            // Tasks added while the scheduler stops are held until the restart task has run.
            addPrepareAndStartTasks(scheduler, session, callback, null);
            // Passing null as the first dependency leaves PrepareStreamingResources without a
            // predecessor inside the graph. Its ordering after the teardown comes from the
            // scheduler holding tasks until the restart task has run.
            scheduler.startProcessing();
        }
    }

    /**
     * Stops the pending tasks and runs the shutdown task once the running ones are done. Waits for the
     * shutdown to finish when the config asks for it.
     */
    public void terminate(@Nonnull final PlaybackSession session, final boolean allocationsWillBeAvailableSoon,
            @Nullable final MediaException mediaError) {
        Preconditions.checkNotNull(session, "session");
        final PlaybackSessionContext context = session.getContext();
        synchronized (mMutex) {
            // The flag is set before the stop, so tasks aborted by it report failures as warnings
            // rather than fatal errors.
            mIsStopping = true;
            // If no prepare ever ran, this creates a scheduler, bus and pool just so the shutdown
            // task can run.
            final TaskScheduler scheduler = getOrCreateScheduler();
            final Task shutdownTask = new ShutdownPlaybackSessionTask(mTaskEventBus, newExceptionCallback(session),
                    session.getResources(), context, allocationsWillBeAvailableSoon, mediaError,
                    AloysiusReportingExtensions.getInstance());
            scheduler.stopProcessingAndExecuteTask(shutdownTask,
                    mPlayerLifecycleConfig.shouldExplicitlyShutdownThreadPool());
        }

        // The wait is decided and performed after leaving the mutex. This way a blocked terminate
        // does not stop halt or other calls from taking the lock.
        final VideoSpecification videoSpec = context.getVideoSpec();
        final boolean isQuickClip = videoSpec != null && videoSpec.isQuickClipRequest();
        // Quick clip requests use their own config flag. For example, a quick clip with
        // shouldEnforceWaitUntilDAGTerminationForQuickClip false returns at once, even when the
        // general flag is true.
        final boolean shouldWait = isQuickClip
                ? mPlayerLifecycleConfig.shouldEnforceWaitUntilDAGTerminationForQuickClip()
                : mPlayerLifecycleConfig.shouldEnforceWaitUntilDAGTermination();
        if (shouldWait) {
            final TimeSpan timeout = mPlayerLifecycleConfig.getDAGTerminationTimeout();
            try {
                // The timeout is converted to milliseconds. When the latch is not released in
                // time, the method only logs and returns; the shutdown task keeps running.
                if (!context.getTerminationLatch().await(timeout.getTotalMilliseconds(), TimeUnit.MILLISECONDS)) {
                    PlayerDLog.warnf("PlayerLifecycleWorkflow - playback session did not terminate within %s", timeout);
                }
            } catch (final InterruptedException e) {
                PlayerDLog.warnf("PlayerLifecycleWorkflow - interrupted while waiting for termination");
                // The interrupt status is restored so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops scheduling the pending tasks and aborts the running ones, without tearing the session down.
     */
    public void halt(@Nonnull final PlaybackSession session) {
        Preconditions.checkNotNull(session, "session");
        synchronized (mMutex) {
            mIsStopping = true;
            // When nothing was ever prepared there is nothing to stop, but the stopping flag is
            // already set.
            if (mTaskScheduler == null) {
                return;
            }
            mTaskScheduler.stopProcessing();
        }
    }

    private void addPrepareAndStartTasks(@Nonnull final TaskScheduler scheduler,
            @Nonnull final PlaybackSession session,
            @Nonnull final ExceptionCallback callback,
            @Nullable final Task firstDependency) {
        // Clearing the flag here means failures in a newly scheduled chain are reported as fatal
        // again, even after an earlier halt or terminate.
        mIsStopping = false;
        final PlaybackSessionResources resources = session.getResources();
        final PlaybackSessionContext context = session.getContext();
        final EventBus bus = mTaskEventBus;
        // A null video specification fails here with a NullPointerException, before any task is
        // added.
        final VideoSpecification videoSpec = Preconditions.checkNotNull(context.getVideoSpec(), "videoSpecification");

        // One reporter and one manifest capturer are shared by several tasks of the chain, so they
        // all see the same instances.
        final CacheMetricsReporter cacheMetricsReporter =
                new CacheMetricsReporter(resources.getMediaEventReporters().getAloysiusCustomMetadataReporter());
        // Only live streams capture their manifests; everything else gets a capturer that does nothing.
        final ManifestCapturerInterface manifestCapturer = videoSpec.isLiveStream()
                ? new ManifestCapturer(new ManifestUploaderFactory().createManifestUploader(), videoSpec)
                : new NoOpManifestCapturer();

        final Task streamingResources = new PrepareStreamingResources(bus, callback, resources, context, cacheMetricsReporter);
        final Task renderScheme = new PrepareRenderScheme(bus, callback, resources, context);
        final Task drmScheme = new PrepareDRMScheme(bus, callback, resources, context);
        final Task contentSession = new PrepareContentSession(session, bus, callback, manifestCapturer, cacheMetricsReporter);
        final Task license = new PrepareLicense(bus, callback, resources, context);
        final Task playerEngine = new PreparePlayerEngine(bus, callback, resources, context, manifestCapturer);
        final Task onPrepared = new MainPlayerTriggeredOnPrepared(bus, callback, resources, context);
        final Task startSignal = new StartPlaybackSignal(session, bus, callback);
        final Task startPlayback = new StartPlayback(bus, callback, resources, context);
        final Task monitorPerformance = new MonitorPerformanceEvents(session, bus, callback);

        if (firstDependency != null) {
            scheduler.addTask(streamingResources, firstDependency);
        } else {
            scheduler.addTask(streamingResources);
        }
        scheduler.addTask(renderScheme, streamingResources);
        scheduler.addTask(drmScheme, renderScheme);
        scheduler.addTask(contentSession, drmScheme);
        scheduler.addTask(license, contentSession);
        scheduler.addTask(playerEngine, license);
        // StartPlaybackSignal has no dependency, so it is scheduled at once. It gates the start
        // tasks, not the preparation.
        scheduler.addTask(startSignal);

        // With an ad manager, PrepareAdPlan waits only on the content session, so it can run
        // alongside PrepareLicense and PreparePlayerEngine. MainPlayerTriggeredOnPrepared then
        // waits for both the player engine and the ad plan.
        if (context.getAdEnabledPlaybackManager() != null) {
            final Task adPlan = new PrepareAdPlan(bus, callback, session, context, manifestCapturer);
            final Task preloadPrerolls = new PreloadPrerollBreaks(bus, callback, resources, context);
            final Task consumePrerolls = new ConsumePrerolls(bus, callback, resources, context,
                    mPlayerLifecycleConfig.shouldTrackRestartForSsai());
            scheduler.addTask(adPlan, contentSession);
            scheduler.addTask(preloadPrerolls, adPlan);
            scheduler.addTask(onPrepared, playerEngine, adPlan);
            // ConsumePrerolls needs three things: the prepared player, the preloaded preroll
            // breaks and the start signal. StartPlayback therefore waits on it alone.
            scheduler.addTask(consumePrerolls, onPrepared, preloadPrerolls, startSignal);
            scheduler.addTask(startPlayback, consumePrerolls);
        } else {
            scheduler.addTask(onPrepared, playerEngine);
            // Without ads, StartPlayback joins the two branches directly: preparation finished and
            // start requested.
            scheduler.addTask(startPlayback, onPrepared, startSignal);
        }
        // Performance monitoring is the last task in both variants and begins only after playback
        // has started.
        scheduler.addTask(monitorPerformance, startPlayback);
    }

    @Nonnull
    private TaskScheduler getOrCreateScheduler() {
        // The bus, the executor and the scheduler are created together, so either all three exist
        // or none do.
        if (mTaskScheduler == null) {
            final int maxConcurrentTasks = mPlayerLifecycleConfig.getDAGMaximumConcurrentTasks();
            mTaskEventBus = new EventBus("PlayerLifecycleWorkflow");
            // The pool size equals the scheduler's concurrency limit, so every task the scheduler
            // lets run at once can get a thread. Idle threads may expire.
            mTaskExecutor = ExecutorBuilder.newBuilderFor(PlayerLifecycleWorkflow.class, "DAGTasks")
                    .withFixedThreadPoolSize(maxConcurrentTasks)
                    .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                    .allowCoreThreadExpiry()
                    .build();
            mTaskScheduler = new DAGTaskScheduler(mTaskEventBus, maxConcurrentTasks, mTaskExecutor);
        }
        return mTaskScheduler;
    }

    /**
     * A failed task ends playback: its exception is posted as a fatal playback error on the session's event
     * transport, whose listeners terminate the session. Failures of tasks aborted by terminate or halt are only
     * logged.
     */
    @Nonnull
    private ExceptionCallback newExceptionCallback(@Nonnull final PlaybackSession session) {
        // The callback runs on task threads, which is why it reads the volatile stopping flag
        // without taking the mutex.
        return exception -> {
            if (mIsStopping) {
                PlayerDLog.warnf("PlayerLifecycleWorkflow - task failed while stopping: %s", exception);
                return;
            }
            PlayerDLog.errorf("PlayerLifecycleWorkflow - task failed: %s", exception);
            // The content session is still null when a task fails before PrepareContentSession. In
            // that case the error event carries a null consumption id.
            final ContentSession contentSession = session.getContentSession();
            final String consumptionId = contentSession != null ? contentSession.getConsumptionId() : null;
            session.getResources().getPlaybackEventTransport().postEvent(
                    new FatalPlaybackErrorEvent(TimeSpan.now(), exception, consumptionId));
        };
    }
}
