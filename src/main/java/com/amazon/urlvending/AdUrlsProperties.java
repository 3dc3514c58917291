/*
 * Builds an immutable AdUrlsProperties from a JSON object: an optional long duration, an optional
 * list of UrlProperties, a boolean stitched and an optional string streamingTechnology. Parser
 * reads either a Jackson tree or a streaming JsonParser, wraps each call in a ServiceTypesProxy
 * trace, and writes recognized fields into a Builder that build() turns into the result. The list
 * field is delegated to a ListParser wrapping UrlProperties.Parser, which shares this parser's
 * ObjectMapper. Per-field contract failures are reported and skipped, so one bad field does not
 * abort the whole object.
 */
package com.amazon.urlvending;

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

/** Describes properties for AdUrls */
public class AdUrlsProperties {

  public final Optional<Long> duration;
  public final Optional<ImmutableList<UrlProperties>> adUrlsList;
  /**
   * A plain boolean, not an Optional: it is false whenever the JSON omits stitched, gives it as
   * null, or fails to parse it. A false value therefore does not prove the field was present.
   */
  public final boolean stitched;
  public final Optional<String> streamingTechnology;
  private AdUrlsProperties (Builder builder) {
    this.duration = Optional.fromNullable(builder.duration);
    this.adUrlsList = Optional.fromNullable(builder.adUrlsList);
    this.stitched = builder.stitched;
    this.streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof AdUrlsProperties)) {
      return false;
    } else {
      final AdUrlsProperties that = (AdUrlsProperties) obj;
      // stitched is boxed for Objects.equal and Objects.hashCode, so it compares by value like the
      // Optional fields.
      return Objects.equal(this.duration, that.duration) &&
          Objects.equal(this.adUrlsList, that.adUrlsList) &&
          Objects.equal(this.stitched, that.stitched) &&
          Objects.equal(this.streamingTechnology, that.streamingTechnology);
          }
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        this.duration,
        this.adUrlsList,
        this.stitched,
        this.streamingTechnology);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("duration", this.duration)
        .add("adUrlsList", this.adUrlsList)
        .add("stitched", this.stitched)
        .add("streamingTechnology", this.streamingTechnology)
        .toString();
  }

  public static class Parser extends JacksonJsonParserBase<AdUrlsProperties> {

    private final ListParser<UrlProperties> mAdUrlsListParser;

    private final SimpleParsers.LongParser mLongParser;

    private final SimpleParsers.StringParser mStringParser;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      // Built once per Parser and reused for every adUrlsList value; each element is parsed by a
      // UrlProperties.Parser sharing this ObjectMapper.
      mAdUrlsListParser = ListParser.newParser(new UrlProperties.Parser(objectMapper));

      mLongParser = SimpleParsers.LongParser.INSTANCE;

      mStringParser = SimpleParsers.StringParser.INSTANCE;

    }

    @Override
    @Nonnull
    public AdUrlsProperties parse(@Nonnull final JsonNode jsonNode) throws
        IOException, JsonContractException {
      final ServiceTypesProxy apiProxy = ServiceTypesProxy.getInstance();
      // The tree entry point tags its trace ParseTree while the streaming one uses Parse, so the
      // two paths can be told apart. endTrace runs in finally even on failure.
      final Object traceToken = apiProxy.beginTrace("AdUrlsProperties:ParseTree");

      try {
        return parseInternal(jsonNode);
      } finally {
        apiProxy.endTrace(traceToken);
      }
    }

    @Override
    @Nonnull
    public AdUrlsProperties parse(@Nonnull final JsonParser jp) throws IOException,
        JsonParseException, JsonContractException {
      final ServiceTypesProxy apiProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = apiProxy.beginTrace("AdUrlsProperties:Parse");

      try {
        return parseInternal(jp);
      } finally {
        apiProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private AdUrlsProperties parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
        JsonContractException {
      JsonParsingUtils.throwIfNotObject(jsonNode, "AdUrlsProperties");

      final Builder resultBuilder = new Builder();

      String fieldNameText;
      JsonNode fieldValueJsonNode;
      // Each name in the object is visited once. Unrecognized names fall to the default case and
      // are ignored, and matching is case-sensitive, so "Duration" is not read as duration.
      for (final Iterator<String> nameIterator = jsonNode.fieldNames(); nameIterator.hasNext();) {
        fieldNameText = nameIterator.next();
        fieldValueJsonNode = jsonNode.get(fieldNameText);
        try {
          switch(fieldNameText) {

          case "duration": {
            final Long durationLong = fieldValueJsonNode.isNull() ?
                null : mLongParser.parse(fieldValueJsonNode);
                resultBuilder.duration = durationLong;
                break;
          }
          case "adUrlsList": {
            // A JSON null for adUrlsList is stored as null, leaving the Optional absent, instead
            // of reaching the list parser.
            final ImmutableList<UrlProperties> adUrlsListImmutableList = fieldValueJsonNode.isNull() ?
                null : mAdUrlsListParser.parse(fieldValueJsonNode);
                resultBuilder.adUrlsList = adUrlsListImmutableList;
                break;
          }
          case "stitched": {
            if (fieldValueJsonNode.isNull()) {
              // A null cannot be stored in the primitive, so it is turned into a
              // JsonContractException. The catch below logs it, and in this tree path stitched
              // stays false.
              throw new JsonContractException("primitive field stitched can't be null");
            } else {
              resultBuilder.stitched = SimpleParsers.parsePrimitiveBoolean(fieldValueJsonNode);
            }
            break;
          }
          case "streamingTechnology": {
            final String streamingTechnologyText = fieldValueJsonNode.isNull() ?
                null : mStringParser.parse(fieldValueJsonNode);
                resultBuilder.streamingTechnology = streamingTechnologyText;
                break;
          }
          default: {
            break;
          }
          }
        } catch (final JsonContractException e) {
          // Reporting here rather than rethrowing lets the remaining fields still fill the
          // Builder: for {"stitched":null,"duration":5} the result has duration 5 and stitched
          // false.
          ServiceTypesProxy.getInstance().exception(e, fieldNameText + " failed to " +
              "parse when parsing AdUrlsProperties so we may drop this from the response " +
              "(if field was required). Will try to continue parsing.");
        }
      }

      return resultBuilder.build();
    }

    @Nonnull
    private AdUrlsProperties parseInternal(@Nonnull final JsonParser jp) throws IOException,
        JsonParseException, JsonContractException {
      final Builder resultBuilder = new Builder();

      String fieldName;
      JsonToken token;

      // The streaming path requires the parser to be on START_OBJECT already, then reads tokens
      // for as long as JsonValidator.isInsideObject accepts them.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      while (JsonValidator.isInsideObject(token = jp.nextToken())) {
        // Only FIELD_NAME tokens start a field. Each value is consumed inside the switch, either
        // by a parser or by skipChildren, before the next iteration.
        if (token == JsonToken.FIELD_NAME) {
          fieldName = jp.getCurrentName();
          jp.nextToken();

          final JsonToken fieldToken = jp.getCurrentToken();
          try {
            switch(fieldName) {

            case "duration": {
              final Long durationLong = (fieldToken == JsonToken.VALUE_NULL) ?
                  null : mLongParser.parse(jp);
                  resultBuilder.duration = durationLong;
                  break;
            }
            case "adUrlsList": {
              final ImmutableList<UrlProperties> adUrlsListImmutableList = (fieldToken == JsonToken.VALUE_NULL) ?
                  null : mAdUrlsListParser.parse(jp);
                  resultBuilder.adUrlsList = adUrlsListImmutableList;
                  break;
            }
            case "stitched": {
              if (fieldToken == JsonToken.VALUE_NULL) {
                // A null stitched is a contract failure here as in the tree path, caught below. It
                // leaves stitched at its previous Builder value, which is true only if an earlier
                // stitched key in this object set it.
                throw new JsonContractException("primitive field stitched can't be null");
              } else {
                resultBuilder.stitched = SimpleParsers.parsePrimitiveBoolean(jp);
              }
              break;
            }
            case "streamingTechnology": {
              final String streamingTechnologyText = (fieldToken == JsonToken.VALUE_NULL) ?
                  null : mStringParser.parse(jp);
                  resultBuilder.streamingTechnology = streamingTechnologyText;
                  break;
            }
            default: {
              // An unknown field holding a nested object or array is skipped to its end, so its
              // inner field names are not mistaken for this object's fields.
              jp.skipChildren();
              break;
            }
            }
          } catch (final JsonContractException e) {
            jp.skipChildren();
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to " +
                "parse when parsing AdUrlsProperties so we may drop this from the response " +
                "(if field was required). Will try to continue parsing.");
          }
        }
      }

      return resultBuilder.build();
        }
  }

  /**
   * The Builder starts with stitched false and the other fields null, which is what build() sees
   * for any field the JSON did not set.
   */
  public static class Builder {
    public Long duration;
    public ImmutableList<UrlProperties> adUrlsList;
    public boolean stitched;
    public String streamingTechnology;
    public AdUrlsProperties build() {
      return new AdUrlsProperties(this);
    }
  }
}
