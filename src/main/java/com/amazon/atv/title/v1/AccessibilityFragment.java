/*
 * Declares the abstract accessibility fragment type, which adds nothing to Fragment. Its Parser
 * hands JSON to PolymorphicJsonParser with the map from ParserConstants, which registers
 * AccessibilityFragmentV1.Parser for a version value of 1.0.
 */
package com.amazon.atv.title.v1;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

/**
 * A base class for the polymorphic type which can be constructed by one of the following
 * concrete classes:
 * <ul>
 * <li>{@link AccessibilityFragmentV1}</li>
 * </ul>
 */

public abstract class AccessibilityFragment extends Fragment {
  protected AccessibilityFragment(@Nonnull final AccessibilityFragment.Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof AccessibilityFragment)) return false;
    AccessibilityFragment o = (AccessibilityFragment) other;
    // Equality rests on the superclass, since no fields are added here.
    return super.equals(other);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(super.hashCode());
  }

  @Nonnull
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .toString();
  }

  /**
   * Empty and abstract; it only narrows which builders the protected constructor accepts.
   */
  public abstract static class Builder extends Fragment.Builder {
  }

  public static class Parser extends PolymorphicJsonParser<AccessibilityFragment> {

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      // The shared static map supplies the concrete parser choice, so this constructor only needs
      // the mapper.
      super(objectMapper, ParserConstants.ACCESSIBILITYFRAGMENT_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
