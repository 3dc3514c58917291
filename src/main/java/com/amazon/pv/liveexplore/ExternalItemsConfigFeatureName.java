/*
 * Maps each feature name constant to its wire string, e.g. MY_BETS to "mybets".
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

@SuppressWarnings("all")
public enum ExternalItemsConfigFeatureName implements NamedEnum {
  
  MY_BETS("mybets"),
  ;
  
  private final String strValue;
  
  private ExternalItemsConfigFeatureName(final String strValue) {
    this.strValue = strValue;
  }
  
  @Override
  public String getValue() {
    return strValue;
  }
  
  /**
   * Exact, case-sensitive match over all constants: "mybets" gives MY_BETS, "MyBets" gives null,
   * and a null argument throws NullPointerException.
   */
  public static ExternalItemsConfigFeatureName forValue(final String value) {
    Preconditions.checkNotNull(value);
    for (final ExternalItemsConfigFeatureName candidate : ExternalItemsConfigFeatureName.values()) {
      if (candidate.strValue.equals(value)) {
        return candidate;
      }
    }
    return null;
  }
  
}
