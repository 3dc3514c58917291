/*
 * Parses a JSON object with a string contentId and long playhead and duration values into an
 * immutable value with three Optional fields. Parser offers a tree path and a streaming path; both
 * fill a Builder and call build, where null becomes absent. A JsonContractException on one key is
 * reported and only that key is lost, so a bad playhead still leaves contentId and duration
 * readable. CuepointFulfillmentMetadata wraps this Parser in a ListParser to read each element of
 * its asset list.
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

public class CuepointFulfillmentAsset {

    public final Optional<String> contentId;

    /**
     * Boxed Long, so a value never set stays null in the builder and maps to absent instead of
     * zero; duration below works the same way.
     */
    public final Optional<Long> playhead;

    public final Optional<Long> duration;

    /**
     * Reads each builder field once; null becomes Optional.absent(), and anything else is wrapped
     * as present.
     */
    private CuepointFulfillmentAsset(final Builder builder) {
        contentId = Optional.fromNullable(builder.contentId);
        playhead = Optional.fromNullable(builder.playhead);
        duration = Optional.fromNullable(builder.duration);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CuepointFulfillmentAsset)) {
            return false;
        }
        final CuepointFulfillmentAsset that = (CuepointFulfillmentAsset)other;
        // Optional equality compares the contained values, so two playheads of 30000 from separate
        // parses are equal even when they are different Long objects.
        return (Objects.equal(this.contentId, that.contentId)) &&
               (Objects.equal(this.playhead, that.playhead)) &&
               (Objects.equal(this.duration, that.duration));
    }

    @Override
    public int hashCode() {
        // Built from the same three fields equals uses, so equal assets hash alike.
        return Objects.hashCode(this.contentId, this.playhead, this.duration);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("contentId", this.contentId)
                .add("playhead", this.playhead)
                .add("duration", this.duration)
                .toString();
    }
    /**
     * Public mutable fields filled in by either parse path; build snapshots them into a new
     * immutable asset on each call.
     */
    public static class Builder {

        public String contentId;

        public Long playhead;

        public Long duration;

        public CuepointFulfillmentAsset build()  {
            return new CuepointFulfillmentAsset(this);
        }

    }
    /**
     * Uses a string parser for contentId and a long parser for playhead and duration, both taken
     * from the INSTANCE constants of SimpleParsers.
     */
    public static class Parser extends JacksonJsonParserBase<CuepointFulfillmentAsset> {

        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.LongParser mLongParser = SimpleParsers.LongParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public CuepointFulfillmentAsset parse(@Nonnull final JsonNode root) throws IOException, JsonContractException  {
            final ServiceTypesProxy profiler = ServiceTypesProxy.getInstance();
            final Object traceToken = profiler.beginTrace("CuepointFulfillmentAsset:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                profiler.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public CuepointFulfillmentAsset parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy profiler = ServiceTypesProxy.getInstance();
            final Object traceToken = profiler.beginTrace("CuepointFulfillmentAsset:Parse");
            try {
                return parseInternal(parser);
            } finally {
                profiler.endTrace(traceToken);
            }
        }

        @Nonnull
        private CuepointFulfillmentAsset parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The type name is passed so the check can identify this class when the node is not an
            // object.
            JsonParsingUtils.throwIfNotObject(node, "CuepointFulfillmentAsset");
            final Builder builder = new Builder();
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext();) {
                final String field = iter.next();
                final JsonNode value = node.get(field);
                // Catches contract errors from one key only; the field keeps its previous value
                // (null on first sight), and the remaining keys are still parsed.
                try {
                    switch(field) {
                        case "contentId":
                        builder.contentId = (value.isNull()) ? null : mStringParser.parse(value);
                        break;
                        case "playhead":
                        // For {"playhead": null, "duration": 30000}, playhead is set to null
                        // without calling mLongParser and comes out absent, while duration is
                        // whatever mLongParser returns for 30000.
                        builder.playhead = (value.isNull()) ? null : mLongParser.parse(value);
                        break;
                        case "duration":
                        builder.duration = (value.isNull()) ? null : mLongParser.parse(value);
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // Report the bad field and keep parsing the rest
                    ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse " +
                            "when parsing CuepointFulfillmentAsset so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private CuepointFulfillmentAsset parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String field = parser.getCurrentName();
                    // Advances from the field name to its value, so the switch and the chosen
                    // parser both work on the value token.
                    token = parser.nextToken();
                    try {
                        switch(field) {
                            case "contentId":
                            builder.contentId = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                            case "playhead":
                            // VALUE_NULL sets the field to null and skips mLongParser; a repeated
                            // key overwrites the earlier value.
                            builder.playhead = (token == JsonToken.VALUE_NULL) ? null : mLongParser.parse(parser);
                            break;
                            case "duration":
                            builder.duration = (token == JsonToken.VALUE_NULL) ? null : mLongParser.parse(parser);
                            break;
                            default:
                                // Unknown keys are skipped; for an object or array value this
                                // consumes everything up to its closing token, and for a scalar it
                                // is a no-op.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jce) {
                    // Runs before the report so that a failed nested value is passed over when the
                    // parser is still on its opening token, and the loop resumes at this object's
                    // next key.
                    parser.skipChildren();
                    // Report the bad field and keep parsing the rest
                        ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse " +
                                "when parsing CuepointFulfillmentAsset so we may drop this from the response " +
                                "(if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Any of the three keys absent from the stream leaves its Optional absent.
            return builder.build();
        }
    }
}
