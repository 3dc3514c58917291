package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Defines the offer types */
public enum OfferType implements NamedEnum {
  /** The TVOD */
TVOD("TVOD"),
  /** The PRIME */
PRIME("PRIME"),
  /** The FVOD */
FVOD("FVOD"),
  /** The SUBSCRIPTION */
SUBSCRIPTION("SUBSCRIPTION"),
  /** The FREE_WITH_ADS */
FREE_WITH_ADS("FREE_WITH_ADS"),
  /** The NONE */
NONE("NONE");

  private final String strValue;

  private OfferType(final String value) {
    strValue = value;

  }

  @Override
  public String getValue() {
    return strValue;

  }

  /** get OfferType for the value passed */
  public static OfferType forValue(final String value) {
    // Exact, case-sensitive match against the wire strings. Null input throws
    // NullPointerException, while an unrecognised value returns null, which callers must handle.
    Preconditions.checkNotNull(value);
    for (final OfferType x : OfferType.values()) {
      if (x.strValue.equals(value)) {
        return x;

      }

    }
    return null;

  }

}
