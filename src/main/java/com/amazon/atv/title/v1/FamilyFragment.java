/*
 * Declares the abstract family fragment type with nothing added to Fragment. Its Parser relies on
 * PolymorphicJsonParser and the ParserConstants map, which registers FamilyFragmentV1.Parser for
 * version 1.0.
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
 * <li>{@link FamilyFragmentV1}</li>
 * </ul>
 */

public abstract class FamilyFragment extends Fragment {
  protected FamilyFragment(@Nonnull final FamilyFragment.Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof FamilyFragment)) return false;
    FamilyFragment o = (FamilyFragment) other;
    // Without fields of its own, equality falls to the superclass after the type check.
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
   * An empty abstract builder that narrows what the constructor accepts.
   */
  public abstract static class Builder extends Fragment.Builder {
  }

  public static class Parser extends PolymorphicJsonParser<FamilyFragment> {

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      // Delegates the concrete parser choice to the shared map in ParserConstants.
      super(objectMapper, ParserConstants.FAMILYFRAGMENT_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
