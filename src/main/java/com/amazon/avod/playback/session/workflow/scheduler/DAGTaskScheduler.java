package com.amazon.avod.playback.session.workflow.scheduler;

import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.session.workflow.events.TaskCompletedEvent;
import com.amazon.avod.playback.session.workflow.events.TaskFailedEvent;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>A {@link TaskScheduler} implementation utilizing a Directed Acyclic Graph wherein {@link Task}s can be
 * added one by one with dependencies expressed as edges; {@link Task}s are then scheduled for
 * execution on an {@link ExecutorService} with a set maximum number of concurrent
 * {@link Task}s.
 *
 * <p>Features:
 * <ul>
 * <li>The scheduler accepts tasks after it is constructed but no task is processed until
 * {@link #startProcessing()} is called.
 * <li>Tasks that have not yet begun execution are dropped by {@link #stopProcessing()} OR
 * {@link #stopProcessingAndExecuteTask(Task, boolean)}; running tasks are asked to abort.
 * <li>{@link #stopProcessingAndExecuteTask(Task, boolean)} schedules the given task to run after the
 * tasks that are still running.
 * <li>A single lock makes the API calls mutually exclusive with
 * {@link #onTaskCompleted(TaskCompletedEvent)} (and by extension {@link #trySchedule()}).
 * </ul>
 *
 * Limitations:
 * <ul>
 * <li>Cyclic dependencies among Tasks are neither detected nor resolved---
 * it is up to the sender to ensure that these are not present at runtime.
 * <li>Dependencies are matched using {@link Object#equals(Object)}, so two separate {@link Task} instances
 * that are equal to each other are not supported.
 * </ul>
 */
public class DAGTaskScheduler implements TaskScheduler {

    private final EventBus mEventBus;
    private final ExecutorService mExecutorService;
    private final int mMaxConcurrentTasks;
    /**
     * Sorted by dependency count, then by random id, so first() has the fewest unmet dependencies;
     * only that item is ever checked for readiness.
     */
    private final SortedSet<Item> mPendingItems;
    /**
     * Items submitted to the executor and not yet reported completed or failed; its size never
     * exceeds mMaxConcurrentTasks.
     */
    private final Set<Item> mRunningItems;
    /**
     * Tasks added while STOPPING; they become pending only if nothing else is pending when the end
     * plan task runs, otherwise they are dropped.
     */
    private final Set<Item> mTasksWaitingForShutdownComplete;
    private final Object mPendingTasksSetLock = new Object();
    private EngineState mCurrentEngineState = EngineState.WAITING;
    /**
     * Set by startProcessing; during STOPPING it makes the end plan task switch to RUNNING instead
     * of WAITING.
     */
    private boolean mShouldStartImmediately = false;
    private final boolean mShouldUseRunningTasksNotOnThread;
    /**
     * Read by the end plan task when it runs; the latest stop call's value wins.
     */
    private boolean mShouldKillExecutorService = false; // False by default

    /**
     * Always the last task of a stop: moves held tasks into the queue, picks the next state and
     * may shut down the executor.
     */
    private final Task mEndPlanTask;

    /**
     * <p>Constructor creates the engine and immediately sets it to the {@link EngineState#WAITING} state,
     * i.e., the state where the engine waits for {@link Task}s sent using {@link #addTask(Task, Task...)}.
     *
     * @param eventBus used to submit DAG scheduler related events.
     * @param maxConcurrentTasks threshold of {@link Task}s concurrently scheduled to be sent to the {@link ExecutorService}.
     * @param executorService is used to send {@link Task}s to which are ready to be executed (according to DAG convention).
     */
    public DAGTaskScheduler(@Nonnull final EventBus eventBus,
                            final int maxConcurrentTasks,
                            @Nonnull final ExecutorService executorService) {
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mExecutorService = Preconditions.checkNotNull(executorService, "executorService");
        // A limit below one would keep trySchedule from ever submitting a task.
        mMaxConcurrentTasks = Preconditions2.checkPositive(maxConcurrentTasks, "maxConcurrentTasks");
        mPendingItems = Sets.newTreeSet();
        mRunningItems = Sets.newHashSet();
        mTasksWaitingForShutdownComplete = Sets.newHashSet();
        mShouldUseRunningTasksNotOnThread = PlaybackConfig.INSTANCE.shouldUseRunningTasksNotOnThread();
        // From here on, every task posting to this bus, including mEndPlanTask and CallAbortTask,
        // drives onTaskCompleted and onTaskFailed.
        mEventBus.register(this);
        mEndPlanTask = new BaseTask(mEventBus, null) {
            @Override
            public void run() {
                // Runs on the executor like any task; the TaskCompletedEvent posted after
                // execute() frees its running slot.
                notifyTaskStarted();
                execute();
                notifyTaskSuccess();
            }

            @Override
            public void abort() {
                // NOOP
            }

            /**
             * Moves the tasks that were added while stopping to the pending items (if nothing else is pending)
             * and switches the engine to RUNNING or WAITING depending on whether processing was requested.
             */
            @Override
            public void execute() {
                synchronized (mPendingTasksSetLock) {
                    PlayerDLog.logf("DAGTaskScheduler - Terminate complete. Tasks waiting to be scheduled: %s",
                            mTasksWaitingForShutdownComplete.size());
                    // If a later stop queued more items, the state stays STOPPING and the held
                    // tasks are still cleared below.
                    if (mPendingItems.isEmpty()) {
                        mPendingItems.addAll(mTasksWaitingForShutdownComplete);
                        if (mShouldStartImmediately) {
                            // No trySchedule here: the completion event posted after execute()
                            // returns triggers it and picks up the moved tasks.
                            switchStates(EngineState.RUNNING);
                            mShouldStartImmediately = false;
                        } else {
                            switchStates(EngineState.WAITING);
                        }
                    }
                    // Cleared even when not moved, so tasks added during a stop that was followed
                    // by another stop never run.
                    mTasksWaitingForShutdownComplete.clear();
                    if (mShouldKillExecutorService) {
                        // After shutdown() the executor accepts no new submissions; tasks already
                        // submitted still complete.
                        mExecutorService.shutdown();
                    }
                }
            }
        };
    }

    @Override
    public boolean addTask(@Nonnull final Task task, @Nonnull final Task... dependencies) {
        Preconditions.checkNotNull(task, "task");
        Preconditions.checkNotNull(dependencies, "dependencies");

        // Locks this together with #onTaskCompleted.
        synchronized (mPendingTasksSetLock) {
            // Only WAITING and STOPPING accept tasks; while RUNNING or in ERROR the task is
            // refused with false.
            if (!mCurrentEngineState.isAcceptingTasks()) {
                PlayerDLog.errorf("DAGTaskScheduler - Trying to addTask while not accepting tasks. "
                        + "This is probably a bug.");
                return false;
            }
            // Copied into a mutable set because markCompleted removes from it; duplicates collapse
            // to one. A dependency that already completed is never removed, so the task would
            // never run.
            return addTaskToPendingItems(task, Sets.newHashSet(dependencies));
        }
    }

    @Override
    public void startProcessing() {
        synchronized (mPendingTasksSetLock) {
            switch (mCurrentEngineState) {
                case WAITING:
                    mShouldStartImmediately = true;
                    switchStates(EngineState.RUNNING);
                    // Submits whatever pending items already have no dependencies.
                    trySchedule();
                    break;
                case STOPPING:
                    // Deferred: the end plan task switches to RUNNING once the stop completes.
                    mShouldStartImmediately = true;
                    break;
                case ERROR:
                    // Always throws IllegalStateException; only a stop call leaves ERROR.
                    Preconditions.checkState(false, "EngineState.ERROR");
                    break;
                case RUNNING:
                    PlayerDLog.warnf("DAGTaskScheduler - Calling startProcessing twice. "
                            + "This is probably a bug.");
                    break;
                default:
            }
        }
    }

    @Override
    public void stopProcessing() {
        stopProcessingAndExecuteTask(null, false);
    }

    @Override
    public void stopProcessingAndExecuteTask(@Nullable final Task task, final boolean shouldKillExecutorService) {
        synchronized (mPendingTasksSetLock) {
            // Overwrites any earlier request; the end plan task reads the latest value.
            mShouldKillExecutorService = shouldKillExecutorService;
            // Cancels a start requested during an earlier stop.
            mShouldStartImmediately = false;

            // A second stop while STOPPING keeps the pending items, the earlier end plan task
            // among them, and drops tasks added since the first stop.
            if (mCurrentEngineState == EngineState.STOPPING) {
                PlayerDLog.warnf("DAGTaskScheduler - Trying to stop DAG engine while "
                        + "stopped. Emptying task buffer and moving on.");

                mTasksWaitingForShutdownComplete.clear();
                if (task != null) {
                    /*
                     * Run the terminating task after everything already scheduled,
                     * followed by the end plan task.
                     */
                    addTaskDependingOnScheduledTasks(task);
                    // Same mEndPlanTask object as the earlier item; both run in turn, and only
                    // this later one finds the queue empty and leaves STOPPING.
                    mPendingItems.add(new Item(mEndPlanTask, Sets.newHashSet(task)));
                }
            } else {
                // Pending items that never started are dropped; tasks already on the executor keep
                // running.
                switchStates(EngineState.STOPPING);
                mPendingItems.clear();

                if (!mRunningItems.isEmpty()) {
                    // Ask the tasks that are already running to abort.
                    mPendingItems.add(new Item(new CallAbortTask(mEventBus, getRunningTasks()), Collections.<Task>emptySet()));
                }
                if (task != null) {
                    // The caller's task waits for the currently running tasks, and the end plan
                    // task waits for it.
                    addTaskDependingOnRunningTasks(task);
                    mPendingItems.add(new Item(mEndPlanTask, Sets.newHashSet(task)));
                } else {
                    // Without a caller's task, the end plan task itself waits for the running
                    // tasks.
                    addTaskDependingOnRunningTasks(mEndPlanTask);
                }
            }
        }

        // Called after the lock is released; if nothing was running, the queued task has no
        // dependencies and is submitted now.
        trySchedule();
    }

    /**
     * <p>Notifies the engine scheduler that a certain {@link Task} has just completed. This side effect
     * may in turn initiate the scheduling of other {@link Task}s if all of the dependency constraints
     * for those {@link Task}s are satisfied; i.e., all of the {@link Task}s they depend on have
     * completed.
     *
     * @param taskCompletedEvent event carrying the {@link Task} that has completed.
     */
    @Subscribe
    public void onTaskCompleted(@Nonnull final TaskCompletedEvent taskCompletedEvent) {
        Preconditions.checkNotNull(taskCompletedEvent, "taskCompletedEvent");
        synchronized (mPendingTasksSetLock) {
            // A task not found among the running items changes nothing.
            removeFinishedTask(taskCompletedEvent.getTask());
        }
        trySchedule();
    }

    /**
     * <p>Notifies the engine scheduler that a certain {@link Task} has just encountered an error that
     * is non-recoverable. Unless the engine is stopping, it switches to the ERROR state and stops
     * scheduling.
     *
     * @param taskFailedEvent event carrying the {@link Task} that has failed.
     */
    @Subscribe
    public void onTaskFailed(@Nonnull final TaskFailedEvent taskFailedEvent) {
        Preconditions.checkNotNull(taskFailedEvent, "taskFailedEvent");
        synchronized (mPendingTasksSetLock) {
            final Task failedTask = taskFailedEvent.getTask();
            removeFinishedTask(failedTask);
            // While STOPPING, a failure counts as a completion so the abort and end plan tasks can
            // still finish the stop.
            if (mCurrentEngineState != EngineState.STOPPING) {
                PlayerDLog.errorf("DAGTaskScheduler - %s FAILED. DAG is in ERROR state. "
                        + "Look for a STOPPING event, otherwise it's a bug", failedTask.getClass().getSimpleName());
                switchStates(EngineState.ERROR);
                // The failed task was already removed from its dependents' sets, but nothing is
                // submitted while in ERROR.
                return;
            }
        }
        trySchedule();
    }

    private void removeFinishedTask(@Nonnull final Task task) {
        synchronized (mPendingTasksSetLock) {
            final Iterator<Item> itemListIterator = mRunningItems.iterator();
            while(itemListIterator.hasNext()) {
                final Item item = itemListIterator.next();
                final Task itemTask = item.getTask();
                // Only the first matching running item is removed, and only a task found here
                // releases its dependents.
                if (task.equals(itemTask)) {
                    markCompleted(task);
                    itemListIterator.remove();
                    break;
                }
            }
        }
    }

    private boolean addTaskToPendingItems(@Nonnull final Task task, @Nonnull final Set<Task> dependencies) {
        if (mCurrentEngineState == EngineState.STOPPING) {
            // Held aside until the stop completes; the set's dependencies are not linked to the
            // stop sequence.
            return mTasksWaitingForShutdownComplete.add(new Item(task, dependencies));
        } else {
            return mPendingItems.add(new Item(task, dependencies));
        }
    }

    private boolean addTaskDependingOnRunningTasks(@Nonnull final Task task) {
        Preconditions.checkNotNull(task, "task");

        synchronized (mPendingTasksSetLock) {

            final Set<Task> runningTasks;

            /*
             * mShouldUseRunningTasksNotOnThread is a config toggle that skips
             * tasks running on the calling thread.
             */
            if (mShouldUseRunningTasksNotOnThread) {
                runningTasks = getRunningTasksNotOnThread(Thread.currentThread().getId());
            } else {
                runningTasks = getRunningTasks();
            }

            // The dependency set is a new set, so later changes to mRunningItems don't affect it.
            return mPendingItems.add(new Item(task, runningTasks));
        }
    }

    private boolean addTaskDependingOnScheduledTasks(@Nonnull final Task task) {
        Preconditions.checkNotNull(task, "task");

        synchronized (mPendingTasksSetLock) {

            final Set<Task> tasks;

            /*
             * mShouldUseRunningTasksNotOnThread is a config toggle that skips
             * tasks running on the calling thread.
             */
            if (mShouldUseRunningTasksNotOnThread) {
                tasks = getRunningTasksNotOnThread(Thread.currentThread().getId());
            } else {
                tasks = getRunningTasks();
            }

            // Also waits for every pending item, an earlier end plan task included;
            // getRunningTasks returns a new set, so this does not touch mRunningItems.
            for (final Item item: mPendingItems) {
                tasks.add(item.getTask());
            }

            return mPendingItems.add(new Item(task, tasks));
        }
    }

    private Set<Task> getRunningTasksNotOnThread(final long threadId) {
        synchronized (mPendingTasksSetLock) {

            final Set<Task> runningTasks = Sets.newHashSet();
            for (final Task task : getRunningTasks()) {
                // Thread ids are positive, so a task reporting 0 (not running through its wrapper)
                // is always kept.
                if (task.getTaskThreadId() == threadId) {
                    PlayerDLog.logf("DAG skipping task %s because it is on thread %s",
                            task.getClass().getName(), threadId);
                } else {
                    runningTasks.add(task);
                }
            }
            return runningTasks;
        }
    }

    private Set<Task> getRunningTasks() {
        synchronized (mPendingTasksSetLock) {
            final Set<Task> runningTasks = Sets.newHashSet();
            for (Item item : mRunningItems) {
                runningTasks.add(item.getTask());
            }
            return runningTasks;
        }
    }

    private void trySchedule() {
        synchronized (mPendingTasksSetLock) {
            if (mCurrentEngineState == EngineState.WAITING
                    || mCurrentEngineState == EngineState.ERROR) {
                return;
            }
            // Stops at the concurrency cap or when the head pending item still has dependencies.
            while (mRunningItems.size() < mMaxConcurrentTasks) {
                // Because the set is sorted by dependency count, null here means no pending item
                // is ready.
                final Item task = popDependency();
                if (task == null) {
                    break;
                } else {
                    // Added before submit so that, with an executor running tasks on the calling
                    // thread, the completion event inside submit() still finds it.
                    mRunningItems.add(task);
                    PlayerDLog.logf("DAG submitting %s thread count %s < thread max %s",
                            task.getTask().getClass(), mRunningItems.size(), mMaxConcurrentTasks);
                    // Submits the wrapper so the task's thread id is recorded while it runs.
                    mExecutorService.submit(task.getTask().getThreadAnnotatedLambda());
                }
            }
        }
    }

    private void switchStates(@Nonnull EngineState newState) {
        PlayerDLog.logf("DAGTaskScheduler - Transition from %s TO %s", mCurrentEngineState, newState);
        // Not synchronized itself; every caller holds mPendingTasksSetLock.
        mCurrentEngineState = newState;
    }

    @Nullable
    private Item popDependency() {
        synchronized (mPendingTasksSetLock) {
            if (mPendingItems.size() == 0) {
                return null;
            }
            final Item task = mPendingItems.first();
            if (task.getDependencySetSize() == 0) {
                mPendingItems.remove(task);
                return task;
            }
            return null;
        }
    }

    private void markCompleted(@Nonnull final Task task) {
        synchronized (mPendingTasksSetLock) {
            final Iterator<Item> i = mPendingItems.iterator();
            /*
             * Items whose dependency set changes are taken out of the sorted set and added back
             * afterwards, since their sort key changes and the sorted tree must stay consistent.
             */
            final List<Item> addBackAlterableItems = Lists.newArrayList();
            while (i.hasNext()) {
                final Item item = i.next();
                if (item.removeDependency(task)) {
                    addBackAlterableItems.add(item);
                    i.remove();
                }
            }
            // Re-inserted under the smaller count; the UUID tie-break keeps every item distinct so
            // none is lost.
            mPendingItems.addAll(addBackAlterableItems);
        }
    }

    private enum EngineState {
        /**
         * WAITING queues new tasks directly, STOPPING holds them until the stop completes; RUNNING
         * and ERROR refuse them.
         */
        WAITING(true /* Accepting tasks */),
        RUNNING(false),
        STOPPING(true),
        ERROR(false);

        private final boolean mAcceptingTasks;

        EngineState(final boolean acceptingTasks) {
            mAcceptingTasks = acceptingTasks;
        }

        public boolean isAcceptingTasks() {
            return mAcceptingTasks;
        }
    }

    /**
     * A task with its unmet dependencies; identity is a random UUID, so one task can be held by
     * two items.
     */
    private static class Item implements Comparable<Item> {

        private final UUID mUUID = UUID.randomUUID();
        private final Task mTask;
        private final Set<Task> mDependencySet;

        public Item(@Nonnull final Task task, @Nonnull final Set<Task> dependencies) {
            mTask = task;
            // Stored without copying and mutated by removeDependency; callers pass a fresh set
            // each time.
            mDependencySet = dependencies;
        }

        public Task getTask() {
            return mTask;
        }

        public UUID getId() {
            return mUUID;
        }

        public int getDependencySetSize() {
            return mDependencySet.size();
        }

        public boolean removeDependency(@Nonnull final Task task) {
            return mDependencySet.remove(task);
        }

        @Override
        public int compareTo(@Nonnull final Item other) {
            if (this.equals(other)) {
                return 0;
            }
            // Sizes are non-negative, so subtraction cannot overflow; e.g. 1 - 3 = -2 puts the
            // item with fewer dependencies first.
            final int dependenciesCompare = this.getDependencySetSize() - other.getDependencySetSize();
            if (dependenciesCompare != 0) {
                return dependenciesCompare;
            }
            /*
             * This means that for any two Items {@link #equals()} will be "True" if and only if
             * this comparison returns zero.
             */
            return this.getId().compareTo(other.getId());
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final Item item = (Item) o;

            return mUUID.equals(item.mUUID);
        }

        @Override
        public int hashCode() {
            return mUUID.hashCode();
        }
    }

    /**
     * Runs as a scheduled task, so abort() calls happen on an executor thread, outside the
     * scheduler lock.
     */
    private static class CallAbortTask extends BaseTask {

        private final Set<Task> mTasks;

        public CallAbortTask(EventBus eventBus, Set<Task> set) {
            super(eventBus, null);
            mTasks = set;
        }

        @Override
        public void execute() {
            // Aborts the snapshot taken when the stop began; tasks that finished since are still
            // asked.
            for (final Task task : mTasks) {
                task.abort();
            }
        }

        @Override
        public void run() {
            // Always reports success, so its running slot is freed whatever abort() does.
            notifyTaskStarted();
            execute();
            notifyTaskSuccess();
        }

        @Override
        public void abort() {
            // NOOP
        }
    }
}
