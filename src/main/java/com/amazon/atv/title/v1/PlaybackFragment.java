/*
 * Declares the abstract playback fragment type, adding no fields to Fragment. Its Parser uses
 * PolymorphicJsonParser with the ParserConstants map, which registers PlaybackFragmentV2.Parser
 * for version 2.0 rather than 1.0.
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
 * <li>{@link PlaybackFragmentV2}</li>
 * </ul>
 */

public abstract class PlaybackFragment extends Fragment {
  protected PlaybackFragment(@Nonnull final PlaybackFragment.Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) return true;
    if (!(other instanceof PlaybackFragment)) return false;
    PlaybackFragment o = (PlaybackFragment) other;
    // The superclass comparison decides the result, as no fields are declared here.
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
   * Abstract and empty; it only fixes the builder type for the protected constructor.
   */
  public abstract static class Builder extends Fragment.Builder {
  }

  public static class Parser extends PolymorphicJsonParser<PlaybackFragment> {

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      // The version-2.0 map in ParserConstants supplies the concrete parser.
      super(objectMapper, ParserConstants.PLAYBACKFRAGMENT_TYPE_PARSER_MAP_FUNCTION);
    }
  }
}
