/*
 * Holds one static parser map per abstract fragment type, each built once when the class loads and
 * shared by every polymorphic Parser that names it. Each map registers exactly one match: a value
 * of the version field and the concrete parser class used for it. Adding a new concrete version
 * means adding another addMatch call to the relevant builder chain, and every Parser constructed
 * with that map picks the new entry up.
 */
package com.amazon.atv.title.v1;

import com.amazon.atv.title.v1.fragment.accessibility.v1.AccessibilityFragmentV1;
import com.amazon.atv.title.v1.fragment.acquisition.v1.AcquisitionFragmentV1;
import com.amazon.atv.title.v1.fragment.catalog.v1.CatalogFragmentV1;
import com.amazon.atv.title.v1.fragment.computed.v1.ComputedFragmentV1;
import com.amazon.atv.title.v1.fragment.family.v1.FamilyFragmentV1;
import com.amazon.atv.title.v1.fragment.images.v1.ImagesFragmentV1;
import com.amazon.atv.title.v1.fragment.imdb.v1.ImdbFragmentV1;
import com.amazon.atv.title.v1.fragment.playback.v2.PlaybackFragmentV2;
import com.amazon.atv.title.v1.fragment.reviews.v1.ReviewsFragmentV1;
import com.amazon.avod.util.json.ParserMapFunction;

public class ParserConstants {
  /**
   * Input whose version field is 1.0 is sent to AccessibilityFragmentV1.Parser; this map has no
   * other entry.
   */
  public static final ParserMapFunction<AccessibilityFragment> ACCESSIBILITYFRAGMENT_TYPE_PARSER_MAP_FUNCTION =
      ParserMapFunction.Builder.<AccessibilityFragment>newBuilder()
          .addMatch(AccessibilityFragmentV1.Parser.class, "version", "1.0")
          .build();

  public static final ParserMapFunction<AcquisitionFragment> ACQUISITIONFRAGMENT_TYPE_PARSER_MAP_FUNCTION =
      ParserMapFunction.Builder.<AcquisitionFragment>newBuilder()
          .addMatch(AcquisitionFragmentV1.Parser.class, "version", "1.0")
          .build();

  public static final ParserMapFunction<CatalogFragment> CATALOGFRAGMENT_TYPE_PARSER_MAP_FUNCTION =
      ParserMapFunction.Builder.<CatalogFragment>newBuilder()
          .addMatch(CatalogFragmentV1.Parser.class, "version", "1.0")
          .build();

  public static final ParserMapFunction<ImagesFragment> IMAGESFRAGMENT_TYPE_PARSER_MAP_FUNCTION =
      ParserMapFunction.Builder.<ImagesFragment>newBuilder()
          .addMatch(ImagesFragmentV1.Parser.class, "version", "1.0")
          .build();

  public static final ParserMapFunction<ImdbFragment> IMDBFRAGMENT_TYPE_PARSER_MAP_FUNCTION =
      ParserMapFunction.Builder.<ImdbFragment>newBuilder()
          .addMatch(ImdbFragmentV1.Parser.class, "version", "1.0")
          .build();

  /**
   * Built like the others, but no ReviewsFragment class with a Parser that uses this map appears
   * among these files.
   */
  public static final ParserMapFunction<ReviewsFragment> REVIEWSFRAGMENT_TYPE_PARSER_MAP_FUNCTION =
      ParserMapFunction.Builder.<ReviewsFragment>newBuilder()
          .addMatch(ReviewsFragmentV1.Parser.class, "version", "1.0")
          .build();

  public static final ParserMapFunction<ComputedFragment> COMPUTEDFRAGMENT_TYPE_PARSER_MAP_FUNCTION =
      ParserMapFunction.Builder.<ComputedFragment>newBuilder()
          .addMatch(ComputedFragmentV1.Parser.class, "version", "1.0")
          .build();

  /**
   * Unlike the other maps, playback matches version 2.0 and the V2 parser, so a playback fragment
   * labelled 1.0 has no match registered here.
   */
  public static final ParserMapFunction<PlaybackFragment> PLAYBACKFRAGMENT_TYPE_PARSER_MAP_FUNCTION =
      ParserMapFunction.Builder.<PlaybackFragment>newBuilder()
          .addMatch(PlaybackFragmentV2.Parser.class, "version", "2.0")
          .build();

  /**
   * Family fragments follow the common pattern: version 1.0 maps to FamilyFragmentV1.Parser.
   */
  public static final ParserMapFunction<FamilyFragment> FAMILYFRAGMENT_TYPE_PARSER_MAP_FUNCTION =
      ParserMapFunction.Builder.<FamilyFragment>newBuilder()
          .addMatch(FamilyFragmentV1.Parser.class, "version", "1.0")
          .build();
}
