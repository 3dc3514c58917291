/*
 * Represents one change record with a required op string, a required sourceTime number, a required
 * path string and an optional UpdatableContent value. Its Parser reads the JSON from either a
 * JsonNode tree or a streaming JsonParser, sets Builder fields per known key and delegates value
 * to UpdatableContent.Parser, so the nested object is decoded in the same pass. After the loop the
 * three required fields are checked before build(). A required field that is missing, null or
 * fails to parse means no Update is returned, while the same problems in value only leave it
 * absent.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Update {
    @Nonnull
    public final String op;
    
    /**
     * This is whatever LongParser produced from the sourceTime key, and it is never null once
     * built.
     */
    @Nonnull
    public final Long sourceTime;
    
    public final Optional<UpdatableContent> value;
    
    @Nonnull
    public final String path;

    /**
     * Guava's Preconditions.checkNotNull throws NullPointerException with the given message, so
     * build() on a builder lacking op, sourceTime or path fails. Only value may be null, and it
     * becomes absent.
     */
    private Update(@Nonnull Update.Builder builder) {
        this.op = Preconditions.checkNotNull(builder.op, "Unexpected null field: op");
        this.sourceTime = Preconditions.checkNotNull(builder.sourceTime, "Unexpected null field: sourceTime");
        this.value = Optional.fromNullable(builder.value);
        this.path = Preconditions.checkNotNull(builder.path, "Unexpected null field: path");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Update)) {
            return false;
        }
        Update that = (Update) obj;
        // All four fields are compared, including the nested value through its own equals, so
        // Updates from separate parses with identical contents are equal.
        return Objects.equal(this.op, that.op) && 
            Objects.equal(this.sourceTime, that.sourceTime) && 
            Objects.equal(this.value, that.value) && 
            Objects.equal(this.path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.op, this.sourceTime, this.value, this.path);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("op", this.op)
            .add("sourceTime", this.sourceTime)
            .add("value", this.value)
            .add("path", this.path)
            .toString();
    }

    /** Parser class for converting from JSON to Update */
    public static class Parser extends JacksonJsonParserBase<Update> {
        private final UpdatableContent.Parser mUpdatableContentParser;

        private final SimpleParsers.StringParser mStringParser;

        private final SimpleParsers.LongParser mLongParser;

        /**
         * The content parser is built per Parser from the mapper, while the string and long
         * parsers are shared INSTANCE objects.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mUpdatableContentParser = new UpdatableContent.Parser(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mLongParser = SimpleParsers.LongParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Update parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when parsing throws.
            Object tree = proxy.beginTrace("Update:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tree);
            }
        }

        @Override
        @Nonnull
        public Update parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object parse = proxy.beginTrace("Update:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(parse);
            }
        }

        @Nonnull
        private Update parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "Update");
            Update.Builder builder = new Update.Builder();
            // Example: {"op":"a","sourceTime":7,"path":"b"} sets three builder fields and leaves
            // value null, which gives an Update whose value is absent.
            for (Iterator<String> iter = node.fieldNames(); iter.hasNext(); ) {
                String fieldName = iter.next();
                JsonNode jsonField = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "op":
                            // A JSON null stores null without calling the parser. For op,
                            // sourceTime and path, that null then fails the required-field checks
                            // after the loop.
                            builder.op = (jsonField.isNull() ? null : this.mStringParser.parse(jsonField));
                            break;
                        case "sourceTime":
                            builder.sourceTime = (jsonField.isNull() ? null : this.mLongParser.parse(jsonField));
                            break;
                        case "value":
                            builder.value = (jsonField.isNull() ? null : this.mUpdatableContentParser.parse(jsonField));
                            break;
                        case "path":
                            builder.path = (jsonField.isNull() ? null : this.mStringParser.parse(jsonField));
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing Update so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run only after every key has been seen, because the keys may arrive in
            // any order. If any required field is still null, no Update is returned, either from
            // this check or from the Preconditions in the constructor.
            JsonParsingUtils.checkNotNull(builder.op, this, "op");
            JsonParsingUtils.checkNotNull(builder.sourceTime, this, "sourceTime");
            JsonParsingUtils.checkNotNull(builder.path, this, "path");             
            return builder.build();
        }

        @Nonnull
        private Update parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Update.Builder builder = new Update.Builder();
            // The caller must leave the parser on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // This steps onto the value so that the null test and the child parsers see the
                // value's first token.
                parser.nextToken();
                JsonToken jsonFieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "op":
                            builder.op = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser));
                            break;
                        case "sourceTime":
                            builder.sourceTime = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mLongParser.parse(parser));
                            break;
                        case "value":
                            builder.value = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mUpdatableContentParser.parse(parser));
                            break;
                        case "path":
                            builder.path = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser));
                            break;
                        default:
                            // A nested object or array under an unknown key is skipped whole, so
                            // its inner keys are not mistaken for op, path or the other fields
                            // here.
                            parser.skipChildren();
                            break;  
                    }    
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing Update so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }   
            // These are the same required-field checks as in the tree path.
            JsonParsingUtils.checkNotNull(builder.op, this, "op");
            JsonParsingUtils.checkNotNull(builder.sourceTime, this, "sourceTime");
            JsonParsingUtils.checkNotNull(builder.path, this, "path");            
            return builder.build();
        }
    }

    /**
     * Fields are public and unchecked until build(), whose constructor enforces the three required
     * ones.
     */
    public static class Builder {
        @Nullable
        public String op;
        
        @Nullable
        public Long sourceTime;
        
        @Nullable
        public UpdatableContent value;
        
        @Nullable
        public String path;
        
        public Builder() {
        }

        public Update build() {
            return new Update(this);
        }
    }
}
