/*
 * Describes one audio track through six optional text fields: language code, track group id,
 * index, track id, display name and subtype, and reads it from JSON. Builder collects nullable
 * strings, and build wraps them in Optionals so the immutable result has no null fields. Parser
 * reads either a JsonNode tree or a streaming JsonParser. Both routes run inside a
 * ServiceTypesProxy trace and send every matched key through the same string parser into the
 * builder. A field whose value breaks the JSON contract is logged and left absent, and the
 * remaining fields are still read.
 */
package com.amazon.atvplaybackresource;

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
import javax.annotation.Nullable;

public class AudioTrackMetadata {
  @Nonnull public final Optional<String> languageCode;

  @Nonnull public final Optional<String> trackGroupId;

  /**
   * Held as a String like the other fields rather than as a number; any numeric meaning is left to
   * the caller.
   */
  @Nonnull public final Optional<String> index;

  @Nonnull public final Optional<String> audioTrackId;

  @Nonnull public final Optional<String> displayName;

  @Nonnull public final Optional<String> audioSubtype;

  /**
   * use {@link Builder} for instance creation.
   */
  private AudioTrackMetadata(@Nonnull final Builder builder) {
    // Optional.fromNullable maps each null builder field to absent, so a key that was missing and
    // one that held JSON null cannot be told apart afterwards.
    this.languageCode = Optional.fromNullable(builder.languageCode);
    this.trackGroupId = Optional.fromNullable(builder.trackGroupId);
    this.index = Optional.fromNullable(builder.index);
    this.audioTrackId = Optional.fromNullable(builder.audioTrackId);
    this.displayName = Optional.fromNullable(builder.displayName);
    this.audioSubtype = Optional.fromNullable(builder.audioSubtype);
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) {
      return true;
    }

    if (!(other instanceof AudioTrackMetadata)) {
      return false;
    }

