/*
 * Turns a JSON object into an immutable ComputedFragmentV1. The object holds an optional
 * string-to-boolean map under "simple", plus the version and validUntil strings kept by the base
 * fragment. Parser has two entry points, one for an already read JsonNode tree and one for a
 * streaming JsonParser, and each wraps its work in a trace span before handing off to the matching
 * parseInternal. Both paths fill a mutable Builder field by field and report any field that fails
 * its contract, then keep going. After the loop they apply checkNotNull to version, and build
 * copies the Builder into the final object.
 */
package com.amazon.atv.title.v1.fragment.computed.v1;

import com.amazon.atv.title.v1.ComputedFragment;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Result type for operations related to the `computed` fragment with version 1.
 */
public class ComputedFragmentV1 extends ComputedFragment {
  /**
   * A Map&lt;String,&#160;Boolean&gt; of 'simple' results.
   */
  public final Optional<ImmutableMap<String, Boolean>> simple;

  /**
   * Wraps the builder's map with Optional.fromNullable, so a missing or JSON-null "simple" becomes
   * absent rather than null; super(b) takes the shared fragment fields from the same builder.
   */
  private ComputedFragmentV1(@Nonnull Builder b) {
    super(b);
    this.simple = Optional.fromNullable(b.simple);
  }

  @Override
  public boolean equals(Object o) {
    if ( o == this ) {
      return true;
    }
    if ( !(o instanceof ComputedFragmentV1) ) {
      return false;
    }

    ComputedFragmentV1 other = (ComputedFragmentV1) o;

    // Two fragments are equal only when the base fields match and both simple values match, where
    // two absent Optionals count as equal.
    return super.equals(o) && Objects.equal(this.simple, other.simple);
  }

  @Override
  public int hashCode() {
    // Mixes the base hash with simple so that objects equal under equals give equal hashes.
    return Objects.hashCode(super.hashCode(), simple);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("simple", simple).toString();
  }

  /**
   * Mutable builder for {@link ComputedFragmentV1}.
   */
  public static class Builder extends ComputedFragment.Builder {
    /**
     * Stays null unless the parser meets a non-null "simple" value that parses; build turns null
     * into an absent Optional.
     */
    public ImmutableMap<String, Boolean> simple;

    public ComputedFragmentV1 build() {
      return new ComputedFragmentV1(this);
    }
  }

  /**
   * JSON Parser for {@link ComputedFragmentV1}.
   */
  public static class Parser extends JacksonJsonParserBase<ComputedFragmentV1> {

    /**
     * Built from the string parser for keys and the boolean parser for values.
     */
    private final MapParser<String, Boolean> mSimpleResultsParser =
        MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.BooleanParser.INSTANCE);
    /**
     * version and validUntil reuse the same shared StringParser instance; the two fields only name
     * each use.
     */
    private final SimpleParsers.StringParser mFragmentVersionParser = SimpleParsers.StringParser.INSTANCE;
    private final SimpleParsers.StringParser mValidUntilTimestampParser = SimpleParsers.StringParser.INSTANCE;

    /**
     * Create a new ComputedFragmentV1.Parser.
     *
     * @param mapper ObjectMapper to use.
     */
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
    }

    @Nonnull
    @Override
    public ComputedFragmentV1 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
      // The mark from beginTrace is closed in finally, so the span ends whether parsing returns or
      // throws.
      final Object mark = stProxy.beginTrace("ComputedFragmentV1:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        stProxy.endTrace(mark);
      }
    }

    @Nonnull
    @Override
    public ComputedFragmentV1 parse(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
      final Object mark = stProxy.beginTrace("ComputedFragmentV1:Parse");
      try {
        return parseInternal(parser);
      } finally {
        stProxy.endTrace(mark);
      }
    }

    @Nonnull
    private ComputedFragmentV1 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      // Tree parsing requires an object node; anything else is rejected here, before a Builder is
      // made.
      JsonParsingUtils.throwIfNotObject(node, "ComputedFragmentV1");
      final ComputedFragmentV1.Builder builder = new ComputedFragmentV1.Builder();
      Iterator<String> fieldNames = node.fieldNames();
      while (fieldNames.hasNext()) {
        String fieldName = fieldNames.next();
        JsonNode fieldNode = node.get(fieldName);
        try {
          // Names outside the three cases fall to default and are ignored; the tree is already
          // fully read, so nothing needs skipping.
          switch (fieldName) {
            case "simple":
              // A JSON null stores null without calling the map parser, and the field later
              // becomes an absent Optional.
              builder.simple = fieldNode.isNull() ? null : mSimpleResultsParser.parse(fieldNode);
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
          // A JsonContractException in one field is reported and the loop moves on; the builder
          // field keeps whatever it held before, which is null if this name was not seen earlier.
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ComputedFragmentV1 so we may drop "
              + "this from the response (if field was required). Will try to continue parsing.");
        }
      }
      // version is the only field given to checkNotNull, so a missing, JSON-null or unparsable
      // version meets this check, while simple and validUntil may stay null.
      JsonParsingUtils.checkNotNull(builder.version, this, "version");

      return builder.build();
    }

    @Nonnull
    private ComputedFragmentV1 parseInternal(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      final ComputedFragmentV1.Builder builder = new ComputedFragmentV1.Builder();
      // The streaming parser must already sit on the object's START_OBJECT token when called; the
      // loop then reads tokens until isInsideObject rejects one.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      while (true) {
        final JsonToken token = parser.nextToken();
        if (!JsonValidator.isInsideObject(token)) {
          break;
        }
        if (token == JsonToken.FIELD_NAME) {
          final String fieldName = parser.getCurrentName();
          // Moves from the field name to its value so the VALUE_NULL test and each sub-parser
          // start on the value's first token.
          parser.nextToken();
          final JsonToken valueToken = parser.getCurrentToken();
          try {
            switch (fieldName) {
              case "simple":
                // Each case only assigns, so if a field name repeats, the last parsed occurrence
                // wins.
                builder.simple = valueToken == JsonToken.VALUE_NULL ? null : mSimpleResultsParser.parse(parser);
                break;
              case "version":
                builder.version = valueToken == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(parser);
                break;
              case "validUntil":
                builder.validUntil = valueToken == JsonToken.VALUE_NULL ? null : mValidUntilTimestampParser.parse(parser);
                break;
              default:
                // Ignore unknown
                parser.skipChildren();
                break;
            }
          } catch (JsonContractException e) {
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ComputedFragmentV1"
                + " so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }
      JsonParsingUtils.checkNotNull(builder.version, this, "version");

      return builder.build();
    }
  }
}
