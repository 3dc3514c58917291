package com.amazon.avod.purchase;

import com.amazon.avod.metrics.pmet.MetricParameter;

/**
 * Used to uniquely identify a specific "expert" who will make a request for an associate tag.
 */

public interface AssociateTagRequester extends MetricParameter {

    /* Implemented by enums through their built-in name(). */
    String name();

}
