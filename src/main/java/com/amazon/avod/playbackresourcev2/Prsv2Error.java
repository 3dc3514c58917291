/*
 * Holds the code and message of a failed PRSv2 call, each optional, as Jackson reads them from
 * "code" and "message". It can also convert itself into a PRSException that carries the same two
 * values.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.atvplaybackresource.PRSException;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Cross model representation of all errors that are returned whenever a PRSv2 call fails.
 */
public class Prsv2Error
{
    private final Optional<String> mCode;
    private final Optional<String> mMessage;

    /**
     * Either argument may be null and then becomes an absent Optional, so a JSON error object with
     * neither member is still a valid instance.
     */
    @JsonCreator
    public Prsv2Error(@Nullable @JsonProperty("code") final String errorCode,
               @Nullable @JsonProperty("message") final String errorMessage) {
        mCode = Optional.fromNullable(errorCode);
        mMessage = Optional.fromNullable(errorMessage);
    }

    @Nonnull
    public Optional<String> getCode() {
        return mCode;
    }

    @Nonnull
    public Optional<String> getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("code", mCode)
                .add("message", mMessage)
                .toString();
    }

    /**
     * Copies the code and message into a PRSException builder, using null for any absent value.
     * For example, an error with only a code yields an exception whose message is null.
     */
    @Nonnull
    public static PRSException transformToPRSException(@Nonnull final Prsv2Error prsv2Error)
    {
        final PRSException.Builder prsExceptionBuilder = new PRSException.Builder();
        prsExceptionBuilder.errorCode = prsv2Error.getCode().orNull();
        prsExceptionBuilder.message = prsv2Error.getMessage().orNull();
        return prsExceptionBuilder.build();
    }
}
