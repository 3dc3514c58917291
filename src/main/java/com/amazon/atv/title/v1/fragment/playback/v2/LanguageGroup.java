/*
 * Models a group of languages holding one optional list of subtitle Language entries, parsed from
 * a JSON object. Parser builds a ListParser over a Language.Parser sharing the same ObjectMapper,
 * so each list element goes through Language's own field rules. Both public parse entry points
 * trace a private parseInternal that reads only the subtitle key into a Builder, treats a JSON
 * null as absent, and logs rather than throws on a contract failure. Builder.build hands the
 * builder to the constructor, which wraps the list in Optional.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
 * Type representing group of languages.
 */
public class LanguageGroup  {
    /**
     * - Java name: subtitle.
     */
    public final Optional<ImmutableList<Language>> subtitle;

    private LanguageGroup(@Nonnull final Builder builder) {
        // A null list, whether the key was missing, null or failed to parse, becomes
        // Optional.absent.
        subtitle = Optional.fromNullable(builder.subtitle);
    }

    @Override
    public boolean equals(final Object other){
        if (other == this) {
          return true;
        }
        if (!(other instanceof LanguageGroup)) {
          return false;
        }
        final LanguageGroup that = (LanguageGroup) other;
        // Two groups are equal when both lack subtitles or both hold equal lists.
        return Objects.equal(subtitle, that.subtitle);
    }

    @Override
    public int hashCode(){
        return Objects.hashCode(subtitle);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("subtitle", subtitle)
                          .toString();
    }

    /**
     * Parser for this type.
     */
    public static class Parser extends JacksonJsonParserBase<LanguageGroup> {
        /**
         * Created once per Parser so the element parser and its ObjectMapper are reused for every
         * call.
         */
        private final ListParser<Language> mLanguageListParser;

        /**
         * Construct new parser using the given {@link ObjectMapper} instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
          super(objectMapper);
          mLanguageListParser = ListParser.newParser(new Language.Parser(objectMapper));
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
        public LanguageGroup parse(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
          final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
          final Object traceId = serviceTypes.beginTrace("LanguageGroup:ParseTree");
          try {
            return parseInternal(rootNode);
          } finally {
            // The finally block closes the trace on success and on any thrown exception.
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
        public LanguageGroup parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
          final Object traceId = serviceTypes.beginTrace("LanguageGroup:Parse");
          try {
            return parseInternal(jp);
          } finally {
            serviceTypes.endTrace(traceId);
          }
        }

        @Nonnull
        private LanguageGroup parseInternal(@Nonnull final JsonNode rootNode)
            throws IOException, JsonContractException {
          // Non-object roots are rejected before any field is read.
          JsonParsingUtils.throwIfNotObject(rootNode, "LanguageGroup");
          final Builder builder = new Builder();
          for (final Iterator<String> it = rootNode.fieldNames(); it.hasNext();) {
          final String key = it.next();
          final JsonNode nextValue = rootNode.get(key);
          try {
            switch(key) {
              case "subtitle": {
                // Example: {"subtitle":null,"audio":[]} sets subtitle to null here and ignores
                // audio, giving a group with absent subtitles.
                builder.subtitle =
                    nextValue.isNull() ? null : 
                    mLanguageListParser.parse(nextValue);
                break;
              }
            }
          } catch (JsonContractException e) {
            // A failure here leaves subtitle null, so the group is still returned with subtitles
            // absent.
            ServiceTypesProxy.getInstance().exception(e, key
              + " failed to parse when parsing LanguageGroup so we may drop this from the response"
              + " (if field was required). Will try to continue parsing.");
          }
          }

          // No required field is checked; an empty object yields a group with absent subtitles.
          return builder.build();
        }  

        @Nonnull
        private LanguageGroup parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
          final Builder builder = new Builder();
          // The caller must leave the stream on START_OBJECT.
          JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

          for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
          if (token != JsonToken.FIELD_NAME) {
            continue;
          }

          final String key = jp.getCurrentName();
          // Advances to the value so the list parser starts on the array token.
          jp.nextToken();
          final JsonToken valueToken = jp.getCurrentToken();
          try {
            switch(key) {
              case "subtitle": {
                builder.subtitle =
                    valueToken == JsonToken.VALUE_NULL ? null : 
                    mLanguageListParser.parse(jp);
                break;
              }
              default: {
                // Consumes the whole value of any other key, including nested structures, so the
                // loop stays aligned on this object's field names.
                jp.skipChildren();
                break;
              }
            }
          } catch (JsonContractException e) {
            // The loop then continues from the parser's current position with the next token.
            ServiceTypesProxy.getInstance().exception(e, key
              + " failed to parse when parsing LanguageGroup so we may drop this from the response"
              + " (if field was required). Will try to continue parsing.");
          }
          }

          return builder.build();
        }
    }

    /**
     * Builder class for {@link LanguageGroup}.
     */
    public static class Builder {
        /**
         * Public and mutable; set directly by the parser and read on each build call.
         */
        public ImmutableList<Language> subtitle;

        /**
         * Build instance of {@link LanguageGroup} from builder.
         */
        public LanguageGroup build() {
            // Each call creates a new group from the builder's current list.
            return new LanguageGroup(this);
        }
    }
}
