package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Defines the filter types that can be applied to offers.
 */
public enum OfferFilterType implements NamedEnum {
  /** The TVOD */
TVOD("TVOD"),
  /** The ALL */
ALL("ALL"),
  /** The PRIME */
PRIME("PRIME"),
  /** The SUBSCRIPTIONS */
SUBSCRIPTIONS("SUBSCRIPTIONS"),
  /** The YOURS_TO_WATCH */
YOURS_TO_WATCH("YOURS_TO_WATCH"),
  /** The CHANNELS */
CHANNELS("CHANNELS"),
  /** The FREE_WITH_ADS */
FREE_WITH_ADS("FREE_WITH_ADS"),
  /** The YOURS_TO_WATCH_V2 */
YOURS_TO_WATCH_V2("YOURS_TO_WATCH_V2");

  private final String strValue;

  private OfferFilterType(final String value) {
    strValue = value;

  }

  @Override
  public String getValue() {
    return strValue;

  }

  /** get OfferFilterType for the value passed */
  public static OfferFilterType forValue(final String value) {
    // Lookup is an exact, case-sensitive match on the wire string. A null argument throws
    // NullPointerException, and an unknown string yields null rather than an exception, so callers
    // must check the result.
    Preconditions.checkNotNull(value);
    for (final OfferFilterType x : OfferFilterType.values()) {
      if (x.strValue.equals(value)) {
        return x;

      }

    }
    return null;

  }

}
