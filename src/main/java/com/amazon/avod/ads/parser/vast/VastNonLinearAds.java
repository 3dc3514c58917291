/*
 * Exposes a group of non-linear ads together with their tracking events.
 */
package com.amazon.avod.ads.parser.vast;

import java.util.List;

public interface VastNonLinearAds {
    List<? extends VastWrapperNonLinear> getNonLinearAds();
    List<VastTracking> getTrackingEvents();
}
