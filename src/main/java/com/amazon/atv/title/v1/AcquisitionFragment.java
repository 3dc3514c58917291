/*
 * Declares the abstract acquisition fragment type with no fields beyond Fragment. Its Parser
 * passes JSON to PolymorphicJsonParser using the ParserConstants map, which names
 * AcquisitionFragmentV1.Parser for version 1.0.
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
 * <li>{@link AcquisitionFragmentV1}</li>
 * </ul>
 */

public abstract class AcquisitionFragment extends Fragment {
  protected AcquisitionFragment(@Nonnull final AcquisitionFragment.Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof AcquisitionFragment)) return false;
    AcquisitionFragment o = (AcquisitionFragment) other;
    // With no fields of its own, the result comes entirely from the superclass comparison.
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
   * Abstract and empty; it fixes the builder type the protected constructor takes.
   */
  public abstract static class Builder extends Fragment.Builder {
  }

  public static class Parser extends PolymorphicJsonParser<AcquisitionFragment> {

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      // Choosing the concrete parser is left to the static map in ParserConstants.
      super(objectMapper, ParserConstants.ACQUISITIONFRAGMENT_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
