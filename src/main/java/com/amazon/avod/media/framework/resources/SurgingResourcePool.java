/*
 * Hands out resources from a free list, asks the provider for a new one whenever that list is
 * empty, and records each handed-out item in a claimed list. Both lists are guarded by one mutex,
 * so request, release and the package-level counters see consistent sizes. The initial capacity
 * also caps how many released items are kept for reuse.
 */
package com.amazon.avod.media.framework.resources;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Provider;

/**
 * Basic implementation of {@link ResourcePool}. Provides infinite capacity, starting from an intial capacity.
 * Released resources are kept for reuse up to the initial capacity; any beyond that are dropped.
 *
 * NOTE: This implementation is thread-safe but very naive in its object allocation strategy.
 */
public class SurgingResourcePool<T> implements ResourcePool<T> {
    private final List<T> mFreeResources;
    private final List<T> mClaimedResources;
    private final Provider<T> mResourceProvider;
    private final Object mPoolMutex = new Object();
    private final int mPoolSize;
    
    public SurgingResourcePool(final int initialCapacity, final Provider<T> resourceProvider) {
        // Zero is allowed: the pool then starts empty and keeps nothing on release, so every
        // request creates a fresh resource.
        Preconditions.checkState(initialCapacity >= 0, "initialCapacity cannot be negative");
        
        mResourceProvider = resourceProvider;
        mFreeResources = new LinkedList<T>();
        mClaimedResources = new LinkedList<T>();
        mPoolSize = initialCapacity;
        PlayerDLog.devf("Creating surging resource pool with initial capacity of %d objects.", mPoolSize);
        
        for (int i = 0; i < mPoolSize; i++) {
            mFreeResources.add(mResourceProvider.get());
        }
    }

    @Override
    public boolean hasFreeCapacity() {
        return true; // because it grows
    }

    @Override
    public T requestResource() {
        synchronized (mPoolMutex) {
            if (mFreeResources.isEmpty()) {
                PlayerDLog.devf("All resources claimed (%s), adding another.", mClaimedResources.size());
                mFreeResources.add(mResourceProvider.get());
            }
            
            // Takes from the head of the free list, and releases append to the tail, so reused
            // items cycle in first-in, first-out order.
            final T next = mFreeResources.remove(0);
            mClaimedResources.add(next);
            return next;
        }
    }

    @Override
    public void releaseResource(final T resource) {
        synchronized (mPoolMutex) {
            // Releasing an object never requested from this pool, or releasing it twice, throws;
            // contains and remove use equals, so distinct but equal objects count as the same
            // resource.
            if (!mClaimedResources.contains(resource)) {
                throw new IllegalStateException("Tried to release an unclaimed resource.");
            }
            
            mClaimedResources.remove(resource);
            if (mFreeResources.size() < mPoolSize) {
                mFreeResources.add(resource);
            } else {
                PlayerDLog.devf("Already have %d free resources, de-allocating one.", mPoolSize);
            }
        }
    }
    
    /* package */int getFreeCapacity() {
        synchronized(mPoolMutex) {
            return mFreeResources.size();
        }
    }
    
    /* package */int getClaimedCapacity() {
        synchronized(mPoolMutex) {
            return mClaimedResources.size();
        }
    }
}
