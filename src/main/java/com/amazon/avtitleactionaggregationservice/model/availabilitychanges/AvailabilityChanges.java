/*
 * Holds an optional list of AvailabilityChange entries and reads it from JSON, either from a
 * Jackson tree already in memory or token by token from a JsonParser. Each read path opens a
 * ServiceTypesProxy trace, stores the "changes" value in a Builder, and ends with build(), which
 * wraps the list in an Optional. Each element is read by an AvailabilityChange.Parser through a
 * ListParser, so that class's per-field handling applies inside each element. At this level, a
 * missing, null or unparseable "changes" value gives an absent list, and any other key is ignored.
 */
package com.amazon.avtitleactionaggregationservice.model.availabilitychanges;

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

public class AvailabilityChanges {

    /**
     * Absent when "changes" was missing, null or failed to parse; a present list can still be
     * empty.
     */
    @Nonnull
    public final Optional<ImmutableList<AvailabilityChange>> changes;

    /**
     * The only constructor, used by Builder.build(); the list reference is captured, so assigning
     * the builder's field later does not alter this instance.
     */
    private AvailabilityChanges(@Nonnull final Builder b) {
        this.changes = Optional.fromNullable(b.changes);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AvailabilityChanges)) {
            return false;
        }
        final AvailabilityChanges that = (AvailabilityChanges) other;
        // Optional equality compares the wrapped lists, so two absent values are equal and two
        // present ones are equal when their lists are.
        return Objects.equal(this.changes, that.changes);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(changes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("changes", changes).toString();
    }

    /**
     * Parser for AvailabilityChanges.
     *
     */
    public static class Parser extends JacksonJsonParserBase<AvailabilityChanges> {

        /**
         * Created once in the constructor and reused by both read paths; its elements are read by
         * an AvailabilityChange.Parser that shares this parser's ObjectMapper.
         */
        private final ListParser<AvailabilityChange> mAvailabilityChangesListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAvailabilityChangesListParser = ListParser.newParser(new AvailabilityChange.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public AvailabilityChanges parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws, so each begun trace is
            // closed.
            Object traceId = serviceTypesProxy.beginTrace("AvailabilityChanges:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public AvailabilityChanges parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("AvailabilityChanges:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }
        
        @Nonnull
        private AvailabilityChanges parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // A non-object node fails here before the loop, and the exception reaches the caller
            // because it is outside the per-field catch.
            JsonParsingUtils.throwIfNotObject(json, "AvailabilityChanges");
            final Builder b = new Builder();
            final Iterator<String> keyItr = json.fieldNames();
            while (keyItr.hasNext()) {
                final String field = keyItr.next();
                final JsonNode vNode = json.get(field);
                try {
                    switch (field) {
                        case "changes":
                          // A JSON null is kept as null and becomes Optional.absent, the same
                          // result as a missing "changes" key.
                          b.changes = vNode.isNull() ? null : mAvailabilityChangesListParser.parse(vNode);
                          break;
                        // The tree holds the whole value already, so an unknown key can simply be
                        // passed over.
                        default:
                            // no-op
                            break;
                    }
                } catch (JsonContractException jce) {
                    // Only JsonContractException is caught: changes keeps its previous value and
                    // the loop moves on, while an IOException still stops the parse.
                    ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, field + " failed to parse when parsing AvailabilityChanges so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return b.build();
        }

        @Nonnull
        private AvailabilityChanges parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder b = new Builder();
            // The parser must already be positioned on START_OBJECT, which checkEqual verifies;
            // the loop then reads to this object's closing token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                // Only field names start a step, because each value is read inside the switch
                // before the next token is taken.
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String field = jp.getCurrentName();
                jp.nextToken(); // get to the value for that field name
                final JsonToken vToken = jp.getCurrentToken();
                try {
                    switch (field) {
                        case "changes":
                            // The value token decides null, so the list parser is called only for
                            // a non-null value; {"changes": null} gives an absent list.
                            b.changes = vToken == JsonToken.VALUE_NULL ? null : mAvailabilityChangesListParser.parse(jp);
                            break;
                        default:
                            // skipChildren moves past a whole nested object or array under an
                            // unknown key, keeping its inner names from being read as fields here;
                            // scalars are left as they are.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, field + " failed to parse when parsing AvailabilityChanges so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return b.build();
        }
    }

    /**
     * Public mutable field; each build() call returns a new AvailabilityChanges from the field's
     * value at that moment.
     */
    public static class Builder {

        public ImmutableList<AvailabilityChange> changes;

        public AvailabilityChanges build() {
            return new AvailabilityChanges(this);
        }
    }

}
