/*
 * Supplies a growing resource pool of SlowGrowingDirectBuffer instances, pre-filling poolSize
 * buffers and creating more on demand.
 */
package com.amazon.avod.media.framework.resources;

import com.amazon.avod.media.framework.memory.DirectBuffer;
import com.amazon.avod.media.framework.memory.SlowGrowingDirectBuffer;

import javax.inject.Provider;

/**
 * {@link ResourcePool} implementation that provides {@link DirectBuffer} instances.
 */
public class SurgingDirectBufferPool extends SurgingResourcePool<DirectBuffer> {
    public SurgingDirectBufferPool(final int poolSize, final int initialBufferSizeInBytes) {
         super(poolSize, new Provider<DirectBuffer>() {
              @Override
              public DirectBuffer get() {
                // Every buffer, whether made at construction or on demand, starts at the caller's
                // initialBufferSizeInBytes.
                return new SlowGrowingDirectBuffer(initialBufferSizeInBytes);
              }
        });
    }
}
