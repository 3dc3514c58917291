/*
 * Supplies a growing resource pool whose provider makes a DoublingGrowableBuffer for every new
 * pool entry, both the entries filled at construction and any added when all are claimed.
 */
package com.amazon.avod.media.framework.resources;

import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.util.DataUnit;

import javax.inject.Provider;

/**
 * {@link ResourcePool} implementation that provides {@link GrowableBuffer} instances.
 */
public class SurgingBufferPool extends SurgingResourcePool<GrowableBuffer> {

    /**
     * Each new buffer starts at 256 kilobytes, converted to bytes and cast to int.
     */
    private static final int INITIAL_BUFFER_SIZE_BYTES = (int) DataUnit.KILOBYTES.toBytes(256.0F);

    public SurgingBufferPool(final int initialCapacity) {
        super(initialCapacity, new Provider<GrowableBuffer>() {
              @Override
              public GrowableBuffer get() {
                return new DoublingGrowableBuffer(INITIAL_BUFFER_SIZE_BYTES);
              }
        });
    }

}
