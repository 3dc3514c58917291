package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonLocation;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This exception indicates that a json contract has been violated: the json could be read, but a
 * piece of information won't parse out into a usable object.
 */
public class JsonContractException extends Exception {
    private static final long serialVersionUID = 7751790092113425060L;
    
    /**
     * Never null. Constructors without a location store absent, so toString checks presence rather
     * than null.
     */
    private final Optional<JsonLocation> mJsonLocation;

    /**
     * @param cause The source of the exception. This value must not be null.
     */
    public JsonContractException(@Nonnull final Throwable cause) {
        super(cause);
        mJsonLocation = Optional.<JsonLocation>absent();
    }
    
    /**
     * @param message The message provided by the origin of the exception. This value must not be
     *        null.
     */
    public JsonContractException(@Nonnull final String message) {
        super(message);
        mJsonLocation = Optional.<JsonLocation>absent();
    }

    /**
     * @param message The message provided by the origin of the exception. This value must not be
     *        null.
     * @param cause The source of the exception. This value must not be null.
     */
    public JsonContractException(@Nonnull final String message, @Nonnull final Throwable cause) {
        super(message, cause);
        mJsonLocation = Optional.<JsonLocation>absent();
    }
    
    /**
     * @param message The message provided by the origin of the exception. This value must not be 
     *        null.
     * @param jsonLocation The location of the json artifact that triggered this exception, if 
     *        known. This value may be null.
     */
    public JsonContractException(@Nonnull final String message, @Nullable final JsonLocation jsonLocation) {
        super(message);
        // fromNullable turns a null location into absent instead of failing, matching the
        // @Nullable parameter.
        mJsonLocation = Optional.fromNullable(jsonLocation);
    }

    /**
     * @param message The message provided by the origin of the exception. This value must not be
     *        null.
     * @param cause The source of the exception. This value must not be null.
     * @param jsonLocation The location of the json artifact that triggered this exception, if 
     *        known. This value may be null.
     */
    public JsonContractException(
        @Nonnull final String message,
        @Nonnull final Throwable cause,
        @Nullable final JsonLocation jsonLocation) {
        super(message, cause);
        mJsonLocation = Optional.fromNullable(jsonLocation);
    }
    
    /**
     * {@inheritDoc} Adds source location of the problem.
     */
    @Override
    public String toString() {
        // The location is added only here, not to getMessage(), so code that logs just
        // getMessage() will not show where in the json the problem was.
        if (mJsonLocation.isPresent()) {
            return super.toString() + " jsonLocation: " + mJsonLocation.get();
        } else {
            return super.toString();
        }
    }
}
