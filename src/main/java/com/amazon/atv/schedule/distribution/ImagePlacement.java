package com.amazon.atv.schedule.distribution;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Enumeration of the values associated with the ImagePlacement parameter.
 */
public enum ImagePlacement implements NamedEnum {

  /**
   * These strings are the JSON forms, so changing one stops existing payloads from matching.
   */
  CAROUSEL("Carousel"),
  HERO("Hero"),
  BACKGROUND("Background");

  private final String strValue;

  /**
   * Initializes a new instance of the {@link ImagePlacement} enum
   * @param value The string value that this enumeration item is associated with.
   */
  private ImagePlacement(String value) {
    this.strValue = value;
  }

  /**
   * Return the string value (and thus the JSON-serialized form) of this value (e.g. enum value HERO is serialized as "Hero").
   */
  @Override
  public String getValue() {
    return strValue;
  }

  /**
   * Parses a value into its associated enum member object.
   * @param value - the string value to parse.
   * @return The ImagePlacement enum element associated with the given string value, or null if no ImagePlacement element is associated with the input value.
   */
  public static ImagePlacement forValue(String value) {
    // Null input throws instead of returning null.
    Preconditions.checkNotNull(value);

    for (ImagePlacement val : values()) {
      // The match is exact and case-sensitive, so "hero" returns null.
      if (val.strValue.equals(value)) {
        return val;
      }
    }
    return null;
  }

}
