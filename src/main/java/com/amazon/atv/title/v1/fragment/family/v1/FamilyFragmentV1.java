/*
 * Turns a JSON object into an immutable FamilyFragmentV1. The object holds an optional TV parent
 * Title and an optional list of TV ancestor Titles, plus the version and validUntil strings kept
 * by the base fragment. Parser accepts either a JsonNode tree or a streaming JsonParser, wraps
 * each call in a trace span, and fills a mutable Builder one field at a time through the matching
 * parseInternal. Nested titles go to Title.Parser instances built from the same ObjectMapper, and
 * the list parser wraps one of them. A field that breaks its contract is reported and left as it
 * was, and after the loop checkNotNull is applied to version before build copies the Builder.
 */
package com.amazon.atv.title.v1.fragment.family.v1;

import com.amazon.atv.title.Title;
import com.amazon.atv.title.v1.FamilyFragment;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Result type for operations related to the `family` fragment with version 1.
 */
public class FamilyFragmentV1 extends FamilyFragment {
  /**
   * The TV parent of a title.
   */
  public final Optional<Title> tvParent;

  /**
   * The TV ancestors of a title.
   */
  public final Optional<ImmutableList<Title>> tvAncestors;

  private FamilyFragmentV1(@Nonnull Builder b) {
    super(b);
    // Null builder fields become absent Optionals, so callers test presence instead of checking
    // for null; super(b) copies the shared fragment fields.
    this.tvParent = Optional.fromNullable(b.tvParent);
    this.tvAncestors = Optional.fromNullable(b.tvAncestors);
  }

  @Override
  public boolean equals(Object o) {
    if ( o == this ) {
      return true;
    }
    if ( !(o instanceof FamilyFragmentV1) ) {
      return false;
    }

    FamilyFragmentV1 other = (FamilyFragmentV1) o;

    // Equality needs the base fields and both Optionals to match; for tvAncestors the wrapped
    // lists are compared element by element in order.
    return super.equals(o) && Objects.equal(this.tvParent, other.tvParent)
        && Objects.equal(this.tvAncestors, other.tvAncestors);
  }

  @Override
  public int hashCode() {
    // Combines the base hash with both fields, keeping hashCode consistent with equals.
    return Objects.hashCode(super.hashCode(), tvParent, tvAncestors);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("tvParent", tvParent)
        .add("tvAncestors", tvAncestors).toString();
  }

  /**
   * Mutable builder for {@link FamilyFragmentV1}.
   */
  public static class Builder extends FamilyFragment.Builder {
    /**
     * Stays null unless a non-null "tvParent" value parses; a JSON null or a failed parse leaves
     * it null, which build turns into an absent Optional.
     */
    public Title tvParent;

    /**
     * Same rule as tvParent: null here becomes an absent Optional, not an empty list.
     */
    public ImmutableList<Title> tvAncestors;

    public FamilyFragmentV1 build() {
      return new FamilyFragmentV1(this);
    }
  }

  /**
   * JSON Parser for {@link FamilyFragmentV1}.
   */
  public static class Parser extends JacksonJsonParserBase<FamilyFragmentV1> {

    /**
     * All four parsers are final and set once in the constructor, so one Parser instance can serve
     * many documents with the same mapper.
     */
    private final ListParser<Title> mTitleListParser;
    private final Title.Parser mTitleParser;
    private final SimpleParsers.StringParser mFragmentVersionParser;
    private final SimpleParsers.StringParser mValidUntilTimestampParser;

    /**
     * Create a new FamilyFragmentV1.Parser.
     *
     * @param mapper ObjectMapper to use.
     */
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
      // The list parser gets its own Title.Parser, separate from mTitleParser below; both are
      // built from the mapper passed in.
      this.mTitleListParser = ListParser.newParser(new Title.Parser(mapper));
      this.mTitleParser = new Title.Parser(mapper);
      // version and validUntil share the single StringParser instance.
      this.mFragmentVersionParser = SimpleParsers.StringParser.INSTANCE;
      this.mValidUntilTimestampParser = SimpleParsers.StringParser.INSTANCE;
    }

