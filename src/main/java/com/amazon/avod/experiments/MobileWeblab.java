package com.amazon.avod.experiments;

import com.amazon.avod.experiments.override.PersistentOverride;
import com.amazon.avod.experiments.override.ServerConfigClampOverride;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * This class is a wrapper for getting a preferred {@link WeblabTreatment} determined by consulting weblab or some
 * override mechanism.
 * <p>
 * <b>Usage:</b>
 * Declare a {@link MobileWeblab} and use the weblab by invoking {@link #getCurrentTreatment}.
 * <p>
 * <b>Best practices:</b>
 * Consumers of this class should consider caching the result of {@link #getCurrentTreatment()} for the duration of
 * some user operation. In such use cases, the current treatment is often accessed by many methods. It's usually simpler
 * to read once and pass it along, and it's also more idiomatic (i.e. it can clarify this is a logically atomic
 * operation).
 */
public class MobileWeblab {
    /**
     * Used by the public constructors, so caching the first fetched result is the default
     * behaviour.
     */
    private static final boolean SHOULD_PERSIST_FOR_APP_LIFE = true;
    /**
     * Holds the cached result when persisting. Null means nothing is cached yet, and the next
     * getResult call fetches again.
     */
    private final AtomicReference<TreatmentFetchResult> mFetchResult = new AtomicReference<>(null);

    // contracts
    private final String mName;
    private final WeblabTreatment mDefaultTreatment;
    private final boolean mShouldPersistForAppLifeCycle;

    // dependencies
    private final ServerConfigClampOverride mServerConfigClampOverride;
    private final PersistentOverride mDebugOverride;
    private final WeblabClientProxyProvider mWeblabClientProxyProvider;

    /**
     * Takes every dependency explicitly. The public constructors supply the shared provider, a new
     * clamp config and a debug override keyed by this name with the suffix "debugOrQaHooks".
     */
    MobileWeblab(
            final @Nonnull String name,
            final @Nonnull WeblabTreatment treatment,
            final boolean shouldPersistForAppLifeCycle,
            final @Nonnull ServerConfigClampOverride serverConfigClampOverride,
            final @Nonnull PersistentOverride debugOverride,
            final @Nonnull WeblabClientProxyProvider weblabClientProxyProvider
    ) {
        mName = Preconditions.checkNotNull(name, "name");
        mDefaultTreatment = Preconditions.checkNotNull(treatment, "defaultTreatment");
        mShouldPersistForAppLifeCycle = shouldPersistForAppLifeCycle;
        mServerConfigClampOverride = Preconditions.checkNotNull(serverConfigClampOverride, "serverConfigClampOverride");
        mDebugOverride = Preconditions.checkNotNull(debugOverride, "debugOverride");
        mWeblabClientProxyProvider = Preconditions.checkNotNull(weblabClientProxyProvider, "weblabClientProxyProvider");
    }

    /**
     * Initializes the weblab.
     */
    public MobileWeblab(final @Nonnull String name) {
        // Defaults to treatment C and to caching the first result.
        this(name, WeblabTreatment.C, SHOULD_PERSIST_FOR_APP_LIFE);
    }

    /**
     * @param defaultTreatmentOverride The weblab treatment passed to the client proxy as the default when no debug
     *                                 override or clamp applies.
     */
    public MobileWeblab(final @Nonnull String name, final @Nonnull WeblabTreatment defaultTreatmentOverride) {
        this(name, defaultTreatmentOverride, SHOULD_PERSIST_FOR_APP_LIFE);
    }

    /**
     * @param treatment Default treatment passed to the client proxy when no override or clamp applies
     * @param shouldPersistForAppLifeCycle If true, the first fetched result is cached and the weblab will always
     *                                     return the same value.   Defaults to true.
     */
    public MobileWeblab(
            final @Nonnull String name,
            final @Nonnull WeblabTreatment treatment,
            final boolean shouldPersistForAppLifeCycle
    ) {
        this(
                name,
                treatment,
                shouldPersistForAppLifeCycle,
                new ServerConfigClampOverride(),         // dependency
                new PersistentOverride(name, "debugOrQaHooks"),  // dependency
                WeblabClientProxyProvider.getInstance()  // dependency
        );
    }

    /**
     * Returns the weblab name.
     */
    public @Nonnull String getName() {
        return mName;
    }

    /** Returns the default treatment that this weblab was initialized with. */
    @Nonnull
    WeblabTreatment getDefaultTreatment() {
        return mDefaultTreatment;
    }

    /**
     * Returns the currently set treatment
     * <p>
     * When persisting for the app life cycle, the first fetched result is cached and returned on later calls.
     *
     * @return The treatment
     */
    public @Nonnull WeblabTreatment getCurrentTreatment() {
        return getResult().getTreatment();
    }

    /**
     * This method will fetch the weblab result, ignoring the persistence for app life cycle flag and ignore cached
     * results.
     *
     * @return the weblab treatment to set.
     */
    @Nonnull
    public WeblabTreatment forceGetCurrentTreatment() {
        // Neither reads nor updates the cache, so a later getCurrentTreatment may still return an
        // older cached value.
        return fetchResult().getTreatment();
    }

    /**
     * Clears the cached result so that the next access fetches the treatment again. This method
     * is useful for when a cached result is no longer valid.
     */
    public void forceUpdateCurrentTreatment() {
        // Only matters when persisting; without persistence every read fetches anyway.
        mFetchResult.set(null);
    }

    /**
     * Returns if override is enabled and in use
     *
     * @return override enabled boolean
     */
    public boolean isOverrideEnabledAndInUse() {
        // Reads through the same cache as getCurrentTreatment, so both describe the same result.
        return getResult().isConfigOverridden();
    }

    /**
     * Returns if the debug override is enabled.
     *
     * Please use {@link #isOverrideEnabledAndInUse()} to know whether the current result comes from an override.
     *
     * @return override enabled boolean
     */
    public boolean isDebugOverrideEnabled() {
        return mDebugOverride.isOverrideEnabled();
    }

    /**
     * Returns the stored debug override treatment.
     */
    public WeblabTreatment getDebugOverrideTreatment() {
        return mDebugOverride.getTreatmentOverride(mName);
    }

    /**
     * Resets the override, {@link #isDebugOverrideEnabled} will return false after this is called
     */
    public void resetDebugOverride() {
        mDebugOverride.resetOverride();
    }

    /**
     * Sets the override, {@link #isDebugOverrideEnabled} will return true after this is called
     *
     * @param treatmentOverride The debug treatment override.
     */
    public void setDebugOverride(final @Nonnull WeblabTreatment treatmentOverride) {
        Preconditions.checkNotNull(treatmentOverride, "treatmentOverride");
        mDebugOverride.setTreatmentOverride(treatmentOverride);
    }

    /**
     * If two threads race to fill an empty cache, compareAndSet keeps only the first stored result
     * and both return it. Whatever is cached first, including an early-access fallback, stays
     * until forceUpdateCurrentTreatment clears it.
     */
    private @Nonnull TreatmentFetchResult getResult() {
        if (!mShouldPersistForAppLifeCycle) {
            return fetchResult();
        }

        mFetchResult.compareAndSet(null, fetchResult());
        return mFetchResult.get();
    }

    /**
     * Precedence is an uninitialized provider, then an enabled debug override, then a server
     * clamp, then the client proxy with the default treatment. The first three always report
     * isConfigOverridden as true.
     */
    private @Nonnull TreatmentFetchResult fetchResult() {
        if (!mWeblabClientProxyProvider.isInitialized()) {
            Preconditions2.failWeakly(
                    "Early weblab access for [%s] - this weblab may be stuck returning the default treatment.", mName);
            // Falls back to the configured default treatment.
            return new TreatmentFetchResult(mDefaultTreatment, true, "AccessedTooEarly");
        }

        if (mDebugOverride.isOverrideEnabled()) {
            return new TreatmentFetchResult(mDebugOverride.getTreatmentOverride(mName), true, "DebugOverride");
        }

        // Checked after the debug override, so a local debug override wins over a server clamp.
        final Optional<WeblabTreatment> clamp = mServerConfigClampOverride.getClamp(mName);
        if (clamp.isPresent()) {
            return new TreatmentFetchResult(clamp.get(), true, "Clamp");
        }

        return mWeblabClientProxyProvider.getClientProxy().fetchResult(mName, mDefaultTreatment);
    }

    @Override
    public String toString() {
        // omitNullValues leaves fetchResult out of the output until a result has been cached.
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("name", mName)
                .add("defaultTreatment", mDefaultTreatment)
                .add("shouldPersistForAppLifeCycle", mShouldPersistForAppLifeCycle)
                .add("fetchResult", mFetchResult.get())
                .toString();
    }

    /**
     * This method is used to trigger the corresponding weblab. It should be called when the user
     * experience is affected by this weblab.
     */
    public void trigger() {
        // Before the provider is initialized the trigger is dropped, not queued. Otherwise reading
        // the treatment here may fill the cache.
        if (mWeblabClientProxyProvider.isInitialized()) {
            mWeblabClientProxyProvider.getClientProxy().trigger(mName, isOverrideEnabledAndInUse(), getCurrentTreatment());
        }
    }
}
