package com.amazon.avod.purchase;

import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Proxies a static singleton interface to a non-singleton implementation.
 */
public class AssociateTagProviderProxy {
    /**
     * Stays null until initialize runs, so reads must go through the latch wait.
     */
    private AssociateTagProvider mAssociateTagProvider;
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    public static AssociateTagProviderProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Swaps in a fresh, uninitialized proxy, so initialize must be called again before
     * getAssociateTag.
     */
    public static void resetInstance() {
        SingletonHolder.INSTANCE = new AssociateTagProviderProxy();
    }

    public void initialize(@Nonnull final AssociateTagProvider associateTagProvider) {
        // The latch is started before the field is assigned, so a concurrent getAssociateTag waits
        // instead of reading null.
        mInitializationLatch.start(5, TimeUnit.SECONDS);
        mAssociateTagProvider = Preconditions.checkNotNull(associateTagProvider, "associateTagProvider");
        mInitializationLatch.complete();
    }

    /** Supplies an associate tag based on which expert made the request.
     *  Returns absent Optional if requester is unknown and there should be no associate tag.
     */
    @Nonnull
    public Optional<String> getAssociateTag(@Nonnull final AssociateTagRequester requester) {
        Preconditions.checkNotNull(requester, "requester");
        // Blocks until initialize completes the latch, so the provider is set before use.
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mAssociateTagProvider.getAssociateTag(requester);
    }

    private static class SingletonHolder {
        /**
         * Volatile because resetInstance reassigns it after class loading.
         */
        private static volatile AssociateTagProviderProxy INSTANCE = new AssociateTagProviderProxy();
    }
}
