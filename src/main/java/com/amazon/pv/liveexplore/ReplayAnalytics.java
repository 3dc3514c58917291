/*
 * Holds three required strings, each one captured from a field of the same name in a JSON object.
 * The public Builder collects them, and the private constructor rejects any that is still null.
 * Parser fills a Builder in one of two ways: from an already-built JsonNode tree, or by stepping
 * token by token through a streaming JsonParser. Both public parse methods wrap the same work in a
 * ServiceTypesProxy trace that is ended in a finally block. A field that fails to parse is
 * reported and skipped so the rest of the object can still be read, and the required-field checks
 * run only once the whole object has been read.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ReplayAnalytics {
    public final String skipElement;
    public final String goLiveElement;
    public final String wfhElement;

    /**
     * Guava's checkNotNull throws NullPointerException with the given message, so a built instance
     * never holds a null field.
     */
    private ReplayAnalytics(final Builder builder) {
        skipElement = Preconditions.checkNotNull(builder.skipElement, "Unexpected null field: skipElement");
        goLiveElement = Preconditions.checkNotNull(builder.goLiveElement, "Unexpected null field: goLiveElement");
        wfhElement = Preconditions.checkNotNull(builder.wfhElement, "Unexpected null field: wfhElement");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReplayAnalytics)) {
            return false;
        }
        final ReplayAnalytics other = (ReplayAnalytics)o;
        // Objects.equal tolerates nulls, but the constructor guarantees none, so this amounts to
        // comparing all three strings.
        return Objects.equal(skipElement, other.skipElement) && Objects.equal(goLiveElement, other.goLiveElement)
                && Objects.equal(wfhElement, other.wfhElement);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps equal instances hashing
        // alike.
        return Objects.hashCode(skipElement, goLiveElement, wfhElement);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("skipElement", skipElement)
            .add("goLiveElement", goLiveElement)
            .add("wfhElement", wfhElement)
            .toString();
    }
    /**
     * Fields are public and start null; any field left unset makes build throw.
     */
    public static class Builder {
        public String skipElement;
        public String goLiveElement;
        public String wfhElement;

        public ReplayAnalytics build() {
            return new ReplayAnalytics(this);
        }
    }

    /**
     * Streaming and tree input produce the same result for the same JSON; the two paths differ
     * only in how they walk the fields.
     */
    public static class Parser extends JacksonJsonParserBase<ReplayAnalytics> {
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }
        @Override
        @Nonnull
        public ReplayAnalytics parse(@Nonnull final JsonNode contentNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypes.beginTrace("ReplayAnalytics:ParseTree");
            try {
                return parseInternal(contentNode);
            } finally {
                // Ending the trace in finally closes it even when parsing throws.
                serviceTypes.endTrace(traceToken);
            }
        }
        @Override
        @Nonnull
        public ReplayAnalytics parse(@Nonnull final JsonParser contentParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypes.beginTrace("ReplayAnalytics:Parse");
            try {
                return parseInternal(contentParser);
            } finally {
                serviceTypes.endTrace(traceToken);
            }
        }
        @Nonnull
        private ReplayAnalytics parseInternal(@Nonnull final JsonNode contentNode) throws IOException, JsonContractException {
            // Input that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(contentNode, "ReplayAnalytics");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = contentNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Unknown field names fall through the switch with no default, since a tree needs
                // no skipping. When a name repeats, the later value overwrites the earlier one.
                final JsonNode child = contentNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "wfhElement":
                            // An explicit JSON null leaves the field null, which the required
                            // checks below then catch.
                            builder.wfhElement = child.isNull() ? null : mStringParser.parse(child);
                            break;
                        case "goLiveElement":
                            builder.goLiveElement = child.isNull() ? null : mStringParser.parse(child);
                            break;
                        case "skipElement":
                            builder.skipElement = child.isNull() ? null : mStringParser.parse(child);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only a JsonContractException is reported here; an IOException still
                    // propagates. The loop then continues with the next field.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing ReplayAnalytics so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing." );
                }
            }

            // Runs after every field has been seen, so the fields may appear in any order.
            // Example: an object with only skipElement and goLiveElement reaches these checks with
            // wfhElement still null.
            JsonParsingUtils.checkNotNull(builder.skipElement, this, "skipElement");
            JsonParsingUtils.checkNotNull(builder.goLiveElement, this, "goLiveElement");
            JsonParsingUtils.checkNotNull(builder.wfhElement, this, "wfhElement");

            return builder.build();
        }
        @Nonnull
        private ReplayAnalytics parseInternal(@Nonnull final JsonParser contentParser)
                        throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must already have advanced the parser onto the object's opening
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, contentParser.getCurrentToken(), contentParser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = contentParser.nextToken())) {
                // Only field-name tokens start work; any other token inside the object is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = contentParser.getCurrentName();
                // Advances from the name to its value, so valueToken describes the value and the
                // string parser starts on it.
                contentParser.nextToken();
                final JsonToken valueToken = contentParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "wfhElement":
                            // A VALUE_NULL token is not handed to the string parser; the field
                            // stays null.
                            builder.wfhElement = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(contentParser);
                            break;
                        case "goLiveElement":
                            builder.goLiveElement = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(contentParser);
                            break;
                        case "skipElement":
                            builder.skipElement = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(contentParser);
                            break;
                        default:
                            // Skips a nested object or array belonging to an unknown field, so the
                            // next nextToken lands on a sibling field rather than inside the
                            // skipped value. For a scalar value this does nothing.
                            contentParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Consumes the rest of a structured value that failed to parse, keeping the
                    // parser in step before the loop reads the next token.
                    contentParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing ReplayAnalytics so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing." );
                }
            }

            JsonParsingUtils.checkNotNull(builder.skipElement, this, "skipElement");
            JsonParsingUtils.checkNotNull(builder.goLiveElement, this, "goLiveElement");
            JsonParsingUtils.checkNotNull(builder.wfhElement, this, "wfhElement");

            return builder.build();
        }

        /**
         * One shared string parser instance serves both parse paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
    }
}