    final AudioTrackMetadata o = (AudioTrackMetadata) other;
    // Each of the six Optionals is compared by content, so equality follows the string values, not
    // object identity.
    return Objects.equal(languageCode, o.languageCode)
        && Objects.equal(trackGroupId, o.trackGroupId)
        && Objects.equal(index, o.index)
        && Objects.equal(audioTrackId, o.audioTrackId)
        && Objects.equal(displayName, o.displayName)
        && Objects.equal(audioSubtype, o.audioSubtype);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        languageCode, trackGroupId, index, audioTrackId, displayName, audioSubtype);
  }

  /**
   * returns a string representation of this object.
   */
  @Nonnull
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("languageCode", languageCode)
        .add("trackGroupId", trackGroupId)
        .add("index", index)
        .add("audioTrackId", audioTrackId)
        .add("displayName", displayName)
        .add("audioSubtype", audioSubtype)
        .toString();
  }

  /** Builder for {@link AudioTrackMetadata}. */
  public static class Builder {
    /**
     * Public mutable fields with no validation; build snapshots whatever is set when it is called,
     * and unset fields become absent.
     */
    @Nullable public String languageCode;

    @Nullable public String trackGroupId;

    @Nullable public String index;

    @Nullable public String audioTrackId;

    @Nullable public String displayName;

    @Nullable public String audioSubtype;

    /**
     * @return a new {@link AudioTrackMetadata} object built off the fields in this builder.
     */
    @Nonnull
    public AudioTrackMetadata build() {
      return new AudioTrackMetadata(this);
    }
  }

  /**
   * A JSON parser for {@link AudioTrackMetadata} instances.
   */
  public static class Parser
      extends com.amazon.avod.util.json.JacksonJsonParserBase<AudioTrackMetadata> {
    /**
     * One shared string parser serves all six fields, since every field in this type is text.
     */
    private final SimpleParsers.StringParser mstringTargetParser;

    /**
     * Constructs a new {@link Parser}.
     *
     * @param objectMapper the mapper used for parsing.
     */
    public Parser(@Nonnull ObjectMapper objectMapper) {
      super(objectMapper);

      mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    @Nonnull
    public AudioTrackMetadata parse(@Nonnull JsonNode jsonValue)
        throws IOException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      final Object slotToken = serviceTypesProxy.beginTrace("AudioTrackMetadata:ParseTree");

      // Whatever parseInternal does, including throwing, the finally block ends the trace begun
      // just above.
      try {
        return parseInternal(jsonValue);
      } finally {
        serviceTypesProxy.endTrace(slotToken);
      }
    }

    @Override
    @Nonnull
    public AudioTrackMetadata parse(@Nonnull JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      final Object slotToken = serviceTypesProxy.beginTrace("AudioTrackMetadata:Parse");

      try {
        return parseInternal(parser);
      } finally {
        serviceTypesProxy.endTrace(slotToken);
      }
    }

    @SuppressWarnings("unused")
    @Nonnull
    private AudioTrackMetadata parseInternal(@Nonnull JsonNode jsonValue)
        throws IOException, JsonContractException {
      // Anything other than a JSON object is rejected by a throw before the builder exists.
      JsonParsingUtils.throwIfNotObject(jsonValue, "AudioTrackMetadata");

      final Builder builder = new Builder();

      // Keys outside the six known names fall through the switch untouched, since the tree needs
      // no skipping.
      final Iterator<String> fieldIterator = jsonValue.fieldNames();
      while (fieldIterator.hasNext()) {
        final String fieldName = fieldIterator.next();
        final JsonNode value = jsonValue.get(fieldName);
        try {
          switch (fieldName) {
            case "languageCode":
              // A JSON null is mapped to null directly so the string parser is only given non-null
              // nodes.
              builder.languageCode = (value.isNull()) ? null : mstringTargetParser.parse(value);
              break;
            case "trackGroupId":
              builder.trackGroupId = (value.isNull()) ? null : mstringTargetParser.parse(value);
              break;
            case "index":
              builder.index = (value.isNull()) ? null : mstringTargetParser.parse(value);
              break;
            case "audioTrackId":
              builder.audioTrackId = (value.isNull()) ? null : mstringTargetParser.parse(value);
              break;
            case "displayName":
              builder.displayName = (value.isNull()) ? null : mstringTargetParser.parse(value);
              break;
            case "audioSubtype":
              builder.audioSubtype = (value.isNull()) ? null : mstringTargetParser.parse(value);
              break;
          }

        } catch (final JsonContractException ex) {
          // Contract failures are reported with the field name and swallowed, leaving that builder
          // field unchanged; other exceptions still escape and abort the whole parse.
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(
              ex,
              fieldName
                  + " failed to parse "
                  + "when parsing AudioTrackMetadata so we may drop this from the "
                  + "response (if field was required). Will try to continue parsing.");
        }
      }

      // No field is required by this code, so an object like {} yields a metadata object with all
      // six fields absent.
      return builder.build();
    }

    @SuppressWarnings("unused")
    @Nonnull
    private AudioTrackMetadata parseInternal(@Nonnull JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      final Builder builder = new Builder();

      // The parser must be positioned at the START_OBJECT of this object.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

      // Moves from START_OBJECT to the first FIELD_NAME, or to END_OBJECT when the object has no
      // fields.
      JsonToken token = parser.nextToken();

      // Iterates while JsonValidator.isInsideObject accepts the token; tokens other than
      // FIELD_NAME are passed over one at a time.
      while (JsonValidator.isInsideObject(token)) {
        if (token != JsonToken.FIELD_NAME) {
          token = parser.nextToken();
          continue;
        }

        final String fieldName = parser.getCurrentName();

        // Move to field value
        token = parser.nextToken();
        // Equal to the token from the preceding nextToken; it marks the start of the field's value
        // and decides between null and a string parse.
        final JsonToken fieldToken = parser.getCurrentToken();

        try {
          switch (fieldName) {
            case "languageCode":
              builder.languageCode =
                  (fieldToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
              break;
            case "trackGroupId":
              builder.trackGroupId =
                  (fieldToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
              break;
            case "index":
              builder.index =
                  (fieldToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
              break;
            case "audioTrackId":
              builder.audioTrackId =
                  (fieldToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
              break;
            case "displayName":
              builder.displayName =
                  (fieldToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
              break;
            case "audioSubtype":
              builder.audioSubtype =
                  (fieldToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
              break;
            default:
              /*
               * This field is of no interest to us so consume all its
               * tokens and bring the parser back to a position where
               * we can look for our next field.
               */
              parser.skipChildren();
          }
        } catch (final JsonContractException ex) {
          // If the failing value was an object or array, skipChildren jumps to its closing token
          // so the loop can resume at the next field; for a scalar it does nothing.
          parser.skipChildren();
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(
              ex,
              fieldName
                  + " failed to parse "
                  + "when parsing AudioTrackMetadata so we may drop this from the "
                  + "response (if field was required). Will try to continue parsing.");
        }

        // Advances past the current value's last token, which relies on each branch having left
        // the parser on that token rather than beyond it.
        token = parser.nextToken();
      }

      // If a key repeats, the last value that parsed successfully is the one kept.
      return builder.build();
    }
  }
}
