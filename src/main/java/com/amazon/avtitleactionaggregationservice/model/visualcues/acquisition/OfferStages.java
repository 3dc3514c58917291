/*
 * Holds an optional list of OfferStage values and reads it from a JSON object, as a tree or a
 * token stream, whose only recognised field is offerStageList. The Parser wraps one
 * OfferStage.Parser in a ListParser at construction and hands that field's value to it, storing
 * the returned ImmutableList in a Builder. A JsonContractException that escapes the list parser is
 * reported and leaves the list unset, so the result then has no stages at all rather than a
 * partial list; other field names are passed over.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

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

public class OfferStages {

    /**
     * Absent and present-with-an-empty-list are different values for equals and hashCode, since
     * Optional compares presence before contents.
     */
    public final Optional<ImmutableList<OfferStage>> offerStageList;

    private OfferStages(@Nonnull final Builder builder) {
        // A null Builder list, from a missing field, an explicit null or a failed parse, becomes
        // absent here.
        offerStageList = Optional.fromNullable(builder.offerStageList);
    }

    /**
     * Default implementation of equals() function.
     */
    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof OfferStages)) {
            return false;
        }

        OfferStages obj = (OfferStages) object;
        // Equality reduces to the Optional and then the list, so two wrappers are equal only when
        // their stages are equal in the same order.
        return Objects.equal(offerStageList, obj.offerStageList);
    }

    /**
     * Default implementation of hashCode() function.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(offerStageList);
    }

    /**
     * Default implementation of toString() function.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("offerStageList", offerStageList)
                .toString();
    }

    /**
     * Parser for OfferStages.
     */
    public static class Parser extends JacksonJsonParserBase<OfferStages> {
        /**
         * ListParser instance.
         */
        private final ListParser<OfferStage> mOfferStageListParser;

        /**
         * Constructor that takes an {@link ObjectMapper}.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The OfferStage.Parser made here is held by the ListParser and reused across parse
            // calls, sharing this Parser's ObjectMapper.
            mOfferStageListParser = ListParser.newParser(new OfferStage.Parser(objectMapper));
        }

        /**
         * Parses a {@link OfferStages}; performs basic parsing on every child object.
         */
        @Override
        @Nonnull
        public OfferStages parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace whether parsing returns or throws.
            final Object traceObj = serviceTypesProxy.beginTrace("OfferStages:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parses a {@link OfferStages}; performs basic parsing on every child object.
         */
        @Override
        @Nonnull
        public OfferStages parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObj = serviceTypesProxy.beginTrace("OfferStages:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parses a {@link OfferStages} from a JsonNode.
         */
        @Nonnull
        private OfferStages parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A non-object node throws to the caller here, before the per-field try, instead of
            // being logged.
            JsonParsingUtils.throwIfNotObject(jsonNode, "OfferStages");
            final Builder instance = new Builder();

            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String currentName = fieldNames.next();
                final JsonNode node = jsonNode.get(currentName);
                try {
                    switch (currentName) {
                        case "offerStageList":
                            // The field is assigned only when the list parser returns, so a
                            // JsonContractException from it leaves offerStageList null and the
                            // wrapper empty.
                            instance.offerStageList = node.isNull() ? null : mOfferStageListParser.parse(node);
                            break;
                        default:
                            // Ignore unknown fields - nothing to do.
                            break;
                    }
                } catch (final JsonContractException e) {
                    // After logging, parsing continues with any remaining fields; IOException is
                    // not caught and aborts the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing OfferStages so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns a wrapper even when offerStageList was missing or failed, with the list then
            // absent.
            return instance.build();
        }

        /**
         * Parses a {@link OfferStages} from a JsonParser.
         */
        @Nonnull
        private OfferStages parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder instance = new Builder();
            // The caller must have moved the parser onto START_OBJECT; the loop reads fields from
            // the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (JsonToken.FIELD_NAME == jsonParser.getCurrentToken()) {
                    final String currentName = jsonParser.getCurrentName();
                    // Advances onto the value's first token, where the VALUE_NULL check and the
                    // list parser begin.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    try {
                        switch (currentName) {
                            case "offerStageList":
                                // If offerStageList appears more than once, the last occurrence
                                // that parses wins; a failing one keeps the earlier list.
                                instance.offerStageList = (currentToken == JsonToken.VALUE_NULL) ? null : mOfferStageListParser.parse(jsonParser);
                                break;
                            default:
                                // Ignore unknown fields
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // If the failed list parse left the parser on the opening token of an
                        // array or object, this jumps to the matching end so the loop resumes at
                        // the next field of this object.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing OfferStages so we may drop this from the "
                                + "response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return instance.build();
        }
    }

    /**
     * Static Builder to construct a new {@link OfferStages}.
     */
    public static class Builder {
        /**
         * Optional instance of ImmutableList<OfferStage>.
         */
        public ImmutableList<OfferStage> offerStageList;

        /**
         * Public constructor. No-op.
         */
        public Builder() {
            // No-op, public default constructor.
        }

        /**
         * Builds and returns a new {@link OfferStages}.
         */
        @Nonnull
        public OfferStages build() {
            // Each call wraps the Builder's current list in a new OfferStages.
            return new OfferStages(this);
        }
    }
}
