/*
 * Declares the abstract IMDb fragment type with no fields beyond Fragment. Its Parser uses
 * PolymorphicJsonParser with the ParserConstants map, which registers ImdbFragmentV1.Parser for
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
 * <li>{@link ImdbFragmentV1}</li>
 * </ul>
 */

public abstract class ImdbFragment extends Fragment {
  protected ImdbFragment(@Nonnull final ImdbFragment.Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof ImdbFragment)) return false;
    ImdbFragment o = (ImdbFragment) other;
    // Equality is delegated to the superclass, since no fields are added.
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
   * An empty abstract builder that narrows the constructor's accepted type.
   */
  public abstract static class Builder extends Fragment.Builder {
  }

  public static class Parser extends PolymorphicJsonParser<ImdbFragment> {

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      // Concrete parser selection is supplied by the shared ParserConstants map.
      super(objectMapper, ParserConstants.IMDBFRAGMENT_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
