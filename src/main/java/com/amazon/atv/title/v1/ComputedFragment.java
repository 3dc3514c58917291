/*
 * Declares the abstract computed fragment type, adding no fields to Fragment. Its Parser uses
 * PolymorphicJsonParser with the ParserConstants map, under which version 1.0 selects
 * ComputedFragmentV1.Parser.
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
 * <li>{@link ComputedFragmentV1}</li>
 * </ul>
 */

public abstract class ComputedFragment extends Fragment {
  protected ComputedFragment(@Nonnull final ComputedFragment.Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof ComputedFragment)) return false;
    ComputedFragment o = (ComputedFragment) other;
    // The superclass comparison decides the result, as this class holds no fields.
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
   * Abstract with no members; it exists to type the protected constructor's argument.
   */
  public abstract static class Builder extends Fragment.Builder {
  }

  public static class Parser extends PolymorphicJsonParser<ComputedFragment> {

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      // The static map from ParserConstants supplies the concrete parser choice.
      super(objectMapper, ParserConstants.COMPUTEDFRAGMENT_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
