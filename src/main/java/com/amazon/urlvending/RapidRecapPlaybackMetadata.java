/*
 * Carries the clip count used for playback as an immutable value, and reads it from JSON either
 * from a Jackson tree or from a Jackson streaming parser. Both paths fill a Builder, end with
 * build(), and run inside a trace opened on the shared ServiceTypesProxy. Because numberOfClips is
 * a primitive int, a missing, null or unparseable value leaves it at 0 instead of marking it
 * absent, and null values and parse failures are reported through the proxy.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Representation of the rapidRecapPlaybackMetadata object.
 *
 * A RapidRecapPlaybackMetadata object holds the playback metadata of a rapid recap.
 */
public class RapidRecapPlaybackMetadata {

    /**
     * A primitive, so absence cannot be represented: 0 is both the default and a possible real
     * count.
     */
    public final int numberOfClips;

    /**
     * Copies the builder's value once; later changes to the builder do not affect this object.
     */
    private RapidRecapPlaybackMetadata(@Nonnull final Builder builder) {
        this.numberOfClips = builder.numberOfClips;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RapidRecapPlaybackMetadata)) {
            return false;
        }

        final RapidRecapPlaybackMetadata that = (RapidRecapPlaybackMetadata) other;
        // Both ints are boxed to Integer and compared by value.
        return Objects.equal(this.numberOfClips, that.numberOfClips);

    }

    @Override
    public int hashCode() {
        // The varargs Objects.hashCode gives 31 plus the value for a single int, so numberOfClips
        // 3 hashes to 34.
        return Objects.hashCode(numberOfClips);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("numberOfClips", numberOfClips)
            .toString();
    }

    /**
     * For creating the {@link RapidRecapPlaybackMetadata} object in a safe and readable way.
     */
    public static class Builder {
        /**
         * Starts at 0 by Java's field default and stays 0 unless a parser assigns it.
         */
        public int numberOfClips;

        public Builder() {
        }


        /**
         * Constructs a {@link RapidRecapPlaybackMetadata} object from the state of this builder.
         *
         * @return A new instance of {@link RapidRecapPlaybackMetadata} populated with the state of this builder.
         */
        public RapidRecapPlaybackMetadata build() {
            // Each call makes a new instance, so one builder can produce several objects.
            return new RapidRecapPlaybackMetadata(this);
        }
    }

    /**
     * JSON parser for the {@link RapidRecapPlaybackMetadata} type.
     */
    public static class Parser extends JacksonJsonParserBase<RapidRecapPlaybackMetadata> {
        

        /**
         * Creates a parser backed by the given {@link ObjectMapper}.
         *
         * @param objectMapper A non-null {@link ObjectMapper} instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public RapidRecapPlaybackMetadata parse(@Nonnull JsonNode root) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when parsing throws.
            final Object trace = proxy.beginTrace("RapidRecapPlaybackMetadata:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public RapidRecapPlaybackMetadata parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same trace handling as the tree overload, under its own trace name.
            final Object trace = proxy.beginTrace("RapidRecapPlaybackMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private RapidRecapPlaybackMetadata parseInternal(@Nonnull JsonNode root) throws IOException, JsonContractException {
            // A root that is not an object fails here, outside the per-field catch, so that
            // failure reaches the caller.
            JsonParsingUtils.throwIfNotObject(root, "RapidRecapPlaybackMetadata");

            Builder builder = new Builder();
            String fieldName;
            JsonNode value;
            for (Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                fieldName = it.next();
                value = root.get(fieldName);

                try {
                    switch (fieldName) {
                        case "numberOfClips":
                            // The null is rejected inside the try, so the exception is caught just
                            // below and logged rather than thrown. For {"numberOfClips": null} the
                            // result has numberOfClips 0.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field numberOfClips can't be null");
                            }

                            // Converts the node to an int; a failure that throws
                            // JsonContractException is logged below and leaves the previous value.
                            builder.numberOfClips = SimpleParsers.parsePrimitiveInt(value);
                            break;
                        default: 
                            // Unknown fields are ignored; the tree holds them whole, so nothing
                            // has to be skipped.
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Logs the field name and continues with the next field instead of failing the
                    // object.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing RapidRecapPlaybackMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Builds even when the count was never set, giving 0.
            return builder.build();
        }

        /**
         * The caller must already have moved the parser onto START_OBJECT, because the current
         * token is checked before any nextToken call.
         */
        @Nonnull
        private RapidRecapPlaybackMetadata parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            String fieldName;
            JsonToken token;
            JsonToken valueToken;

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                token = parser.nextToken();

                // The loop stops at the first token isInsideObject rejects; unknown nested values
                // are skipped whole, so this is reached at this object's own level.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else {
                    if (token != JsonToken.FIELD_NAME) {
                        // skip tokens that aren't field names
                        continue;
                    }
                }

                fieldName = parser.getCurrentName();
                // Moves from the field name to its value, so the null check and parsePrimitiveInt
                // see the value.
                parser.nextToken();
                valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "numberOfClips":
                            // The parser stays on the single VALUE_NULL token, and the next loop
                            // turn steps past it.
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field numberOfClips can't be null");
                            }

                            // With repeated keys each occurrence reassigns the count, so the last
                            // one that parses wins.
                            builder.numberOfClips = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        default: 
                            // Skips the whole nested object or array of an unknown field, so its
                            // inner names are not read as this object's fields.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Same handling as the tree path: the failure is logged and the count keeps
                    // its previous value.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing RapidRecapPlaybackMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
