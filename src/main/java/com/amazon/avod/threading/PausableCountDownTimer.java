package com.amazon.avod.threading;

import android.os.CountDownTimer;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

/** 
 * This timer is similar to Android's CountDownTimer, but with the added benefit of being able to pause and resume its time.
 * The timer Object should be thread safe for usage on any thread using internal locking for all interactions with the timer.
 * Once the timer is started, it's up to the caller to not call set() until the timer is canceled
 * set() will overwrite all pre-existing Timer settings.
 * 
 * If manuallyTriggerTimer() is used, the CountDownTimer is not started and the callback runs on the calling thread.
 */

public class PausableCountDownTimer {
    /**
     * Only PAUSED allows start(). cancel() and expiry both return to UNINITIALIZED.
     */
    private enum TimerState {
        /**
         * Indicates that the timer has not been set / started yet, or has been canceled
         */
        UNINITIALIZED,
        /**
         * The timer is counting down
         */
        RUNNING,
        /**
         * The timer has been set or paused and can be started
         */
        PAUSED
    }
    
    private long mDuration; 
    private CountDownTimer mTimer;
    
    private TimerState mState = TimerState.UNINITIALIZED;
    /**
     * Measures time since the last start. getRemainingTime subtracts it from mDuration.
     */
    private final Stopwatch mStopwatch = Stopwatch.createUnstarted(Tickers.androidTicker());
    private final Object mLock = new Object();
    
    private Runnable mLatestTask;
    
    /**
     * Used for testability purposes only.
     */
    boolean mUseManualTrigger = false;
    
    /**
     * This sets this timer to be used for a following Runnable thread, if there was pre-existing configuration, it will be canceled before
     * creating this next set of data. 
     * @param millis The duration to set this timer for, before the callback is run if not canceled. 
     */
    public void set(long millis) {
        synchronized (mLock) {
            // A non-positive value throws before cancel(), so the earlier state survives a bad
            // argument.
            Preconditions.checkArgument(millis > 0);
            cancel();
            
            this.mDuration = millis;
            mState = TimerState.PAUSED;
        }
    }
    
    /**
     * Starts the timer for a new task. It's important that set() was initially called. 
     * This does NOT run the callback immediately if the timer expired & was not canceled.
     * @param threadTask the task to run when the timer finishes
     */
    public void start(final Runnable threadTask) {
        synchronized (mLock) {
            Preconditions.checkNotNull(threadTask);
    
            // Calls in UNINITIALIZED or RUNNING are ignored, so a running countdown is never
            // restarted.
            if (mState == TimerState.PAUSED) {
                // Reset so the elapsed time counts only from this start and not from earlier runs.
                mStopwatch.reset();
                mState = TimerState.RUNNING;
                mLatestTask = threadTask;
                
                // The interval equals the duration, so onTick never matters and onFinish does the
                // work.
                mTimer = new CountDownTimer(mDuration, mDuration) {

                    @Override
                    public void onFinish() {
                        // Cancelling first leaves the state UNINITIALIZED and mLatestTask null, so
                        // the task itself may call set() and start() again.
                        PausableCountDownTimer.this.cancel();
                        threadTask.run();  
                    }

                    @Override
                    public void onTick(long millisUntilFinished) { /* no-op */};
                };

                mStopwatch.start();
                // In manual mode nothing counts down, and only manuallyTriggerTimer runs onFinish.
                if (!mUseManualTrigger) {
                    mTimer.start();
                }
            }
        }
    }
    
    /**
     * Tells this timer to start running on the thread & runnable set beforehand. If cancel() has been called, then this can't be called.
     */
    public void resume() {
        synchronized (mLock) {
            // After cancel() or expiry there is no task left, so resume does nothing.
            if (mLatestTask == null) {
                return;
            }
            
            start(mLatestTask);
        }
    }
      
    public void pause() {
        synchronized (mLock) {
            if (mState != TimerState.RUNNING) {
                return;
            }
     
            mStopwatch.stop();
            mTimer.cancel();
            // Must run while the state is still RUNNING and the stopwatch is stopped. For example,
            // 5000 ms set and paused after 2000 ms leaves 3000.
            mDuration = getRemainingTime();
            mState = TimerState.PAUSED;
        }
        
    }
    
    public void cancel() {
        synchronized (mLock) {
            if (mState == TimerState.RUNNING) {
                 // In PAUSED the CountDownTimer was already cancelled by pause(), and in
                 // UNINITIALIZED it may not exist.
                 mTimer.cancel();
            }
            
            mLatestTask = null;
            mState = TimerState.UNINITIALIZED;
        }
    }
    
    /**
     * Tells how long is left on this timer. Note: If this is a Paused timer, this will reflect what time the timer had prior to the pause.
     * @return The length of time remaining on this timer, or 0 if the timer has expired
     */
    public long getRemainingTime() {
        synchronized (mLock) {
            final long result;
            
            switch (mState) {
            case RUNNING:
                result = mDuration - mStopwatch.elapsed(TimeUnit.MILLISECONDS);
                break;
            case PAUSED:
                result = mDuration;
                break;
            default:
                result = 0L;
                break;
            }
            
            // Clamped because a RUNNING timer past its deadline gives a negative difference.
            return result > 0 ? result : 0;
        }
    }
    
    /**
     * Used in contexts (namely Unit tests) where we want the callback to be run on our thread,
     * rather than have it be executed by the CountDownTimer.
     */
    void manuallyTriggerTimer() {
        synchronized (mLock) {
            if (mState == TimerState.RUNNING) {
                mTimer.onFinish();
            }
        }
    }
}