    @Nonnull
    @Override
    public FamilyFragmentV1 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
      // The mark from beginTrace is closed in finally, so the trace span ends even when parsing
      // throws.
      final Object mark = stProxy.beginTrace("FamilyFragmentV1:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        stProxy.endTrace(mark);
      }
    }

    @Nonnull
    @Override
    public FamilyFragmentV1 parse(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
      final Object mark = stProxy.beginTrace("FamilyFragmentV1:Parse");
      try {
        return parseInternal(parser);
      } finally {
        stProxy.endTrace(mark);
      }
    }

    @Nonnull
    private FamilyFragmentV1 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      // Only an object node is accepted; other node kinds are rejected before any field is read.
      JsonParsingUtils.throwIfNotObject(node, "FamilyFragmentV1");
      final FamilyFragmentV1.Builder builder = new FamilyFragmentV1.Builder();
      Iterator<String> fieldNames = node.fieldNames();
      while (fieldNames.hasNext()) {
        String fieldName = fieldNames.next();
        JsonNode fieldNode = node.get(fieldName);
        try {
          // Unknown names reach default and are ignored; the tree is fully in memory, so no
          // skipping is needed.
          switch (fieldName) {
            case "tvParent":
              // tvParent is parsed as a single Title, while tvAncestors below goes through the
              // list parser; a JSON null skips the parser and leaves the field null.
              builder.tvParent = fieldNode.isNull() ? null : mTitleParser.parse(fieldNode);
              break;
            case "tvAncestors":
              builder.tvAncestors = fieldNode.isNull() ? null : mTitleListParser.parse(fieldNode);
              break;
            case "version":
              builder.version = fieldNode.isNull() ? null : mFragmentVersionParser.parse(fieldNode);
              break;
            case "validUntil":
              builder.validUntil = fieldNode.isNull() ? null : mValidUntilTimestampParser.parse(fieldNode);
              break;
            default:
              // ignore unknown.
              break;
          }
        } catch (JsonContractException e) {
          // A JsonContractException in one field is reported and the loop continues; the builder
          // field keeps its earlier value, null on the first occurrence.
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FamilyFragmentV1 so we may drop "
              + "this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // version is the only field passed to checkNotNull; tvParent, tvAncestors and validUntil may
      // all remain null.
      JsonParsingUtils.checkNotNull(builder.version, this, "version");

      return builder.build();
    }

    @Nonnull
    private FamilyFragmentV1 parseInternal(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      final FamilyFragmentV1.Builder builder = new FamilyFragmentV1.Builder();
      // Callers must hand over a parser already positioned on START_OBJECT; the loop then runs
      // until isInsideObject rejects a token.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      while (true) {
        final JsonToken token = parser.nextToken();
        if (!JsonValidator.isInsideObject(token)) {
          break;
        }
        if (token == JsonToken.FIELD_NAME) {
          final String fieldName = parser.getCurrentName();
          // Advances from the field name to its value so the VALUE_NULL test and the chosen
          // sub-parser both start on the value's first token.
          parser.nextToken();
          final JsonToken valueToken = parser.getCurrentToken();
          try {
            switch (fieldName) {
              case "tvParent":
                builder.tvParent = valueToken == JsonToken.VALUE_NULL ? null : mTitleParser.parse(parser);
                break;
              case "tvAncestors":
                // A repeated field name simply overwrites the earlier value, so the last
                // occurrence wins.
                builder.tvAncestors = valueToken == JsonToken.VALUE_NULL ? null : mTitleListParser.parse(parser);
                break;
              case "version":
                builder.version = valueToken == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(parser);
                break;
              case "validUntil":
                builder.validUntil = valueToken == JsonToken.VALUE_NULL ? null : mValidUntilTimestampParser.parse(parser);
                break;
              // Unknown fields are skipped whole through skipChildren, so a nested object or array
              // under an unknown name is not read as more fields of this object.
              default:
                // Ignore unknown
                parser.skipChildren();
                break;
            }
          } catch (JsonContractException e) {
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing FamilyFragmentV1"
                + " so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }
      // Same version check as the tree path, run after every field has been read.
      JsonParsingUtils.checkNotNull(builder.version, this, "version");

      return builder.build();
    }
  }
}
