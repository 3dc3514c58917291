/*
 * Holds a rating as a required pair of name and type, and reads it from JSON either as a Jackson
 * tree node or from a streaming JsonParser. Each public parse method wraps a private parseInternal
 * in a trace. parseInternal fills a Builder from the keys name and type, ignores every other key,
 * and reports a contract failure on one key without stopping. The constructor refuses a null name
 * or type, so a built Rating never holds null in either field.
 */
package com.amazon.atv.catalog.ratings;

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

public class Rating {
    public final String name;
    public final String type;

    /**
     * Guava's checkNotNull throws NullPointerException with the given message when either builder
     * field is null, so a builder missing name or type cannot produce a Rating.
     */
    protected Rating(final Rating.Builder builder) {
        this.name = Preconditions.checkNotNull(builder.name, "Unexpected null field: name");
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Rating)) {
            return false;
        } else {
            final Rating other = (Rating) obj;
            return Objects.equal(this.name, other.name) && Objects.equal(this.type, other.type);
        }
    }

    @Override
    public int hashCode() {
        // The hash depends only on name and type, which keeps it consistent with equals.
        return Objects.hashCode(new Object[] { this.name, this.type });
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", this.name).add("type", this.type).toString();
    }

    /**
     * Only the name and type keys are read; every other key is ignored, or skipped in the
     * streaming path.
     */
    public static class Parser extends JacksonJsonParserBase<Rating> {
        private final SimpleParsers.StringParser mbasicStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public Rating parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally so it closes even when parsing throws.
            final Object trace = proxy
                    .beginTrace("Rating:ParseTree");
            Rating result;
            try {
                result = this.parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }

            return result;
        }

        @Override
        @Nonnull
        public Rating parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy
                    .beginTrace("Rating:Parse");
            Rating result;
            try {
                result = this.parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }

            return result;
        }

        @Nonnull
        private Rating parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Non-object input is rejected before any key is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Rating");
            final Builder builder = new Builder();
            final Iterator<String> itr = jsonNode.fieldNames();

            while(itr.hasNext()) {
                final String key = itr.next();
                final JsonNode currentNode = jsonNode.get(key);

                try {
                    // The case constants are the hash codes of "name" and "type", and the equals
                    // test inside each case stops a colliding key from matching.
                    switch(key.hashCode()) {
                    case 3373707:
                        if(key.equals("name")) {
                            // A JSON null leaves name null, so the value then meets the final
                            // check and the constructor's non-null rule.
                            builder.name = currentNode.isNull()?null:this.mbasicStringParser.parse(currentNode);
                        }
                        break;
                    case 3575610:
                        if(key.equals("type")) {
                            builder.type = currentNode.isNull()?null:this.mbasicStringParser.parse(currentNode);
                        }
                        break;
                    }
                } catch (JsonContractException jsonContractException) {
                    // A failing key is reported and skipped, and the loop continues with the rest
                    // of the object.
                    ServiceTypesProxy.getInstance().exception(jsonContractException, key + " failed to parse when parsing Rating so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // With input {"name":"PG"}, type is still null here; if it reaches build, the
            // constructor throws NullPointerException.
            JsonParsingUtils.checkNotNull(builder.name, this, "name");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        @Nonnull
        private Rating parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The current token must be the object's opening token before fields are read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while(JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if(jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String key = jsonParser.getCurrentName();
                // Steps from the key to the value's first token, which the string parser then
                // reads.
                jsonParser.nextToken();
                final JsonToken currentToken = jsonParser.getCurrentToken();

                try {
                    switch(key.hashCode()) {
                    case 3373707:
                        if(key.equals("name")) {
                            builder.name = currentToken == JsonToken.VALUE_NULL?null:this.mbasicStringParser.parse(jsonParser);
                            // The continue bypasses skipChildren, which is only for keys not
                            // handled here.
                            continue;
                        }
                        break;
                    case 3575610:
                        if(key.equals("type")) {
                            builder.type = currentToken == JsonToken.VALUE_NULL?null:this.mbasicStringParser.parse(jsonParser);
                            continue;
                        }
                    }

                    // For an unhandled key with an object or array value, this skips to the
                    // matching end token so the loop resumes at the next key; a scalar value needs
                    // no skipping.
                    jsonParser.skipChildren();
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, key + " failed to parse when parsing Rating so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.name, this, "name");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }

    /**
     * A mutable holder filled by the parsers; build hands it to the constructor, which enforces
     * the non-null rule for both fields.
     */
    public static class Builder {
        public String name;
        public String type;

        public Rating build() {
            return new Rating(this);
        }
    }
}
