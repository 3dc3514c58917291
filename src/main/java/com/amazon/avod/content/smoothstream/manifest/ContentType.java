package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Defines the content types allowed. <br/> */
public enum ContentType implements MetricParameter {
  /** Failed to recognize a content type, default value. */
  UNSUPPORTED,
  /** The content is AD pre-roll. */
  AD_PREROLL,
  /** The content is AD mid-roll. */
  AD_MIDROLL,
  /** The content is extra. */
  AUX,
  /** The content is the main content. */
  MAIN,
  /** The content is a transition between ads and movie. */
  AD_TRANSITION;

  /**
   * Property strings that differ from the enum names. "AD" is split by start time, and
   * "AdTransition" maps to AD_TRANSITION.
   */
  static final String AD_PROPERTY = "AD";
  static final String AD_TRANSITION_PROPERTY = "AdTransition";

  /**
   * Retrieve the ContentType from propertyValue. All values except for any of the known ones
   * are treated as UNSUPPORTED.
   *
   * @param propertyValue Value of supplemental property.
   * @param startTimeMs The start time; an ad starting at 0 is a pre-roll.
   * @return The matching ContentType.
   */
  @Nonnull
  public static ContentType fromPropertyString(
          @Nullable final String propertyValue, final long startTimeMs) {
    if (propertyValue == null) {
      return UNSUPPORTED;
    }

    // Matches are trimmed and ignore case. Raw names such as "AD_PREROLL" are not accepted here
    // and give UNSUPPORTED.
    if (propertyValue.trim().equalsIgnoreCase(ContentType.AD_PROPERTY)) {
      // Only a start time of exactly 0 is a pre-roll. Any other value, negative ones included,
      // gives AD_MIDROLL.
      return startTimeMs == 0 ? ContentType.AD_PREROLL : ContentType.AD_MIDROLL;
    }

    if (propertyValue.trim().equalsIgnoreCase(ContentType.AUX.name())) {
      return ContentType.AUX;
    }

    if (propertyValue.trim().equalsIgnoreCase(ContentType.MAIN.name())) {
      return ContentType.MAIN;
    }

    if (propertyValue.trim().equalsIgnoreCase(ContentType.AD_TRANSITION_PROPERTY)) {
      return ContentType.AD_TRANSITION;
    }

    return ContentType.UNSUPPORTED;
  }

  /**
   * Retrieve the ContentType from string. This method follows the standard: all values except for any of the known ones,
   * are treated as UNSUPPORTED.
   *
   * @param contentTypeString a string representing the content type
   * @return The matching ContentType.
   */
  @Nonnull
  public static ContentType fromString(@Nullable final String contentTypeString) {
    if (contentTypeString == null) {
      return UNSUPPORTED;
    }

    for (ContentType contentType : ContentType.values()) {
      // Unlike fromPropertyString, there is no trimming, and every enum name matches, including
      // "ad_preroll" and "unsupported".
      if (contentType.name().equalsIgnoreCase(contentTypeString)) {
        return contentType;
      }
    }
    return UNSUPPORTED;
  }

  @Override
  @Nonnull
  public String toReportableString() {
    // Metrics get the enum name unchanged, e.g. "AD_MIDROLL".
    return this.name();
  }
}
