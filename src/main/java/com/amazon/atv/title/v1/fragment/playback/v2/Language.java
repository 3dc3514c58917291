/*
 * Models one available language with three optional string fields, displayName, language and id,
 * parsed from a JSON object. The nested Parser has a JsonNode entry and a streaming JsonParser
 * entry, each traced, and both delegate to a private parseInternal that copies recognised keys
 * into a Builder through one shared string parser. No field is required, so parsing never rejects
 * an object for missing keys, and a field that violates the contract is logged and left absent.
 * Builder.build passes the builder to the constructor, which wraps each value in Optional.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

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

/**
 * Type representing available language.
 */
public class Language  {
    /**
     * - Java name: displayName.
     */
    public final Optional<String> displayName;

    /**
     * - Java name: language.
     */
    public final Optional<String> language;

    /**
     * - Java name: id.
     */
    public final Optional<String> id;

    /**
     * Each null builder field becomes Optional.absent, so a Language parsed from an empty object
     * has all three fields absent.
     */
    private Language(@Nonnull final Builder builder) {
        displayName = Optional.fromNullable(builder.displayName);
        language = Optional.fromNullable(builder.language);
        id = Optional.fromNullable(builder.id);
    }

    @Override
    public boolean equals(final Object other){
        if (other == this) {
          return true;
        }
        if (!(other instanceof Language)) {
          return false;
        }
        final Language that = (Language) other;
        // All three Optionals must match; hashCode hashes the same fields so equal instances share
        // a hash.
        return Objects.equal(displayName, that.displayName)
                && Objects.equal(language, that.language)
                && Objects.equal(id, that.id);
    }

    @Override
    public int hashCode(){
        return Objects.hashCode(displayName, language, id);
    }

    @Override
    public String toString() {
        // Absent fields print as Optional.absent() rather than being omitted.
        return MoreObjects.toStringHelper(this)
                          .add("displayName", displayName)
                          .add("language", language)
                          .add("id", id)
                          .toString();
    }

    /**
     * Parser for this type.
     */
    public static class Parser extends JacksonJsonParserBase<Language> {
        /**
         * The same StringParser.INSTANCE serves all three fields.
         */
        private final SimpleParsers.StringParser mbasicStringParser;

        /**
         * Construct new parser using the given {@link ObjectMapper} instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
          super(objectMapper);
          mbasicStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parse representation of this type.
         *
         * @return Instance of this type parsed from the given node.
         * @throws JsonContractException notifies data contract violation of type specification for this mapping.
         *                               Might get thrown at parsing, constructing or assignment time.
         */
        @Nonnull
        @Override
        public Language parse(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
          final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
          final Object traceId = serviceTypes.beginTrace("Language:ParseTree");
          try {
            return parseInternal(rootNode);
          } finally {
            // Ending the trace in finally keeps trace calls paired when parseInternal throws.
            serviceTypes.endTrace(traceId);
          }
        }

        /**
         * Parse representation of this type from {@link JsonParser}.
         *
         * @return Instance of this type parsed from {@link JsonParser}.
         * @throws JsonContractException notifies data contract violation of type specification for this mapping.
         *                               Might get thrown at parsing, constructing or assignment time.
         */
        @Nonnull
        @Override
        public Language parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
          final Object traceId = serviceTypes.beginTrace("Language:Parse");
          try {
            return parseInternal(jp);
          } finally {
            serviceTypes.endTrace(traceId);
          }
        }

        @Nonnull
        private Language parseInternal(@Nonnull final JsonNode rootNode)
            throws IOException, JsonContractException {
          // An array or scalar root is refused before a Builder is created.
          JsonParsingUtils.throwIfNotObject(rootNode, "Language");
          final Builder builder = new Builder();
          // Keys other than the three known names fall through the switch untouched.
          for (final Iterator<String> it = rootNode.fieldNames(); it.hasNext();) {
          final String key = it.next();
          final JsonNode nextValue = rootNode.get(key);
          try {
            switch(key) {
              case "displayName": {
                // Worked case: {"displayName":null,"id":"x"} leaves displayName null here and sets
                // id from the string parser, so the result has displayName and language absent and
                // id present.
                builder.displayName =
                    nextValue.isNull() ? null : mbasicStringParser.parse(nextValue);
                break;
              }
              case "language": {
                builder.language =
                    nextValue.isNull() ? null : mbasicStringParser.parse(nextValue);
                break;
              }
              case "id": {
                builder.id =
                    nextValue.isNull() ? null : mbasicStringParser.parse(nextValue);
                break;
              }
            }
          } catch (JsonContractException e) {
            // The failing key's slot stays null, so that field comes out absent while the
            // remaining fields are still parsed.
            ServiceTypesProxy.getInstance().exception(e, key
              + " failed to parse when parsing Language so we may drop this from the response"
              + " (if field was required). Will try to continue parsing.");
          }
          }

          // Nothing is checked before building because all three fields are optional.
          return builder.build();
        }  

        @Nonnull
        private Language parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
          final Builder builder = new Builder();
          // Requires the stream to be positioned on the object's opening token.
          JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

          for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
          // Only field names start a step; the loop advances past any other token.
          if (token != JsonToken.FIELD_NAME) {
            continue;
          }

          final String key = jp.getCurrentName();
          // Steps onto the value so valueToken reflects it and the string parser reads from it.
          jp.nextToken();
          final JsonToken valueToken = jp.getCurrentToken();
          try {
            switch(key) {
              case "displayName": {
                builder.displayName =
                    valueToken == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(jp);
                break;
              }
              case "language": {
                builder.language =
                    valueToken == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(jp);
                break;
              }
              case "id": {
                builder.id =
                    valueToken == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(jp);
                break;
              }
              default: {
                // Skips a nested object or array under an unknown key so its inner tokens are not
                // mistaken for this object's fields.
                jp.skipChildren();
                break;
              }
            }
          } catch (JsonContractException e) {
            // After a contract failure is logged, the loop resumes with the next token.
            ServiceTypesProxy.getInstance().exception(e, key
              + " failed to parse when parsing Language so we may drop this from the response"
              + " (if field was required). Will try to continue parsing.");
          }
          }

          return builder.build();
        }
    }

    /**
     * Builder class for {@link Language}.
     */
    public static class Builder {
        /**
         * Mutable public fields; a repeated key in the stream overwrites the earlier value here.
         */
        public String displayName;
        public String id;
        public String language;

        /**
         * Build instance of {@link Language} from builder.
         */
        public Language build() {
            // Does not fail on missing data, since every field is optional.
            return new Language(this);
        }
    }
}
