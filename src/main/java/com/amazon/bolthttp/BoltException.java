package com.amazon.bolthttp;

import com.amazon.bolthttp.policy.RetryLimitException;
import com.google.common.base.Preconditions;

import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Represents one of two types of exceptions:
 * <ul>
 *  <li>Network-related - Bolt might have made some retry attempts before failing the request, in which case
 *  the wrapped exception would be {@link RetryLimitException}
 *  <li>A response handler failed with an exception
 * </ul>
 * This class encapsulates which component caused the exception (by a {@link Component}), the target
 * {@link URL} for the request and the original exception.
 */
public final class BoltException extends Exception
{
    private static final long serialVersionUID = 6403824972617278153L;
    
    /**
     * Specifies which Bolt component failed with the exception.
     */
    public enum Component
    {
        /** Indicates a network failure. */
        NETWORK,
        /** Indicates the response handler failed. */
        RESPONSE_HANDLER,
    }
    
    private final Component mComponent;
    private final URL mRequestURL;
    
    /**
     * Builds a new exception that delegates to the {@code cause}.
     * @param component component where exception originated at - non-null
     * @param requestURL URL targeted with request - non-null
     * @param cause exception to pass along to caller - non-null
     */
    public BoltException(final @Nonnull Component component, final @Nonnull URL requestURL,
            final @Nonnull Throwable cause)
    {
        // The cause is fixed through the constructor. Because a cause cannot be replaced once set,
        // getCause() never returns null. The message becomes cause.toString().
        super(Preconditions.checkNotNull(cause, "exception"));
        mComponent = Preconditions.checkNotNull(component, "component");
        mRequestURL = Preconditions.checkNotNull(requestURL, "requestURL");
    }
    
    /**
     * @return {@link Component} where the exception originated at - <b>never</b> {@code null}
     */
    @Nonnull
    public Component getComponent()
    {
        return mComponent;
    }
    
    /**
     * @return {@link URL} targeted in request - <b>never</b> {@code null}
     */
    @Nonnull
    public URL getRequestURL()
    {
        return mRequestURL;
    }
    
    @Nonnull
    @Override
    public Throwable getCause()
    {
        return super.getCause();
    }
    
    /**
     * @return component cause of this failure, unwrapping a {@link RetryLimitException}
     */
    @Nonnull
    public Throwable getComponentCause()
    {
        // Only one level is unwrapped. A RetryLimitException is replaced by its own cause, and any
        // other cause is returned as is.
        final Throwable cause = getCause();
        if (cause instanceof RetryLimitException)
        {
            return cause.getCause();
        }
        
        return cause;
    }

    /**
     * @return true if the cause is a {@link RetryLimitException}
     */
    public boolean wasRetryable()
    {
        return getCause() instanceof RetryLimitException;
    }
    
    @Override
    public String toString()
    {
        // The request URL is left out of this string. Use getRequestURL() to get it.
        return String.format("BoltException[component=%s, cause=%s]", mComponent, getCause());
    }
}
