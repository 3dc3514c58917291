package com.amazon.avod.media.framework.retry;

import javax.annotation.Nullable;

/**
 * Interface allowing tracking of retries
 * @param <T>
 *          Value type to track
 */
public interface RetryListener <T> {

    /**
     * Pass on the last result, last exception returned and retry attempt count (starting at 1 for
     * the first retry)
     *
     * @return Response for if retrying should continue
     */
    RetriableCall.RetryCode onRetry(@Nullable T result, @Nullable Exception exception, int retryAttempt);
}
