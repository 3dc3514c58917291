/*
 * Turns a JSON object holding a "trickplayUrlsCdnSets" array into an immutable TrickplayUrls
 * value, from either a parsed JsonNode tree or a streaming JsonParser. Both public parse methods
 * open a telemetry trace, delegate to a matching parseInternal, and close the trace whatever the
 * outcome. Each parseInternal fills a mutable Builder field by field, hands each array element to
 * TrickplayUrlsCdnSet.Parser through a ListParser, and calls build(). The constructor then wraps
 * the result in an Optional, so a missing, null or unparseable array all end up as absent.
 */
package com.amazon.atvplaybackresource;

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
 * Immutable value whose single field is read only through Optional, and whose equality and hash
 * depend only on that field.
 */
public class TrickplayUrls {

    // --------- Parser
    public static class Parser extends JacksonJsonParserBase<TrickplayUrls> {
        // ---------------- From Constructor
        private final ListParser<TrickplayUrlsCdnSet> mTrickplayUrlsCdnSetsParser;

        /**
         * The list parser is built once here and reused by every parse call; each array element is
         * parsed by a TrickplayUrlsCdnSet.Parser sharing this mapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTrickplayUrlsCdnSetsParser =
                    ListParser.newParser(new TrickplayUrlsCdnSet.Parser(objectMapper));

        }

        @Override
        @Nonnull
        public TrickplayUrls parse(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            final ServiceTypesProxy telemetry = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block, so it ends even when parsing throws an
            // IOException or JsonContractException.
            final Object trace = telemetry.beginTrace("TrickplayUrls:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                telemetry.endTrace(trace);
            }

        }

        @Override
        @Nonnull
        public TrickplayUrls parse(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy telemetry = ServiceTypesProxy.getInstance();
            final Object trace = telemetry.beginTrace("TrickplayUrls:Parse");
            try {
                return parseInternal(jp);
            } finally {
                telemetry.endTrace(trace);
            }
        }

        @Nonnull
        private TrickplayUrls parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            // The root must be an object before its field names are iterated; arrays or scalars
            // are rejected here rather than yielding an empty result.
            JsonParsingUtils.throwIfNotObject(rootNode, "TrickplayUrls");
            final Builder builder = new Builder();
            // we expect a startObject node from a parsed json
            for (Iterator<String> it = rootNode.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode value = rootNode.get(fieldName);
                try {
                    // Only "trickplayUrlsCdnSets" is recognised and there is no default branch, so
                    // other keys are ignored; a JSON null leaves the builder field null, which
                    // becomes absent.
                    switch (fieldName) {
                    case "trickplayUrlsCdnSets":
                        builder.trickplayUrlsCdnSets =
                                value.isNull() ? null : mTrickplayUrlsCdnSetsParser.parse(value);
                        break;
                    }
                } catch (JsonContractException e) {
                    final ServiceTypesProxy telemetry = ServiceTypesProxy.getInstance();
                    telemetry
                            .exception(
                                    e,
                                    fieldName
                                            + " failed to parse when parsing TrickplayUrls so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }

        @Nonnull
        private TrickplayUrls parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller must already have moved the parser onto the object's
            // START_OBJECT token, since this method reads forward from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (true) {
                JsonToken jToken = jp.nextToken();
                // The loop runs until the next token is no longer inside the object, so the parser
                // is left at the object's end for the caller.
                if (!JsonValidator.isInsideObject(jToken)) {
                    break;
                }
                switch (jToken) {
                // atom class
                case START_OBJECT:
                case START_ARRAY:
                case VALUE_STRING:
                case VALUE_NUMBER_INT:
                case VALUE_NUMBER_FLOAT:
                case VALUE_EMBEDDED_OBJECT:
                case VALUE_TRUE:
                case VALUE_FALSE:
                case VALUE_NULL:
                    // Not expected
                case END_ARRAY:
                case END_OBJECT:
                case NOT_AVAILABLE:
                    break;
                case FIELD_NAME:
                    final String fieldName = jp.getCurrentName();
                    // get into the value
                    jp.nextToken();
                    jToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "trickplayUrlsCdnSets":
                            // If the key appears twice, the later value overwrites the earlier one
                            // in the builder.
                            builder.trickplayUrlsCdnSets = jToken == JsonToken.VALUE_NULL ? null
                                    : mTrickplayUrlsCdnSetsParser.parse(jp);
                            break;
                        default:
                            // Not an error: unknown fields are skipped
                            jp.skipChildren();
                            break;
                        }
                    } catch (JsonContractException e) {
                        final ServiceTypesProxy telemetry = ServiceTypesProxy.getInstance();
                        telemetry
                                .exception(
                                        e,
                                        fieldName
                                                + " failed to parse when parsing TrickplayUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                    break;
                }
            }
            return builder.build();
        }
    }

    // -----------Members

    public final Optional<ImmutableList<TrickplayUrlsCdnSet>> trickplayUrlsCdnSets;

    // -----------Constructor

    private TrickplayUrls(final Builder builder) {
        // Null from the builder becomes Optional.absent(), so callers never see a null field.
        trickplayUrlsCdnSets = Optional.<ImmutableList<TrickplayUrlsCdnSet>> fromNullable(builder.trickplayUrlsCdnSets);

    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TrickplayUrls)) {
            return false;
        }
        TrickplayUrls other = (TrickplayUrls) obj;
        // Two instances are equal when both lists are absent or both are present with equal
        // elements in the same order.
        return Objects.equal(this.trickplayUrlsCdnSets, other.trickplayUrlsCdnSets);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(trickplayUrlsCdnSets);

    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("trickplayUrlsCdnSets", trickplayUrlsCdnSets)
                .toString();
    }

    // --------Builder
    public static class Builder {
        /**
         * Public and mutable so the parser can assign it directly; build() can be called more than
         * once, and each result holds the same list reference.
         */
        public ImmutableList<TrickplayUrlsCdnSet> trickplayUrlsCdnSets;

        public TrickplayUrls build() {
            return new TrickplayUrls(this);
        }
    }
}
