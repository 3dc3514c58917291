/*
 * Models a link to a title's detail: a required titleId string plus an optional url, assembled in
 * a mutable Builder and produced from JSON by the nested Parser. The Parser reads either a
 * JsonNode tree or a streaming JsonParser, and opens a ServiceTypesProxy trace around each call.
 * It copies the two known keys into the Builder, logs per-field JsonContractExceptions and
 * continues, then checks titleId and calls build(). The constructor throws NullPointerException if
 * titleId is still null at that point.
 */
package com.amazon.avod.xray;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Client-side strongly typed model of service representation
 */
public class DetailLink {
    /**
     * Required, because the constructor rejects null, so every DetailLink carries a titleId.
     */
    public final String titleId;
    /**
     * Absent when the key is missing or its value is JSON null.
     */
    public final Optional<String> url;

    private DetailLink(final Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message, so neither the
        // Parser nor any other caller can build without a titleId.
        this.titleId = Preconditions.checkNotNull(builder.titleId, "Unexpected null field: titleId");
        this.url = Optional.fromNullable(builder.url);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DetailLink)) {
            return false;
        }

        final DetailLink other = (DetailLink)o;
        // Both fields take part, matching the pair hashed in hashCode, so equal links hash alike.
        return Objects.equal(this.titleId, other.titleId)
                && Objects.equal(this.url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(titleId, url);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("titleId", titleId)
                .add("url", url)
                .toString();
    }

    /**
     * Builder class for constructing instances of {@link DetailLink}.
     */
    public static class Builder {
        /**
         * The Parser writes these fields directly; for a repeated key the last value parsed wins.
         * Both start as null.
         */
        public String titleId;
        public String url;


        /**
         * Forwards to the constructor, where the titleId requirement is enforced.
         */
        public DetailLink build() {
            return new DetailLink(this);
        }
    }

    /**
     * JSON Parser for {@link DetailLink}.
     */
    public static class Parser extends JacksonJsonParserBase<DetailLink> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Standard Constructor
         * @param objectMapper Object Mapper to use
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public DetailLink parse(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace goes back to endTrace in finally, so the trace closes even
            // if parsing throws. The streaming overload below does the same.
            final Object opaque = proxy.beginTrace("DetailLink:ParseTree");

            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(opaque);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public DetailLink parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object opaque = proxy.beginTrace("DetailLink:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(opaque);
            }
        }

        @Nonnull
        private DetailLink parseInternal(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            // Rejects non-object input before any Builder exists.
            JsonParsingUtils.throwIfNotObject(root, "DetailLink");

            final Builder builder = new Builder();
            final Iterator<String> fieldIterator = root.fieldNames();

            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = root.get(fieldName);
                try {
                    // Switches on the name's hash, then confirms with equals, so a colliding name
                    // assigns nothing. Keys other than titleId and url are ignored.
                    switch (fieldName.hashCode()) {
                        case -1307249261:
                            if (fieldName.equals("titleId")) {
                                // A JSON null stores null here, which leads to the constructor's
                                // NullPointerException later. Example: {"titleId": "t1"} builds
                                // with titleId "t1" and url absent.
                                builder.titleId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case 116079:
                            if (fieldName.equals("url")) {
                                builder.url = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Contract errors are reported per field and iteration continues; IOException
                    // still propagates.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "DetailLink" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after all keys have been read, so it sees the final titleId.
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");

            return builder.build();
        }

        @Nonnull
        private DetailLink parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);


            // Advances one token per pass and acts only on field names, stopping once
            // JsonValidator.isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps onto the value, so nextToken is the value token used in the null
                    // checks.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "titleId":
                                builder.titleId =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "url":
                                builder.url =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // skipChildren passes over a nested object or array under an
                                // unknown key, so the next pass lands on a field name.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Skips what is left of the failed value before logging, so parsing
                        // resumes at the next field.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "DetailLink" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same final check as the tree path, keeping both entry points consistent.
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");

            return builder.build();
        }
    }
}
