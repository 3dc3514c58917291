package com.amazon.avod.media.framework.resources;

import javax.annotation.Nonnull;

/**
 * A pool of reusable resources (such as buffers): requested, used, and released back for reuse.
 *
 * @param <T> Type of the pooled resources.
 */
public interface ResourcePool<T> {
    /**
     * @return true when a resource can be handed out without growing the pool
     */
    boolean hasFreeCapacity();

    /**
     * @return a resource for the caller's exclusive use until it is released
     */
    @Nonnull
    T requestResource();

    /**
     * Returns a resource to the pool.
     */
    void releaseResource(@Nonnull T resource);
}
