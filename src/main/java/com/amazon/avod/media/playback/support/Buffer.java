package com.amazon.avod.media.playback.support;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * This buffer object contains details about the type, time and byte availability and capacity
 * for a buffer category.
 *
 * Clients are expected to construct this buffer using the {@link Buffer.Builder} pattern
 * like so:
 *
 * new Builder()
 *      .type(blah)
 *      .timeAvailable(blah)
 *      .build()
 *
 * A buffer can report the time, byte, or combination of time and bytes available inside the buffer.
 */
public class Buffer {

    public enum Type {
        Video, Audio
    }

    public enum Position {
        Front, Back
    }

    private final Type mType;

    /**
     * Time values are milliseconds, per the getter names. Capacities are boxed, and null means
     * unset or zero, while available values default to 0.
     */
    private final long mTimeAvailable;
    private final Long mTimeCapacity;

    private final long mBytesAvailable;
    private final Long mBytesCapacity;

    // No null checks here since it is only constructed by the builder.

    /**
     * Immutable
     */
    private Buffer(final Builder builder) {
        // Copies the builder's values, so later builder calls do not change a built Buffer; an
        // unset type stays null.
        mType = builder.mType;

        mTimeAvailable = builder.mTimeAvailable;
        mTimeCapacity = builder.mTimeCapacity;

        mBytesAvailable = builder.mBytesAvailable;
        mBytesCapacity = builder.mBytesCapacity;
    }

    @JsonProperty("type")
    @Nonnull
    public Type getType() {
        return mType;
    }

    @JsonProperty("timeAvailable")
    public long getTimeAvailableMillis() {
        return mTimeAvailable;
    }

    @JsonProperty("timeCapacity")
    public Long getTimeCapacityMillis() {
        return mTimeCapacity;
    }

    @JsonProperty("bytesAvailable")
    public long getBytesAvailable() {
        return mBytesAvailable;
    }

    @JsonProperty("bytesCapacity")
    public Long getBytesCapacity() {
        return mBytesCapacity;
    }

    /**
     * Clients are expected to construct a Buffer using this builder
     */
    public static class Builder {
        private Type mType;
        private long mTimeAvailable;
        private Long mTimeCapacity;
        private long mBytesAvailable;
        private Long mBytesCapacity;

        public Builder type(@Nonnull final Type type) {
            mType = Preconditions.checkNotNull(type, "buffer type");
            return this;
        }

        public Builder timeAvailable(@Nonnegative final long timeAvailable) {
            // Negative values throw IllegalArgumentException here, before the field changes.
            Preconditions.checkArgument(timeAvailable >= 0, "timeAvailable must be non negative");
            mTimeAvailable = timeAvailable;
            return this;
        }

        public Builder timeCapacity(@Nonnegative final long timeCapacity) {
            Preconditions.checkArgument(timeCapacity >= 0, "timeCapacity must be non negative");
            // A capacity of 0 is stored as null, so it reads and serializes exactly like a
            // capacity that was never set.
            mTimeCapacity = timeCapacity == 0 ? null : timeCapacity;
            return this;
        }

        public Builder bytesAvailable(@Nonnegative final long bytesAvailable) {
            Preconditions.checkArgument(bytesAvailable >= 0, "bytesAvailable must be non negative");
            mBytesAvailable = bytesAvailable;
            return this;
        }

        public Builder bytesCapacity(@Nonnegative final long bytesCapacity) {
            Preconditions.checkArgument(bytesCapacity >= 0, "bytesCapacity must be non negative");
            mBytesCapacity = bytesCapacity == 0 ? null : bytesCapacity;
            return this;
        }

        /**
         * No field is required, and the same builder may build several Buffers.
         */
        public Buffer build() {
            return new Buffer(this);
        }
    }

}
