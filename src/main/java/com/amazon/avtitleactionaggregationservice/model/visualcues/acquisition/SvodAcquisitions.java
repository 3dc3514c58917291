/*
 * Wraps an optional list of SvodAcquisition offers and parses it from JSON. The Parser reads only
 * the offers key, from either a Jackson tree or a streaming JsonParser. It hands the value to a
 * list parser built around SvodAcquisition.Parser, so each element goes through that class's
 * per-field parsing. A missing or null offers key yields an absent list. A contract failure raised
 * while parsing the list is logged and leaves offers absent instead of failing the wrapper.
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

public class SvodAcquisitions {
    
    /**
     * Single nullable field; a null here at build time becomes an absent Optional.
     */
    public static class Builder {
        public ImmutableList<SvodAcquisition> offers;
        public SvodAcquisitions build() {
            return new SvodAcquisitions(this);
        }
    }
    
    /**
     * Never null itself. Absent covers a missing key, a JSON null and a failed parse, which is
     * distinct from a present but empty list.
     */
    public final Optional<ImmutableList<SvodAcquisition>> offers;
    
    private SvodAcquisitions(@Nonnull Builder builder) {
        this.offers = Optional.fromNullable(builder.offers);
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SvodAcquisitions)) {
            return false;
        }
        final SvodAcquisitions that = (SvodAcquisitions) other;
        // Equal when both lists are absent, or when both are present and hold equal
        // SvodAcquisition values in the same order.
        return Objects.equal(this.offers, that.offers);
    }
    
    @Override
    public int hashCode() {
        // Hashes the one field equals compares, keeping the two consistent.
        return Objects.hashCode(offers);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("offers", offers)
                .toString();
    }
    
    public static class Parser extends JacksonJsonParserBase<SvodAcquisitions> {
        /**
         * Created once per Parser. Every element of the offers array goes to one shared
         * SvodAcquisition.Parser built with the same ObjectMapper as this parser.
         */
        private final ListParser<SvodAcquisition> mSvodAcquisitionListParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mSvodAcquisitionListParser = 
                ListParser.newParser(new SvodAcquisition.Parser(objectMapper));
        }
        
        /**
         * Tree entry point, traced under its own name. The finally block ends the trace even when
         * parsing throws.
         */
        @Override
        public @Nonnull SvodAcquisitions parse(@Nonnull final JsonNode jsonNode) throws IOException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object pt = proxy.beginTrace("SvodAcquisitions:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(pt);
            }
        }
        
        @Override
        public @Nonnull SvodAcquisitions parse(@Nonnull final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object pt = proxy.beginTrace("SvodAcquisitions:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(pt);
            }
        }
        
        private @Nonnull SvodAcquisitions parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
                JsonContractException {
            // Only a JSON object is accepted, so a bare array of offers is rejected here rather
            // than taken as the list.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SvodAcquisitions");
            
            Builder builder = new Builder();
            Iterator<String> nodeIt = jsonNode.fieldNames();
            while (nodeIt.hasNext()) {
                String nodeName = nodeIt.next();
                JsonNode node = jsonNode.get(nodeName);
                try {
                    // Only offers is read; any other key is ignored, because the switch has no
                    // default.
                    switch (nodeName) {
                    case "offers":
                        builder.offers = (node.isNull()) ? null : mSvodAcquisitionListParser.parse(node);
                        break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, nodeName + " failed to parse when parsing " + 
                            "SvodAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
        
        private @Nonnull SvodAcquisitions parseInternal(@Nonnull JsonParser p) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            
            // Precondition: the parser must already be on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            
            JsonToken token = p.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    String key = p.getCurrentName();
                    
                    p.nextToken();
                    token = p.getCurrentToken();
                    try {
                        // As in SvodAcquisition, repeated offers keys are each parsed and the last
                        // successful one is kept.
                        switch (key) {
                        case "offers":
                            builder.offers = (token != JsonToken.VALUE_NULL) ? mSvodAcquisitionListParser.parse(p) : null;
                            break;
                        default:
                            // Other keys are skipped whole, whether scalar or nested.
                            p.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // Skipping first stops p from reading leftover content of the offers value
                        // as keys of this object when it still sits on that value's opening token.
                        p.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing " + 
                                "SvodAcquisitions so we may drop this from the response (if field was required)." +
                                " Will try to continue parsing.");
                    }
                }
                
                // Moves past the value's last token to the next key or the closing brace.
                token = p.nextToken();
            }
            return builder.build();
        }
    }
}
