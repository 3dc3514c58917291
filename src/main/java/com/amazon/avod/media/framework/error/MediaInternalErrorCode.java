package com.amazon.avod.media.framework.error;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Internal error code that has a public external representation.
 */
public interface MediaInternalErrorCode extends MetricParameter {
    /**
     * @return Mediaservices error code for this error
     */
    @Nonnull public MediaErrorCode getExternalCode();
}
