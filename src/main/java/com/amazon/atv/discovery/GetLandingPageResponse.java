/*
 * Models a landing-page response and turns JSON into it. The Parser accepts either a parsed
 * JsonNode tree or a streaming JsonParser. Each public parse wraps a private parseInternal in a
 * ServiceTypesProxy trace, which a finally block ends even when parsing throws. Both paths read
 * the keys landingPage and debugAttributes into a Builder, report a JsonContractException from one
 * field through ServiceTypesProxy and keep reading the rest. They then check landingPage after the
 * loop and call build(), whose constructor requires a non-null landingPage and wraps
 * debugAttributes in Optional.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A landing page response
 */
public class GetLandingPageResponse {
    /**
     * A landing page.
     */
    @Nonnull
    public final Page landingPage;
    
    /**
     * Landing Page Debug Attributes
     */
    @Nonnull
    public final Optional<ImmutableMap<DebugType, ImmutableList<DebugAttribute>>> debugAttributes;
    
    /**
     * A null landingPage throws NullPointerException naming the field, while a null
     * debugAttributes becomes Optional.absent().
     */
    private GetLandingPageResponse(@Nonnull final GetLandingPageResponse.Builder builder) {
        landingPage = Preconditions.checkNotNull(builder.landingPage, "Unexpected null field: landingPage");
        debugAttributes = Optional.fromNullable(builder.debugAttributes);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetLandingPageResponse)) {
            return false;
        }
        final GetLandingPageResponse other = (GetLandingPageResponse) obj;
        // Both fields take part, and debugAttributes compares as an Optional, so two responses
        // differ when only one carries debug data.
        return Objects.equal(landingPage, other.landingPage) && Objects.equal(debugAttributes, other.debugAttributes);
    }
    
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal responses hash alike.
        return Objects.hashCode(landingPage, debugAttributes);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("landingPage", landingPage).add("debugAttributes", debugAttributes).toString();
    }
    
    /**
     * The parsers fill this holder field by field; either field may stay null until build()
     * enforces landingPage.
     */
    public static class Builder {
        /**
         * A landing page.
         */
        @Nullable
        public Page landingPage;
        
        /**
         * Landing Page Debug Attributes
         */
        @Nullable
        public ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes;
        
        @Nonnull
        public GetLandingPageResponse build() {
            return new GetLandingPageResponse(this);
        }
    }
    
    /**
     * Its sub-parsers are created once in the constructor and reused on every call to parse.
     */
    public static class Parser extends JacksonJsonParserBase<GetLandingPageResponse> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mPageParser = new Page.Parser(objectMapper);
            // debugAttributes is read as a JSON object. EnumParser turns its keys into DebugType
            // values, and each value is an array whose elements DebugAttribute.Parser turns into
            // an ImmutableList.
            mDebugAttributesParser = MapParser.<DebugType, ImmutableList<DebugAttribute>>newParser(EnumParser.<DebugType>newParser(DebugType.class), ListParser.<DebugAttribute>newParser(new DebugAttribute.Parser(objectMapper)));
        }
        
        private final Page.Parser mPageParser;
        
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;
        
        @Override
        @Nonnull
        public GetLandingPageResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace label ParseTree marks the tree path and Parse marks the streaming path, so
            // the timings of the two can be told apart.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetLandingPageResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Override
        @Nonnull
        public GetLandingPageResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetLandingPageResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        private GetLandingPageResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "GetLandingPageResponse");
            final GetLandingPageResponse.Builder account = new GetLandingPageResponse.Builder();
            final Iterator<String> iterator = node.fieldNames();
            // Keys other than the two handled match no case and are ignored. Their values sit in
            // the tree already, so nothing needs skipping, unlike the streaming path.
            while (iterator.hasNext()) {
                final String key = iterator.next();
                final JsonNode child = node.get(key);
                try {
                    switch(key) {
                    case "debugAttributes": {
                        // An explicit JSON null stores null, the same as a missing key, so the
                        // Optional is absent after build.
                        account.debugAttributes = child.isNull() ? null : mDebugAttributesParser.parse(child);
                        break;
                    }
                    case "landingPage": {
                        // A null landingPage is stored here without complaint, because the
                        // requirement is enforced only after the loop.
                        account.landingPage = child.isNull() ? null : mPageParser.parse(child);
                        break;
                    }
                    }
                } catch (final JsonContractException e) {
                    // Catching per field means that a malformed debugAttributes object, for
                    // example, is reported and dropped while landingPage can still be read.
                    // Exceptions other than JsonContractException, such as IOException, are not
                    // caught and end parsing.
                    ServiceTypesProxy.getInstance().exception(e, ("" + key + " failed to parse when parsing GetLandingPageResponse so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            // Checking after the loop means a landingPage that was missing, null or failed to
            // parse is caught once every other field has been tried. Without the check, build()
            // would still reach Preconditions.checkNotNull in the constructor.
            JsonParsingUtils.<Page>checkNotNull(account.landingPage, this, "landingPage");
            return account.build();
        }
        
        @Nonnull
        private GetLandingPageResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonToken token;
            final GetLandingPageResponse.Builder account = new GetLandingPageResponse.Builder();
            // Precondition: the parser must already be on the object's START_OBJECT token, because
            // this method does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject((token = parser.nextToken()))) {
                // Only field names start a step, and other tokens seen here are passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Moves onto the value, so each sub-parser is handed the parser positioned at the
                // value's first token.
                parser.nextToken();
                final JsonToken internalToken = parser.getCurrentToken();
                try {
                    switch(key) {
                    case "debugAttributes": {
                        account.debugAttributes = internalToken == JsonToken.VALUE_NULL ? null : mDebugAttributesParser.parse(parser);
                        break;
                    }
                    case "landingPage": {
                        account.landingPage = internalToken == JsonToken.VALUE_NULL ? null : mPageParser.parse(parser);
                        break;
                    }
                    default: {
                        // For unknown keys, skipChildren jumps over a nested object or array so
                        // its inner field names are not read as this object's. For a scalar it
                        // does nothing, because the value is a single token already consumed.
                        parser.skipChildren();
                    }
                    }
                } catch (final JsonContractException e) {
                    // After a failed field, skipChildren skips the value if the parser is still on
                    // its opening token, so the loop can resume at the next field of this object.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, ("" + key + " failed to parse when parsing GetLandingPageResponse so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            // This is the same required check as on the tree path, applied once the closing token
            // ends the loop.
            JsonParsingUtils.<Page>checkNotNull(account.landingPage, this, "landingPage");
            return account.build();
        }
    }
}
