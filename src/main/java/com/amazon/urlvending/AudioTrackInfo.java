/*
 * Reads a JSON object into an AudioTrackInfo whose only value is an optional string trackGroupId.
 * Parser has a tree entry point and a streaming entry point, both traced through
 * ServiceTypesProxy. Each fills a Builder and calls build(), which wraps the string in an
 * Optional. Other fields are ignored, and a trackGroupId that fails to parse is reported and left
 * absent instead of aborting the parse.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/** Audio Track Information */
public class AudioTrackInfo {

  /**
   * Absent for a missing field, an explicit null, or a value the string parser rejects;
   * {"trackGroupId":"g1"} gives Optional.of("g1").
   */
  public final Optional<String> trackGroupId;
  private AudioTrackInfo (Builder builder) {
    this.trackGroupId = Optional.fromNullable(builder.trackGroupId);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof AudioTrackInfo)) {
      return false;
    } else {
      final AudioTrackInfo that = (AudioTrackInfo) obj;
      // trackGroupId is the only state, so two instances are equal exactly when their Optionals
      // match, and hashCode uses the same single value.
      return Objects.equal(this.trackGroupId, that.trackGroupId);
    }
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        this.trackGroupId);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("trackGroupId", this.trackGroupId)
        .toString();
  }

  public static class Parser extends JacksonJsonParserBase<AudioTrackInfo> {

    private final SimpleParsers.StringParser mStringParser;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      // The shared SimpleParsers.StringParser.INSTANCE is reused rather than a parser being
      // created for each Parser.
      mStringParser = SimpleParsers.StringParser.INSTANCE;

    }

    @Override
    @Nonnull
    public AudioTrackInfo parse(@Nonnull final JsonNode jsonNode) throws
        IOException, JsonContractException {
      final ServiceTypesProxy apiProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = apiProxy.beginTrace("AudioTrackInfo:ParseTree");

      try {
        return parseInternal(jsonNode);
      } finally {
        apiProxy.endTrace(traceToken);
      }
    }

    @Override
    @Nonnull
    public AudioTrackInfo parse(@Nonnull final JsonParser jp) throws IOException,
        JsonParseException, JsonContractException {
      final ServiceTypesProxy apiProxy = ServiceTypesProxy.getInstance();
      // endTrace in finally pairs each beginTrace even when parseInternal throws an IOException or
      // a contract failure that escapes the per-field catch.
      final Object traceToken = apiProxy.beginTrace("AudioTrackInfo:Parse");

      try {
        return parseInternal(jp);
      } finally {
        apiProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private AudioTrackInfo parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
        JsonContractException {
      // A non-object node has to be caught here, because fieldNames() on an array or scalar node
      // returns no names. Without this check the loop would silently produce an empty result.
      JsonParsingUtils.throwIfNotObject(jsonNode, "AudioTrackInfo");

      final Builder resultBuilder = new Builder();

      String fieldNameText;
      JsonNode fieldValueJsonNode;
      for (final Iterator<String> nameIterator = jsonNode.fieldNames(); nameIterator.hasNext();) {
        fieldNameText = nameIterator.next();
        fieldValueJsonNode = jsonNode.get(fieldNameText);
        try {
          switch(fieldNameText) {

          case "trackGroupId": {
            // Null is checked before calling the string parser, so an explicit null is never
            // reported as a contract failure.
            final String trackGroupIdText = fieldValueJsonNode.isNull() ?
                null : mStringParser.parse(fieldValueJsonNode);
                resultBuilder.trackGroupId = trackGroupIdText;
                break;
          }
          default: {
            break;
          }
          }
        } catch (final JsonContractException e) {
          // A failed trackGroupId is logged with its field name and the loop continues. The
          // Builder keeps null, so the result has an absent trackGroupId.
          ServiceTypesProxy.getInstance().exception(e, fieldNameText + " failed to " +
              "parse when parsing AudioTrackInfo so we may drop this from the response " +
              "(if field was required). Will try to continue parsing.");
        }
      }

      return resultBuilder.build();
    }

    @Nonnull
    private AudioTrackInfo parseInternal(@Nonnull final JsonParser jp) throws IOException,
        JsonParseException, JsonContractException {
      final Builder resultBuilder = new Builder();

      String fieldName;
      JsonToken token;

      // Must be entered on START_OBJECT; a parser that has not yet advanced onto the object, or
      // that sits on a field name, fails this check.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      while (JsonValidator.isInsideObject(token = jp.nextToken())) {
        if (token == JsonToken.FIELD_NAME) {
          fieldName = jp.getCurrentName();
          jp.nextToken();

          final JsonToken fieldToken = jp.getCurrentToken();
          try {
            switch(fieldName) {

            case "trackGroupId": {
              // On the streaming path a repeated trackGroupId overwrites the earlier value, so
              // {"trackGroupId":"a","trackGroupId":"b"} yields "b".
              final String trackGroupIdText = (fieldToken == JsonToken.VALUE_NULL) ?
                  null : mStringParser.parse(jp);
                  resultBuilder.trackGroupId = trackGroupIdText;
                  break;
            }
            default: {
              // skipChildren consumes a nested object or array under an unknown name, so its inner
              // names never reach this switch; scalar values need no skipping.
              jp.skipChildren();
              break;
            }
            }
          } catch (final JsonContractException e) {
            jp.skipChildren();
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to " +
                "parse when parsing AudioTrackInfo so we may drop this from the response " +
                "(if field was required). Will try to continue parsing.");
          }
        }
      }

      return resultBuilder.build();
        }
  }

  /**
   * Callers may also set trackGroupId directly and call build(), without parsing any JSON.
   */
  public static class Builder {
    public String trackGroupId;
    public AudioTrackInfo build() {
      return new AudioTrackInfo(this);
    }
  }
}
