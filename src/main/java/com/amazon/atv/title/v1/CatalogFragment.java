/*
 * Declares the abstract catalog fragment type, which holds nothing beyond Fragment. Its Parser
 * delegates to PolymorphicJsonParser with the ParserConstants map that registers
 * CatalogFragmentV1.Parser for version 1.0.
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
 * <li>{@link CatalogFragmentV1}</li>
 * </ul>
 */

public abstract class CatalogFragment extends Fragment {
  protected CatalogFragment(@Nonnull final CatalogFragment.Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof CatalogFragment)) return false;
    CatalogFragment o = (CatalogFragment) other;
    // No added fields, so the superclass decides equality once the type matches.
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
   * An empty abstract builder that only narrows the constructor's accepted type.
   */
  public abstract static class Builder extends Fragment.Builder {
  }

  public static class Parser extends PolymorphicJsonParser<CatalogFragment> {

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      // The concrete parser is chosen through the shared map in ParserConstants.
      super(objectMapper, ParserConstants.CATALOGFRAGMENT_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
