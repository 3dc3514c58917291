package com.amazon.avod.util;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Exposes configuration values applicable to an App Start Metrics event
 */
public class AppStartConfig extends ConfigBase {

    public static final String MADE_SERVER_CONFIG_FETCH_KEY = "madeSuccessfulServerConfigFetch";

    /**
     * True until the app has been started with a signed-in user.
     */
    private final ConfigurationValue<Boolean> mFirstAppStartWithUser;

    /**
     * True until the app has been started without a signed-in user.
     */
    private final ConfigurationValue<Boolean> mFirstAppStartWithoutUser;

    /**
     * Released once the app start config call has completed successfully, unblocking waiters.
     */
    private final CountDownLatch mAwaitSuccessfulConfig;

    private final ConfigurationValue<Boolean> mMadeSuccessfulServerConfigFetch;

    /**
     * The two first-start flags are account config and start true. The fetch flag is server config
     * and starts false.
     */
    protected AppStartConfig() {
        super("AppStartConfig");
        // The latch counts down once. After onSuccessfulAppStartConfigCall every current and later
        // waiter returns at once, and further calls change nothing.
        mAwaitSuccessfulConfig = new CountDownLatch(1);
        mFirstAppStartWithUser = newBooleanConfigValue("firstAppStartWithUser", true, ConfigType.ACCOUNT);
        mFirstAppStartWithoutUser = newBooleanConfigValue("firstAppStartWithoutUser", true, ConfigType.ACCOUNT);
        mMadeSuccessfulServerConfigFetch = newBooleanConfigValue(MADE_SERVER_CONFIG_FETCH_KEY, false, ConfigType.SERVER);
    }

    public static AppStartConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @return If the param is true, the value for starts with a user, otherwise for starts without one.
     *         True when this is the first such start, ever.
     */
    public boolean isFirstAppStartForSignedStatus(boolean isManUserAvailable) { return whichConfig(isManUserAvailable).getValue(); }

    /**
     * True while neither a start with a user nor one without a user has been marked.
     */
    public boolean isFirstStart() {
        // This is true only while both flags are still true. Marking either signed-in status makes
        // it false.
        return mFirstAppStartWithUser.getValue() && mFirstAppStartWithoutUser.getValue();
    }

    /**
     * Marks the first app start for the given signed-in status as done.
     */
    public void markFirstAppStartForSignedStatus(boolean isManUserAvailable) {
        whichConfig(isManUserAvailable).updateValue(false);
    }

    private ConfigurationValue<Boolean> whichConfig(boolean isManUserAvailable) {
        if (isManUserAvailable) {
            return mFirstAppStartWithUser;
        } else {
            return mFirstAppStartWithoutUser;
        }
    }

    /**
     * Uninterruptibly waits until the AppStartConfigCall completed successfully or
     * the time limit is reached.
     * This method should be used when application state depends on the completion of
     * the config call.
     * @return True if the AppStartConfigCall completed successfully in the given time period, false if time
     * period expires.
     */
    public boolean waitOnSuccessfulAppStartConfigCallUninterruptedly(final long timeout, final TimeUnit unit) {
        // A fetch already recorded as successful returns at once and skips the latch. The latch is
        // fresh per instance and opens only when this process reports success.
        if (mMadeSuccessfulServerConfigFetch.getValue()) { return true; }
        // This returns false on timeout. An interrupt does not end the wait; the thread's
        // interrupt flag is restored before returning.
        return Uninterruptibles.awaitUninterruptibly(mAwaitSuccessfulConfig, timeout, unit);
    }

    /**
     * Uninterruptibly waits until the AppStartConfigCall completed successfully.
     */
    public void waitOnSuccessfulAppStartConfigCallUninterruptedly() {
        if (mMadeSuccessfulServerConfigFetch.getValue()) { return; }
        // With no timeout, this blocks until onSuccessfulAppStartConfigCall runs.
        Uninterruptibles.awaitUninterruptibly(mAwaitSuccessfulConfig);
    }

    /**
     * Called when an AppStartConfigCall has been completed successfully.
     */
    public void onSuccessfulAppStartConfigCall() {
        mAwaitSuccessfulConfig.countDown();
    }

    /**
     * The instance is created on the first getInstance call; class initialization makes that
     * thread-safe.
     */
    private static class SingletonHolder {
        private static final AppStartConfig INSTANCE = new AppStartConfig();
    }
}
