package com.amazon.avod.playbackclient.trickplay.download;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Exceptions thrown due to exceptions parsing the BIF file
 */
public class BifContractException extends Exception {
    /**
     * Error reasons for the contract failure
     */
    public enum Reason {
        /**
         * Exception caused by invalid magic number in BIF file
         */
        MAGIC_NUMBER("Magic Number Corruption"),

        /**
         * Exception caused by allocation of memory in program
         */
        MEMORY_ALLOCATION("Memory Allocation"),

        /**
         * Exception caused by {@code BufferUnderflowException}
         */
        BUFFER_UNDERFLOW("BufferUnderflow");

        private final String mReason;

        Reason(@Nonnull final String str) {
            this.mReason = str;
        }

        /**
         * Returns the reason composed
         *
         * @return Enum's reason, publicly accessible
         */
        @Nonnull
        public String getReason() {
            return mReason;
        }
    }

    private static final long serialVersionUID = -650787886090042214L;
    private final Reason mExceptionReason;
    private final long mExceptionValue;

    /**
     * @param reason The enum of the reason
     * @param value The value related to the error being composed.
     */
    public BifContractException(@Nonnull final Reason reason, final long value) {
        // A null reason fails here with NullPointerException rather than later in toString, which
        // reads the reason's text.
        mExceptionReason = Preconditions.checkNotNull(reason, "mExceptionValue");
        mExceptionValue = value;
    }

    /**
     * Merges the Reason and value to a String.
     */
    @Override
    public String toString() {
        // No message is passed to the superclass, so getMessage() returns null and only this
        // string carries the details. For example, MAGIC_NUMBER with value 42 gives "Magic Number
        // Corruption:42".
        return mExceptionReason.getReason() + ":" + mExceptionValue;
    }
}
