/*
 * Holds one program release date as a primitive long and parses it from JSON. It has a tree entry
 * point and a streaming entry point, each wrapped in a ServiceTypesProxy trace. Because the field
 * is primitive, a missing key leaves it at 0. A JSON null raises a JsonContractException that the
 * loop logs and swallows, so that case also yields 0. Equality, hashing and toString all use that
 * single value.
 */
package com.amazon.atv.schedule.distribution;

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
import javax.annotation.Nullable;

/**
 * An object that contains the program's release date.
 *
 */
@SuppressWarnings({"unused", "PMD.BeanMembersShouldSerialize", "checkstyle:methodcount"})
public class ReleaseDetails {
    // The public release date of the program.
    public final long publicReleaseDate;

    // Copies the primitive directly. There is no absent state, so 0 cannot be told apart from a
    // missing, null or unparseable date.
    private ReleaseDetails(@Nonnull final Builder builder) {
        this.publicReleaseDate = builder.publicReleaseDate;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof ReleaseDetails)) {
            return false;
        } else {
            final ReleaseDetails that = (ReleaseDetails) other;
            // Boxes both longs and compares them by value, so two instances with the same date are
            // equal.
            return Objects.equal(this.publicReleaseDate, that.publicReleaseDate);
            }
    }

    @Override
    public int hashCode() {
        // Guava's varargs hash of one value gives 31 + Long.hashCode(date). For example, a date of
        // 5 hashes to 36.
        return Objects.hashCode(publicReleaseDate);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("publicReleaseDate", publicReleaseDate)
                .toString();
    }

    /**
     * Builder for {@link ReleaseDetails}.
     */
    public static class Builder {
        /**
         * Defaults to 0 until assigned, and build() does not check whether it was ever set.
         */
        public long publicReleaseDate;

        /**
         * Build the {@link ReleaseDetails}.
         *
         * @return The built {@link ReleaseDetails}.
         */
        public ReleaseDetails build() {
            return new ReleaseDetails(this);
        }

    }

    /**
     * Parser for {@link ReleaseDetails}.
     */
    public static class Parser extends JacksonJsonParserBase<ReleaseDetails> {
        /**
         * Holds no field parsers, because the long is read through a static SimpleParsers helper.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public ReleaseDetails parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, whether parsing returns or throws.
            final Object stpTraceId = stp.beginTrace("ReleaseDetails:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(stpTraceId);
            }
        }

        @Override
        @Nonnull
        public ReleaseDetails parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object stpTraceId = stp.beginTrace("ReleaseDetails:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(stpTraceId);
            }
        }

        @Nonnull
        private ReleaseDetails parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not an object is rejected before any key is read.
            JsonParsingUtils.throwIfNotObject(node, "ReleaseDetails");
            final Builder builder = new Builder();
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext(); ) {
                final String key = iter.next();
                final JsonNode value = node.get(key);
                try {
                    // There is no default branch, so unknown keys in the tree are ignored.
                    switch (key) {
                        case "publicReleaseDate":
                            // A null cannot be stored in a long, so it becomes a contract error
                            // that the catch below logs, and the builder keeps its 0 default. For
                            // example, {"publicReleaseDate": null} builds an object whose
                            // publicReleaseDate is 0.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field publicReleaseDate can't be null");
                            }
                            builder.publicReleaseDate = SimpleParsers.parsePrimitiveLong(value);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logging instead of rethrowing keeps one bad field from failing the whole
                    // object.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing ReleaseDetails"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private ReleaseDetails parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already be on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Moves from the key to its value so the null check sees the value token.
                parser.nextToken();
                final JsonToken value = parser.getCurrentToken();
                try {
                    switch (key) {
                        case "publicReleaseDate":
                            // Same null rule as the tree path. The throw happens while the parser
                            // sits on the null token.
                            if (value == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field publicReleaseDate can't be null");
                            }
                            builder.publicReleaseDate = SimpleParsers.parsePrimitiveLong(parser);
                            break;
                        default:
                            // Unknown values, including nested objects or arrays, are consumed so
                            // the next nextToken() lands on the following key.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // In the null case the current token is a scalar, so skipChildren does nothing
                    // and the loop continues at the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing ReleaseDetails"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }
}
