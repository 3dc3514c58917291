package com.amazon.avtitleactionaggregationservice.model.detailpage;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Values are matched by exact, case-sensitive string, and each constant's string equals its own
 * name.
 */
public enum OfferFlag implements NamedEnum {
  POPS_AMAZON_WALLET_PAYMENT("POPS_AMAZON_WALLET_PAYMENT"),
  POPS_GOOGLE_IN_APP_PAYMENT("POPS_GOOGLE_IN_APP_PAYMENT"),
  POPS_APPLE_IN_APP_PAYMENT_V2("POPS_APPLE_IN_APP_PAYMENT_V2"),
  GOOGLE_IN_APP_PAYMENT_V1("GOOGLE_IN_APP_PAYMENT_V1"),
  POPS_APPLE_IN_APP_PAYMENT("POPS_APPLE_IN_APP_PAYMENT");

  private final String strValue;

  private OfferFlag(@Nonnull final String strValue) {
    this.strValue = strValue;
  }

  /**
   * @return The string value of the enum
   */
  @Override
  @Nonnull
  public String getValue() {
    return strValue;
  }

  /**
   * @param strValue String value of the enum to return
   * @return Enum of the given String value, or null if not found
   */
  @Nullable
  public static OfferFlag forValue(@Nonnull final String strValue) {
    // A null argument throws NullPointerException. An unknown string returns null rather than
    // throwing.
    Preconditions.checkNotNull(strValue);
    for (OfferFlag offerFlag : OfferFlag.values()) {
      if (offerFlag.strValue.equals(strValue)) {
        return offerFlag;
      }
    }
    return null;
  }
}
