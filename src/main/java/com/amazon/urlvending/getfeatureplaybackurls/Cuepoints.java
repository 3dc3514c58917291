/*
 * Holds a cue point manifest string and its extra metadata, both optional, as an immutable value,
 * and builds that value from JSON. Parser reads either a Jackson tree or a streaming JsonParser.
 * It matches the two known field names and fills a mutable Builder, whose build call is the only
 * way to create an instance. A missing field, a JSON null, or a field whose nested parse throws
 * JsonContractException leaves its builder field unset, which becomes Optional.absent. Unknown
 * fields are ignored, and each public parse runs inside a begin/end trace pair.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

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

/**
 * Encoded cue points manifest together with its additional metadata.
 */
public class Cuepoints {
    /**
     * Manifest with cuepoints
     */
    @Nonnull
    public final Optional<String> encodedManifest;
    /**
     * Additional metadata for the cue points.
     */
    @Nonnull
    public final Optional<AdditionalCuepointsMetadata> additionalMetadata;

    /**
     * Private so that Builder.build is the only way in. fromNullable maps each null builder field
     * to absent, so the public Optional fields themselves are never null.
     */
    private Cuepoints(@Nonnull final Builder builder) {
        encodedManifest = Optional.fromNullable(builder.encodedManifest);
        additionalMetadata = Optional.fromNullable(builder.additionalMetadata);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Cuepoints)){
            return false;
        }
        final Cuepoints that = (Cuepoints) other;
        // Equality is by value over both Optional fields, so two instances parsed from equivalent
        // JSON compare equal; hashCode uses the same two fields to stay consistent.
        return Objects.equal(this.encodedManifest, that.encodedManifest)
            && Objects.equal(this.additionalMetadata, that.additionalMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(encodedManifest, additionalMetadata);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("encodedManifest", encodedManifest)
                .add("additionalMetadata", additionalMetadata)
                .toString();
    }


    /**
     * Parser from JSON to a new immutable instance of Cuepoints.
     */
    public static class Parser extends JacksonJsonParserBase<Cuepoints> {

        private final AdditionalCuepointsMetadata.Parser mAdditionalCuepointsMetadataParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAdditionalCuepointsMetadataParser = new AdditionalCuepointsMetadata.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public Cuepoints parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The handle from beginTrace must go back to endTrace. The finally block closes the
            // trace even when parseInternal throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object chainedOperation = serviceTypesProxy.beginTrace("Cuepoints:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(chainedOperation);
            }
        }

        @Nonnull
        @Override
        public Cuepoints parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object chainedOperation = serviceTypesProxy.beginTrace("Cuepoints:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(chainedOperation);
            }
        }

        /**
         * Performs the actual parsing from a JsonNode.
         */
        @Nonnull
        private Cuepoints parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checked before any field is read, so a non-object input fails the whole parse rather
            // than being reported as one bad field.
            JsonParsingUtils.throwIfNotObject(node, "Cuepoints");

            final Builder ret = new Builder();
            for (final Iterator<String> itr = node.fieldNames(); itr.hasNext();) {
                final String fieldName = itr.next();
                final JsonNode value = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "encodedManifest":
                            // A JSON null gives null and so an absent Optional;
                            // {"encodedManifest": null} builds the same value as {}.
                            ret.encodedManifest = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        case "additionalMetadata":
                            ret.additionalMetadata = !value.isNull() ? mAdditionalCuepointsMetadataParser.parse(value) : null;
                            break;
                        default:
                            // do nothing for unknown
                    }
                } catch (final JsonContractException ex) {
                    // A failed field is reported and skipped: its builder field keeps its earlier
                    // value, null unless set before, and the loop moves on to the next name.
                    // IOException is not caught and aborts the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Cuepoints so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return ret.build();
        }

        /**
         * Performs the actual parsing of fields from JsonParser.
         */
        @Nonnull
        private Cuepoints parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final Builder ret = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken current = parser.nextToken(); JsonValidator.isInsideObject(current); current = parser.nextToken()) {
                if (current != JsonToken.FIELD_NAME) {
                    // This is a value field
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // The parser now sits on the value's first token. The loop's nextToken later steps
                // past the value, so each value parser must stop on the value's last token or the
                // next field is misread.
                current = parser.nextToken(); // move to value
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "encodedManifest":
                            ret.encodedManifest = (valueToken != JsonToken.VALUE_NULL) ? mStringParser.parse(parser) : null;
                            break;
                        case "additionalMetadata":
                            ret.additionalMetadata = (valueToken != JsonToken.VALUE_NULL) ? mAdditionalCuepointsMetadataParser.parse(parser) : null;
                            break;
                        default:
                            // Skip all its children
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // If the failed parse left the parser on a container start, this skips the
                    // rest of that container so the loop resumes at this object's next field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Cuepoints so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return ret.build();
        }
    }

    /**
     * Builder of Cuepoints.
     */
    public static class Builder {
        /**
         * Manifest with cuepoints
         */
        @Nullable
        public String encodedManifest;
        /**
         * Additional metadata for the cue points.
         */
        @Nullable
        public AdditionalCuepointsMetadata additionalMetadata;

        /**
         * Each call makes a new instance from the builder's current fields, so later changes to
         * the builder do not alter instances already built.
         */
        @Nonnull
        public Cuepoints build() {
            return new Cuepoints(this);
        }
    }

}
