/*
 * Models a single-page response and parses it from JSON. The class extends BaseResponse, and its
 * Builder extends BaseResponse.Builder. The parser writes debugAttributes into that inherited
 * builder field and page into the field declared here, then build() hands the whole builder up
 * through both constructors. Parsing takes either a JsonNode tree or a streaming JsonParser, each
 * wrapped in a ServiceTypesProxy trace that is ended in finally. A JsonContractException in one
 * field is reported and parsing goes on; page is required only after every field has been read.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GetPageResponse extends BaseResponse {
    @Nonnull
    public final PageBase page;
    
    private GetPageResponse(@Nonnull final GetPageResponse.Builder builder) {
        // super(builder) must run first and takes the inherited fields from the same builder. Then
        // page must be non-null, or a NullPointerException naming the field is thrown.
        super(builder);
        page = Preconditions.checkNotNull(builder.page, "Unexpected null field: page");
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetPageResponse)) {
            return false;
        }
        final GetPageResponse other = (GetPageResponse) obj;
        // Leaves the inherited fields to BaseResponse.equals, then compares page.
        return super.equals(other) && Objects.equal(page, other.page);
    }
    
    @Override
    public int hashCode() {
        // Feeds the base hash in as one value alongside page, which keeps hashCode in step with
        // equals.
        return Objects.hashCode(super.hashCode(), page);
    }
    
    @Override
    public String toString() {
        // Prints only page, so inherited fields such as debugAttributes do not appear.
        return MoreObjects.toStringHelper(this).add("page", page).toString();
    }
    
    public static class Builder extends BaseResponse.Builder {
        /**
         * Holds whatever PageBase the parser produces for the page key.
         */
        @Nullable
        public PageBase page;
        
        @Nonnull
        public GetPageResponse build() {
            return new GetPageResponse(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<GetPageResponse> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // debugAttributes is parsed as a JSON object with DebugType enum keys, and each value
            // is an array of DebugAttribute items collected into an ImmutableList.
            mDebugAttributesParser = MapParser.<DebugType, ImmutableList<DebugAttribute>>newParser(EnumParser.<DebugType>newParser(DebugType.class), ListParser.<DebugAttribute>newParser(new DebugAttribute.Parser(objectMapper)));
            mPageBaseParser = new PageBase.Parser(objectMapper);
        }
        
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;
        
        private final PageBase.Parser mPageBaseParser;
        
        @Override
        @Nonnull
        public GetPageResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // ParseTree labels the tree path, as opposed to Parse on the streaming path.
            final Object trace = proxy.beginTrace("GetPageResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Override
        @Nonnull
        public GetPageResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetPageResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        private GetPageResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "GetPageResponse");
            final GetPageResponse.Builder account = new GetPageResponse.Builder();
            final Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                final JsonNode child = node.get(key);
                try {
                    // Keys other than debugAttributes and page match no case and are ignored.
                    switch(key) {
                    case "debugAttributes": {
                        // debugAttributes is a field inherited from BaseResponse.Builder, and a
                        // JSON null stores null there.
                        account.debugAttributes = child.isNull() ? null : mDebugAttributesParser.parse(child);
                        break;
                    }
                    case "page": {
                        // A JSON null leaves page null, which the check after the loop then
                        // catches.
                        account.page = child.isNull() ? null : mPageBaseParser.parse(child);
                        break;
                    }
                    }
                } catch (final JsonContractException e) {
                    // One field's failure is reported and the loop continues; for example, a bad
                    // debugAttributes value does not stop page from being read.
                    ServiceTypesProxy.getInstance().exception(e, ("" + key + " failed to parse when parsing GetPageResponse so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            // page is checked only here, so a key that was missing, null or failed to parse is
            // caught after all fields have been tried.
            JsonParsingUtils.<PageBase>checkNotNull(account.page, this, "page");
            return account.build();
        }
        
        @Nonnull
        private GetPageResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonToken token;
            final GetPageResponse.Builder account = new GetPageResponse.Builder();
            // The parser must already be on the object's START_OBJECT token when this method is
            // called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject((token = parser.nextToken()))) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Advances from the field name onto its value before any sub-parser reads it.
                parser.nextToken();
                final JsonToken internalToken = parser.getCurrentToken();
                try {
                    switch(key) {
                    case "debugAttributes": {
                        account.debugAttributes = internalToken == JsonToken.VALUE_NULL ? null : mDebugAttributesParser.parse(parser);
                        break;
                    }
                    case "page": {
                        account.page = internalToken == JsonToken.VALUE_NULL ? null : mPageBaseParser.parse(parser);
                        break;
                    }
                    default: {
                        // Skips a nested object or array under an unknown key so its contents are
                        // not read as fields of this object.
                        parser.skipChildren();
                    }
                    }
                } catch (final JsonContractException e) {
                    // If the failed value's opening token is still current, skipChildren passes
                    // over the rest of it before the next field is read.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, ("" + key + " failed to parse when parsing GetPageResponse so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            JsonParsingUtils.<PageBase>checkNotNull(account.page, this, "page");
            return account.build();
        }
    }
}
