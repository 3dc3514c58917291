/*
 * Holds the optional trickplay and DAI settings of a playable live manifest type, read from one
 * JSON object. The nested Parser reads either a JsonNode tree or a streaming JsonParser, fills a
 * mutable Builder field by field and then calls build. build wraps each builder value in an
 * Optional, so a missing key and an explicit JSON null both end up absent. Both parse paths run
 * inside a trace that is closed in a finally block. A contract failure in one field is reported
 * and skipped, so the other field still parses, and unknown keys are ignored.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

// Trickplay and DAI settings for features supported
public class PlayableLiveManifestTypeFeatures {

    /**
     * Absent when the key was missing, was JSON null, or failed its contract check during parsing.
     */
    public final Optional<TrickplaySettings> trickplaySettings;
    public final Optional<DaiSettings> daiSettings;
    
    /**
     * Builder fields are read once here, so reassigning them after build does not change this
     * instance.
     */
    private PlayableLiveManifestTypeFeatures(final Builder builder) {
        this.trickplaySettings = Optional.fromNullable(builder.trickplaySettings);
        this.daiSettings = Optional.fromNullable(builder.daiSettings);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PlayableLiveManifestTypeFeatures)) {
            return false;
        }

        final PlayableLiveManifestTypeFeatures that = (PlayableLiveManifestTypeFeatures)obj;
        // Optional equality makes two absent fields equal; present values are compared with their
        // own equals.
        return Objects.equal(this.trickplaySettings, that.trickplaySettings) &&
                Objects.equal(this.daiSettings, that.daiSettings);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(trickplaySettings, daiSettings);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("trickplaySettings", trickplaySettings)
                .add("daiSettings", daiSettings)
            .toString();
    }
    
    public static class Parser extends JacksonJsonParserBase<PlayableLiveManifestTypeFeatures> {
        
        /**
         * Both sub-parsers are created once per Parser from the same ObjectMapper and reused for
         * every parse call.
         */
        private final DaiSettings.Parser mDaiSettingsParser;
        private final TrickplaySettings.Parser mTrickplaySettingsParser;

        /** Constructor */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
          super(objectMapper);
          mDaiSettingsParser = new DaiSettings.Parser(objectMapper);
          mTrickplaySettingsParser = new TrickplaySettings.Parser(objectMapper);
        }

        /**
         * Parses a JsonNode into the corresponding {@link PlayableLiveManifestTypeFeatures} instance.
         * @param nodeTree JsonNode to be parsed.
         * @return The corresponding instance of the nodeTree.
         * @throws IOException Exception thrown if the fields in nodeTree are invalid.
         * @throws JsonContractException Exception thrown if the json object is not a valid format.
         */
        @Nonnull
        @Override
        public PlayableLiveManifestTypeFeatures parse(@Nonnull final JsonNode nodeTree) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when parseInternal throws
            // IOException or JsonContractException.
            final Object traceToken = stp.beginTrace("PlayableLiveManifestTypeFeatures:ParseTree");
            try {
                return parseInternal(nodeTree);
            } finally {
                stp.endTrace(traceToken);
            }
        }

        /**
         * Parses JsonParser into the corresponding {@link PlayableLiveManifestTypeFeatures} instance.
         * @param parser JsonParser to be parsed.
         * @return the corresponding {@link PlayableLiveManifestTypeFeatures} instance of the parser.
         * @throws IOException Exception thrown if the fields in nodeTree are invalid.
         * @throws JsonParseException Exception thrown if an error occurs while parsing the JsonParser.
         * @throws JsonContractException JsonContractException Exception thrown if the json object is not a valid format.
         */
        @Nonnull
        @Override
        public PlayableLiveManifestTypeFeatures parse(@Nonnull final JsonParser parser) throws IOException,
               JsonParseException, JsonContractException {
          final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
          final Object traceToken = stp.beginTrace("PlayableLiveManifestTypeFeatures:Parse");
          try {
            return parseInternal(parser);
          } finally {
            stp.endTrace(traceToken);
          }
        }

        @Nonnull
        private PlayableLiveManifestTypeFeatures parseInternal(@Nonnull final JsonNode nodeTree) throws IOException, JsonContractException {
          // A non-object node is rejected before any field is read, so arrays and scalars never
          // reach the builder.
          JsonParsingUtils.throwIfNotObject(nodeTree, "PlayableLiveManifestTypeFeatures");
          final Builder builder = new Builder();
          for (final Iterator<String> it = nodeTree.fieldNames(); it.hasNext(); ) {
            final String fieldName = it.next();
            final JsonNode fieldNode = nodeTree.get(fieldName);
            try {
              switch (fieldName) {
                case "trickplaySettings":
                    // An explicit JSON null leaves the builder field null, and build turns it into
                    // Optional.absent, the same result as a missing key.
                    builder.trickplaySettings = fieldNode.isNull() ? null : mTrickplaySettingsParser.parse(fieldNode);
                    break;
                  case "daiSettings":
                    builder.daiSettings = fieldNode.isNull() ? null : mDaiSettingsParser.parse(fieldNode);
                    break;
                // Unknown keys need no skipping here because the tree is already fully read,
                // unlike the streaming path.
                default:
                  break;
              }
            } catch (JsonContractException jce) {
              ServiceTypesProxy.getInstance().exception(jce, fieldName +
                  " failed to parse when parsing PlayableLiveManifestTypeFeatures so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
          }
          return builder.build();
        }

        @Nonnull
        private PlayableLiveManifestTypeFeatures parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
          final Builder builder = new Builder();
          // The parser must already be positioned on START_OBJECT, so the caller has to advance to
          // it before calling.
          JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
          while (true) {
            final JsonToken token = parser.nextToken();
            // The loop ends as soon as the validator reports that the token is no longer inside
            // this object.
            if (!JsonValidator.isInsideObject(token)) {
              break;
            }
            switch (token) {
              case FIELD_NAME:
                final String fieldName = parser.getCurrentName();
                // This step moves from the field name to its value, so tok and the sub-parsers see
                // the value token and not the name.
                parser.nextToken(); //move to values
                final JsonToken tok = parser.getCurrentToken();
                  try {
                    switch (fieldName) {
                        case "trickplaySettings":
                          builder.trickplaySettings = tok == JsonToken.VALUE_NULL ? null : mTrickplaySettingsParser.parse(parser);
                          break;
                        case "daiSettings":
                          // If a key repeats, the later occurrence overwrites the earlier one, and
                          // that includes a later null.
                          builder.daiSettings = tok == JsonToken.VALUE_NULL ? null : mDaiSettingsParser.parse(parser);
                          break;
                      default:
                        // skipChildren jumps past a nested object or array and does nothing for a
                        // scalar. With {"extra": [1,2], "daiSettings": {...}}, the loop therefore
                        // resumes at the daiSettings name.
                        parser.skipChildren();
                        break;
                    }
                  } catch (JsonContractException jce) {
                      ServiceTypesProxy.getInstance().exception(jce, fieldName +
                              " failed to parse when parsing PlayableLiveManifestTypeFeatures so we may drop this from the response (if field was required). Will try to continue parsing.");
                  }
                break;
              // Tokens other than field names are passed over without effect.
              default: break;
            }
          }
          return builder.build();
        }
      }

    /**
     * Mutable holder with public fields that the parser fills. Every field starts null, which
     * build maps to absent.
     */
    public static class Builder {

        public TrickplaySettings trickplaySettings;
        public DaiSettings daiSettings;

        /** Constructor. */
        public Builder() { }

        /** @return a new instance of {@link PlayableLiveManifestTypeFeatures} with fields set as the builder. */
        public PlayableLiveManifestTypeFeatures build() {
          return new PlayableLiveManifestTypeFeatures(this);
        }
      }
}
