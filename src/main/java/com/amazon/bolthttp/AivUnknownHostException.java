package com.amazon.bolthttp;

import com.google.common.base.Preconditions;

import java.net.URL;
import java.net.UnknownHostException;

import javax.annotation.Nonnull;

/**
 * An enhanced version of {@link UnknownHostException} that includes the full URL used for the
 * request that triggered the exception being thrown.
 */
public class AivUnknownHostException extends UnknownHostException
{
    private final URL mUrl;

    /**
     * Constructs a new {@code AivUnknownHostException} using another exception's {@code message} and
     * including the full {@code url} used in the request that triggered the hostname lookup failure.
     * @param exception other exception to encapsulate
     * @param url full request {@code URL} that encapsulates host used in request
     */
    public AivUnknownHostException(@Nonnull final UnknownHostException exception, @Nonnull final URL url)
    {
        // Only the message is carried over; the wrapped exception is not set as the cause, so its
        // stack trace is not kept. A null exception fails here, before the superclass constructor
        // runs.
        super(Preconditions.checkNotNull(exception, "exception").getMessage());
        mUrl = Preconditions.checkNotNull(url, "host");
    }

    /**
     * @return full request {@code URL} used in the request that failed to resolve the hostname to an IP address 
     */
    @Nonnull
    public URL getUrl()
    {
        // Never null, because the constructor rejects a null url.
        return mUrl;
    }
}
