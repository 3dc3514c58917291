/*
 * Declares the abstract images fragment type, which adds no fields to Fragment. Its Parser runs
 * PolymorphicJsonParser with the ParserConstants map, where version 1.0 selects
 * ImagesFragmentV1.Parser.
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
 * <li>{@link ImagesFragmentV1}</li>
 * </ul>
 */

public abstract class ImagesFragment extends Fragment {
  protected ImagesFragment(@Nonnull final ImagesFragment.Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof ImagesFragment)) return false;
    ImagesFragment o = (ImagesFragment) other;
    // The superclass check settles equality because nothing is added here.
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
   * Abstract and memberless; it only types the protected constructor's argument.
   */
  public abstract static class Builder extends Fragment.Builder {
  }

  public static class Parser extends PolymorphicJsonParser<ImagesFragment> {

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      // The concrete parser comes from the static map in ParserConstants.
      super(objectMapper, ParserConstants.IMAGESFRAGMENT_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
