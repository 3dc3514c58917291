/*
 * Holds an optional list of TVOD offers and an optional list of group-level suppressions, read
 * from JSON by a nested Parser. The Parser builds one ListParser per field around the element
 * parsers TvodAcquisition.Parser and TvodAcquisitionGroupLevelSuppression.Parser, all sharing the
 * ObjectMapper passed in. Each public parse call opens a trace, runs the tree-based or
 * stream-based parseInternal to fill a Builder, and closes the trace in a finally block. A
 * contract failure while reading a list is logged and drops that field, so a partial object can
 * still come back.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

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
 * The collection of TVOD offers and their group level suppressions.
 */
public class TvodAcquisitions {
    
    // Optional fields
    public final Optional<ImmutableList<TvodAcquisition>> offers;
    /**
     * Absent when the key is missing, is JSON null, or its list failed to parse; present holds
     * whatever list the list parser returned, possibly empty.
     */
    public final Optional<ImmutableList<TvodAcquisitionGroupLevelSuppression>> suppression;
    
    /**
     * Null builder lists become Optional.absent(); the lists are kept as ImmutableList, so the
     * object cannot be changed through them.
     */
    private TvodAcquisitions(final Builder builder) {

        offers = Optional.fromNullable(builder.offers);
        suppression = Optional.fromNullable(builder.suppression);
    }
    
    @Override
    public boolean equals(final Object thatObj) {
        if (thatObj == this) {
            return true;
        } else if (!(thatObj instanceof TvodAcquisitions)) {
            return false;
        } else {
            final TvodAcquisitions that = (TvodAcquisitions) thatObj;
            // Both lists take part, so two objects match only when each Optional is absent on both
            // sides or holds equal lists in the same order.
            return Objects.equal(this.offers, that.offers)
                    && Objects.equal(this.suppression, that.suppression);
        }
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(offers, suppression);
    }
    
    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("offers", offers)
                .add("suppression", suppression)
                .toString();
    }
    
    /**
     * Fields may stay null; nothing checks that either list is set before build.
     */
    public static class Builder {
        
        public ImmutableList<TvodAcquisition> offers;
        public ImmutableList<TvodAcquisitionGroupLevelSuppression> suppression;
        
        public TvodAcquisitions build() {
            return new TvodAcquisitions(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<TvodAcquisitions> {
        
        private final ListParser<TvodAcquisition> mTvodAcquisitionListParser;
        private final ListParser<TvodAcquisitionGroupLevelSuppression> mTvodAcquisitionGroupLevelSuppressionListParser;
        
        /**
         * The element parsers get the same ObjectMapper as this parser, and the list parsers are
         * created once and reused for every parse on this instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTvodAcquisitionListParser = ListParser.newParser(
                    new TvodAcquisition.Parser(objectMapper));
            mTvodAcquisitionGroupLevelSuppressionListParser = ListParser.newParser(
                    new TvodAcquisitionGroupLevelSuppression.Parser(objectMapper));
        }
        
        @Nonnull
        @Override
        public TvodAcquisitions parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisitions:ParseTree");
            try {
                // The trace wraps the whole tree parse, including the nested list and element
                // parsing.
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
            
        }
        
        @Nonnull
        @Override
        public TvodAcquisitions parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisitions:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
            
        }
        
        @Nonnull
        private TvodAcquisitions parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            
            // Fields are only read once the node is confirmed to be a JSON object.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TvodAcquisitions");
            
            final TvodAcquisitions.Builder builder = new TvodAcquisitions.Builder();
            
            final Iterator<String> jsonFields = jsonNode.fieldNames();
            while (jsonFields.hasNext()) {
                final String jsonField = jsonFields.next();
                final JsonNode jsonNodeChild = jsonNode.get(jsonField);
                try {
                    // Each key is looked at once in field order; keys other than "offers" and
                    // "suppression" have no case and are ignored.
                    switch(jsonField) {
                        case "offers":
                            // A contract failure anywhere in the offers list leaves builder.offers
                            // unassigned, so the whole offers field ends up absent or keeps an
                            // earlier value, not just the bad entry.
                            builder.offers = jsonNodeChild.isNull() ? null : mTvodAcquisitionListParser.parse(jsonNodeChild);
                            
                            break;
                        case "suppression":
                            builder.suppression = jsonNodeChild.isNull() ? null : mTvodAcquisitionGroupLevelSuppressionListParser.parse(jsonNodeChild);
                            
                            break;
                    }
                    
                } catch (final JsonContractException ex) {
                    // Log the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance().exception(ex, jsonField + " failed to parse when parsing TvodAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
        
        @Nonnull
        private TvodAcquisitions parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            
            final TvodAcquisitions.Builder builder = new TvodAcquisitions.Builder();
            
            // The stream must stand on this object's START_OBJECT; the loop consumes tokens until
            // the object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken currentToken = jsonParser.getCurrentToken();
                if (JsonToken.FIELD_NAME != currentToken) {
                    continue;
                }
                final String jsonField = jsonParser.getCurrentName();
                // Steps onto the value so its token can be tested for JSON null before any list
                // parsing starts.
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    switch(jsonField) {
                        case "offers":
                            // For {"offers":null,"suppression":[...]}, offers stays null and
                            // becomes absent while suppression is parsed; a later duplicate
                            // "offers" key would overwrite the first.
                            builder.offers = valueToken == JsonToken.VALUE_NULL ? null : mTvodAcquisitionListParser.parse(jsonParser);
                            
                            break;
                        case "suppression":
                            builder.suppression = valueToken == JsonToken.VALUE_NULL ? null : mTvodAcquisitionGroupLevelSuppressionListParser.parse(jsonParser);
                            
                            break;
                        
                        default:
                            // Unknown keys with array or object values are skipped whole, keeping
                            // the loop in step with this object's own field names.
                            jsonParser.skipChildren();
                    }
                    
                } catch (final JsonContractException ex) {
                    // Skipping here keeps a half-read list from being taken as sibling fields when
                    // parsing resumes with the next token.
                    jsonParser.skipChildren();
                    // Log the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance().exception(ex, jsonField + " failed to parse when parsing TvodAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The result is returned even if some fields failed, since only the logged failures
            // show which were dropped.
            return builder.build();
        }
    }
}
