/*
 * Holds one decoded JSON object in which each of five fields (cardContent, card, componentData,
 * component, cardData) may be present or absent. The nested Parser has two entry points, one for a
 * JsonNode tree and one for a streaming JsonParser. Each wraps its work in a trace, walks the
 * object's fields, hands each known field to a child parser and fills a Builder, which build()
 * turns into an immutable instance. No field is required, so an object with none of these keys, or
 * only unknown ones, yields an instance whose five Optionals are all absent.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
 * Equality, hashing and toString all cover the same five fields, with each present value compared
 * by its own equals. Two instances parsed from objects with the same values in a different key
 * order are therefore equal.
 */
public class UpdatableContent {
    /**
     * Each of these Optionals is absent when its key was missing, held JSON null, or failed to
     * parse and was caught in the parser.
     */
    public final Optional<CardContent> cardContent;
    
    public final Optional<Card> card;
    
    public final Optional<ComponentData> componentData;
    
    public final Optional<Component> component;
    
    public final Optional<CardData> cardData;

    /**
     * Optional.fromNullable turns a null builder field into absent. Reassigning a builder field
     * afterwards does not change this instance's fields.
     */
    private UpdatableContent(@Nonnull UpdatableContent.Builder builder) {
        cardContent = Optional.fromNullable(builder.cardContent);
        card = Optional.fromNullable(builder.card);
        componentData = Optional.fromNullable(builder.componentData);
        component = Optional.fromNullable(builder.component);
        cardData = Optional.fromNullable(builder.cardData);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UpdatableContent)) {
            return false;
        }
        UpdatableContent that = (UpdatableContent) obj;
        return Objects.equal(this.cardContent, that.cardContent) && 
            Objects.equal(this.card, that.card) && 
            Objects.equal(this.componentData, that.componentData) && 
            Objects.equal(this.component, that.component) && 
            Objects.equal(this.cardData, that.cardData);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.cardContent, this.card, this.componentData, this.component, this.cardData);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("cardContent", this.cardContent)
            .add("card", this.card)
            .add("componentData", this.componentData)
            .add("component", this.component)
            .add("cardData", this.cardData)
            .toString();
    }

    /** Parser class for converting from JSON to UpdatableContent */
    public static class Parser extends JacksonJsonParserBase<UpdatableContent> {
        /**
         * Each child parser is created once per Parser from the same mapper and reused for every
         * parse call, one per nested type.
         */
        private final ComponentData.Parser mComponentDataParser;

        private final Card.Parser mCardParser;

        private final CardContent.Parser mCardContentParser;

        private final Component.Parser mComponentParser;

        private final CardData.Parser mCardDataParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mComponentDataParser = new ComponentData.Parser(mapper);
            this.mCardParser = new Card.Parser(mapper);
            this.mCardContentParser = new CardContent.Parser(mapper);
            this.mComponentParser = new Component.Parser(mapper);
            this.mCardDataParser = new CardData.Parser(mapper);
        }

        @Override
        @Nonnull
        public UpdatableContent parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // The trace begun here is ended in finally, so it is closed whether parseInternal
            // returns or throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tree = proxy.beginTrace("UpdatableContent:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tree);
            }
        }

        @Override
        @Nonnull
        public UpdatableContent parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The streaming entry point uses the same trace pairing under its own label.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object parse = proxy.beginTrace("UpdatableContent:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(parse);
            }
        }

        @Nonnull
        private UpdatableContent parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "UpdatableContent");
            UpdatableContent.Builder builder = new UpdatableContent.Builder();
            // Key order does not matter. Each known name sets one builder field, and unknown names
            // fall to default and are ignored; the tree already holds their content, so nothing
            // needs skipping.
            for (Iterator<String> iter = node.fieldNames(); iter.hasNext(); ) {
                String fieldName = iter.next();
                JsonNode jsonField = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "cardContent":
                            // A JSON null stores null without calling the child parser, so it ends
                            // up absent, the same as a missing key.
                            builder.cardContent = (jsonField.isNull() ? null : this.mCardContentParser.parse(jsonField));
                            break;
                        case "card":
                            builder.card = (jsonField.isNull() ? null : this.mCardParser.parse(jsonField));
                            break;
                        case "componentData":
                            builder.componentData = (jsonField.isNull() ? null : this.mComponentDataParser.parse(jsonField));
                            break;
                        case "component":
                            builder.component = (jsonField.isNull() ? null : this.mComponentParser.parse(jsonField));
                            break;
                        case "cardData":
                            builder.cardData = (jsonField.isNull() ? null : this.mCardDataParser.parse(jsonField));
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing UpdatableContent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }             
            return builder.build();
        }

        @Nonnull
        private UpdatableContent parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            UpdatableContent.Builder builder = new UpdatableContent.Builder();
            // The caller must leave the parser on this object's START_OBJECT. The loop then
            // advances one token at a time until isInsideObject rejects a token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a field name begins an entry, so any other token reached here is passed
                // over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // This moves from the name onto its value, so VALUE_NULL can be detected and each
                // child parser starts on its value's first token.
                parser.nextToken();
                JsonToken jsonFieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "cardContent":
                            builder.cardContent = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mCardContentParser.parse(parser));
                            break;
                        case "card":
                            builder.card = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mCardParser.parse(parser));
                            break;
                        case "componentData":
                            builder.componentData = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mComponentDataParser.parse(parser));
                            break;
                        case "component":
                            builder.component = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mComponentParser.parse(parser));
                            break;
                        case "cardData":
                            builder.cardData = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mCardDataParser.parse(parser));
                            break;
                        default:
                            // Unknown fields must be skipped. Jackson's skipChildren jumps from a
                            // nested object or array to its matching closing token, so their inner
                            // keys are not read as this object's own; for a scalar it does
                            // nothing.
                            parser.skipChildren();
                            break;  
                    }    
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing UpdatableContent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }                           
            return builder.build();
        }
    }

    /**
     * A mutable holder whose public nullable fields the parser fills directly. Nothing is checked
     * until build(), which may be called more than once and creates a new instance each time.
     */
    public static class Builder {
        @Nullable
        public CardContent cardContent;
        
        @Nullable
        public Card card;
        
        @Nullable
        public ComponentData componentData;
        
        @Nullable
        public Component component;
        
        @Nullable
        public CardData cardData;
        
        public Builder() {
        }

        public UpdatableContent build() {
            return new UpdatableContent(this);
        }
    }
}
