/*
 * Wraps a single required Updates object found under the JSON key updates. Its Parser reads from
 * either a JsonNode tree or a streaming JsonParser, passes that key's value to Updates.Parser,
 * ignores every other key and refuses to build unless updates was found and parsed. A missing key,
 * a JSON null or a caught contract failure inside updates all end with no UpdateDataBlob returned.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class UpdateDataBlob {
    @Nonnull
    public final Updates updates;

    private UpdateDataBlob(@Nonnull UpdateDataBlob.Builder builder) {
        // Guava's checkNotNull throws NullPointerException with this message if the builder's
        // updates is still null.
        this.updates = Preconditions.checkNotNull(builder.updates, "Unexpected null field: updates");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UpdateDataBlob)) {
            return false;
        }
        UpdateDataBlob that = (UpdateDataBlob) obj;
        // Equality and the hash code depend on updates alone.
        return Objects.equal(this.updates, that.updates);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.updates);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("updates", this.updates)
            .toString();
    }

    /** Parser class for converting from JSON to UpdateDataBlob */
    public static class Parser extends JacksonJsonParserBase<UpdateDataBlob> {
        private final Updates.Parser mUpdatesParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            // One Updates parser is created from the mapper and reused for every call.
            this.mUpdatesParser = new Updates.Parser(mapper);
        }

        @Override
        @Nonnull
        public UpdateDataBlob parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes whether parseInternal returns or throws.
            Object tree = proxy.beginTrace("UpdateDataBlob:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tree);
            }
        }

        @Override
        @Nonnull
        public UpdateDataBlob parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object parse = proxy.beginTrace("UpdateDataBlob:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(parse);
            }
        }

        @Nonnull
        private UpdateDataBlob parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "UpdateDataBlob");
            UpdateDataBlob.Builder builder = new UpdateDataBlob.Builder();
            // Only the updates key is read; every other key falls to default and is ignored.
            for (Iterator<String> iter = node.fieldNames(); iter.hasNext(); ) {
                String fieldName = iter.next();
                JsonNode jsonField = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "updates":
                            // A JSON null skips the child parser and leaves updates null, which
                            // the check after the loop then rejects.
                            builder.updates = (jsonField.isNull() ? null : this.mUpdatesParser.parse(jsonField));
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing UpdateDataBlob so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // This check runs after the loop, so the updates key may appear anywhere among
            // unrelated keys.
            JsonParsingUtils.checkNotNull(builder.updates, this, "updates");             
            return builder.build();
        }

        @Nonnull
        private UpdateDataBlob parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            UpdateDataBlob.Builder builder = new UpdateDataBlob.Builder();
            // The caller must leave the parser on this object's START_OBJECT. Each later token is
            // read until isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // This moves from the key onto its value, so Updates.Parser starts on the value's
                // first token.
                parser.nextToken();
                JsonToken jsonFieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "updates":
                            // In the streaming path a repeated updates key overwrites the earlier
                            // value, unless the later one fails its contract.
                            builder.updates = (jsonFieldToken == JsonToken.VALUE_NULL ? null : this.mUpdatesParser.parse(parser));
                            break;
                        default:
                            // Unknown keys with nested objects or arrays are skipped whole, so
                            // their inner keys are never taken for updates.
                            parser.skipChildren();
                            break;  
                    }    
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing UpdateDataBlob so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }   
            // This is the same required check as in the tree path.
            JsonParsingUtils.checkNotNull(builder.updates, this, "updates");            
            return builder.build();
        }
    }

    /**
     * The public field is filled directly by the parser and is checked only when build() runs the
     * constructor.
     */
    public static class Builder {
        @Nullable
        public Updates updates;
        
        public Builder() {
        }

        public UpdateDataBlob build() {
            return new UpdateDataBlob(this);
        }
    }
}
