/*
 * Names the four roles and pairs each with its lowercase string, which getValue returns and
 * forValue maps back.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum Role implements NamedEnum {
  ARTIST("artist"),
  /** A producer. */
  PRODUCER("producer"),
  /** An actor. */
  ACTOR("actor"),
  /** A director. */
  DIRECTOR("director"),
  ;

  private final String strValue;

  private Role(@Nonnull String strValue) {
    this.strValue = strValue;
  }

  @Override
  public String getValue() {
    return strValue;
  }

  @Nullable
  public static Role forValue(@Nonnull String strValue) {
    // A null argument throws here. Otherwise the scan is an exact, case-sensitive match, so
    // "actor" gives ACTOR, while "Actor" or an unknown string falls through to null.
    Preconditions.checkNotNull(strValue);
    for (Role value : Role.values()) {
      if (value.strValue.equals(strValue)) return value;
    }
    return null;
  }
}
