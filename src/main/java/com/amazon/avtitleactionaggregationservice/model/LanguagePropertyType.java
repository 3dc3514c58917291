/*
 * Lists the language property kinds and maps each to its JSON string; forValue does the reverse
 * lookup by exact match.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum LanguagePropertyType implements NamedEnum {

  Commentary("Commentary"),
  Descriptive("Descriptive"),
  Dialog("Dialog"),
  NoDialog("NoDialog"),
  ;

  private final String strValue;

  private LanguagePropertyType(final String strValue) {
    this.strValue = strValue;
  }

  @Override
  public String getValue() {
    return strValue;
  }

  /**
   * Scans values() with case-sensitive equals, so "Dialog" yields Dialog and "dialog" yields null;
   * a null argument makes checkNotNull throw NullPointerException.
   */
  public static LanguagePropertyType forValue(final String strValue) {
    Preconditions.checkNotNull(strValue);
    for (LanguagePropertyType val : LanguagePropertyType.values()) {
      if (val.strValue.equals(strValue)) {
        return val;
      }
    }
    return null;
  }
}
