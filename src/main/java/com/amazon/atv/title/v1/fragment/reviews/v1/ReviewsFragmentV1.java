/*
 * Extends ReviewsFragment with an optional AmazonRating and reads the whole fragment from JSON,
 * either from a Jackson tree or from a streaming JsonParser. The Parser owns one
 * AmazonRating.Parser and passes it the rating value, while validUntil and version, fields
 * inherited from ReviewsFragment.Builder, are read as strings by SimpleParsers.StringParser. Each
 * parseInternal fills a Builder one field at a time and logs and skips any field that fails its
 * contract. It then checks version before Builder.build hands the builder to the superclass
 * constructor and wraps rating in an Optional.
 */
package com.amazon.atv.title.v1.fragment.reviews.v1;

import com.amazon.atv.title.v1.ReviewsFragment;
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

public class ReviewsFragmentV1 extends ReviewsFragment {
    public final Optional<AmazonRating> rating;
    
    private ReviewsFragmentV1(ReviewsFragmentV1.Builder builder) {
        super(builder);
        // Optional.fromNullable turns a rating that was missing, JSON null or failed to parse into
        // Optional.absent, so the field itself is never null.
        this.rating = Optional.fromNullable(builder.rating);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        
        if (!(o instanceof ReviewsFragmentV1)) {
            return false;
        }
        
        ReviewsFragmentV1 other = (ReviewsFragmentV1) o;
        // super.equals compares the inherited state, and it runs only after o is known to be a
        // ReviewsFragmentV1.
        return super.equals(o) && Objects.equal(this.rating, other.rating);        
    }
    
    @Override
    public int hashCode() {
        // Folds super.hashCode into the result so the hash covers the same state that equals
        // compares.
        return Objects
            .hashCode(
                super.hashCode(),
                this.rating);    
    }
    
    @Override
    public String toString() {
        // Only rating is printed; nothing from the superclass is added to this string.
        return MoreObjects
            .toStringHelper(this)
            .add("rating", this.rating)
            .toString();        
    }

    public static class Parser extends JacksonJsonParserBase<ReviewsFragmentV1> {
        /**
         * Built once in the constructor from the same ObjectMapper and reused for every rating
         * value this parser reads.
         */
        private final AmazonRating.Parser mAmazonRatingParser;
        private final SimpleParsers.StringParser mFragmentVersionParser;
        private final SimpleParsers.StringParser mValidUntilTimestampParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mAmazonRatingParser = new AmazonRating.Parser(objectMapper);
            // Both string fields share the single StringParser.INSTANCE.
            this.mFragmentVersionParser = SimpleParsers.StringParser.INSTANCE;
            this.mValidUntilTimestampParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        @Nonnull
        @Override
        public ReviewsFragmentV1 parse(@Nonnull JsonNode json) throws IOException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();                    
            Object token = stp.beginTrace("ReviewsFragmentV1:ParseTree");  
            try {
                return this.parseInternal(json);
            }
            finally {
                // In finally so the trace ends even when parsing throws.
                stp.endTrace(token);
            }
        }
        
        @Nonnull
        @Override
        public ReviewsFragmentV1 parse(@Nonnull JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();                   
            Object token = stp.beginTrace("ReviewsFragmentV1:Parse");  
            try {
                return this.parseInternal(jp);
            }
            finally {
                stp.endTrace(token);
            }
        }

        @Nonnull
        private ReviewsFragmentV1 parseInternal(@Nonnull JsonNode json) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(json, "ReviewsFragmentV1");
            Builder builder = new Builder();
            
            Iterator<String> jn = json.fieldNames();
            while(jn.hasNext()) {
                String fieldName = jn.next();
                JsonNode fieldNode = json.get(fieldName);
                try {
                    switch(fieldName) {
                        case "rating":
                            // A JSON null is allowed and leaves rating null. Otherwise the node
                            // goes through the traced AmazonRating.Parser.parse, where a failure
                            // on count or value is logged inside AmazonRating and does not reach
                            // the catch here.
                            builder.rating = fieldNode.isNull() ?
                                    null :
                                    this.mAmazonRatingParser.parse(fieldNode);
                            break;
                        case "validUntil":
                            builder.validUntil = fieldNode.isNull() ?
                                    null :
                                    this.mValidUntilTimestampParser.parse(fieldNode);
                            break;
                        case "version":
                            builder.version = fieldNode.isNull() ?
                                    null :
                                    this.mFragmentVersionParser.parse(fieldNode);
                            break;
                            
                    }
                } catch(JsonContractException exception) {
                    // A field whose parse throws JsonContractException keeps its earlier value,
                    // null unless set before, and the loop moves on to the next name.
                    ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                    stp.exception(exception, fieldName + 
                                    " failed to parse when parsing ReviewsFragmentV1 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // version is the only field checked once all names are read; rating and validUntil may
            // still be null when build runs.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");            
            return builder.build();                        
        }
        
        @Nonnull
        private ReviewsFragmentV1 parseInternal(@Nonnull JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();                        
            // Precondition: jp must already rest on the fragment's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);            

            while(JsonValidator.isInsideObject(jp.nextToken())) {
                if(jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = jp.getCurrentName();      
                    // After this nextToken, jp sits on the value's first token; for rating that is
                    // START_OBJECT, which is exactly the token AmazonRating.Parser checks for
                    // before reading.
                    JsonToken fieldToken = jp.nextToken();
                    try {
                        switch(fieldName) {
                            case "rating":
                                // Testing fieldToken for VALUE_NULL means a null is never passed
                                // to a sub-parser; jp already rests on it, and the loop's next
                                // nextToken moves past it.
                                builder.rating = fieldToken == JsonToken.VALUE_NULL ?
                                        null :
                                        this.mAmazonRatingParser.parse(jp);
                                break;
                            case "validUntil":
                                builder.validUntil = fieldToken == JsonToken.VALUE_NULL ?
                                        null :
                                        this.mValidUntilTimestampParser.parse(jp);
                                break;
                            case "version":
                                builder.version = fieldToken == JsonToken.VALUE_NULL ?
                                        null :
                                        this.mFragmentVersionParser.parse(jp);
                                break;
                            default:
                                // Unknown field: skip its whole value
                                jp.skipChildren();
                        }
                    } catch(JsonContractException exception) {
                        ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                        stp.exception(exception, fieldName + 
                                                " failed to parse when parsing ReviewsFragmentV1 so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
               
            }


            // Applies the same post-loop check as the tree path, so both inputs treat version
            // alike.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }

    public static class Builder extends ReviewsFragment.Builder {
        /**
         * Stays null unless a non-null rating value is parsed; the constructor turns null into
         * Optional.absent.
         */
        public AmazonRating rating;
        
        /**
         * The superclass constructor reads validUntil and version from this same builder, so all
         * three fields travel in one object.
         */
        public ReviewsFragmentV1 build() {
            return new ReviewsFragmentV1(this);
        }
    }
}
