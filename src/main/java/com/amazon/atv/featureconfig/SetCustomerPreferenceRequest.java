/*
 * Models a request that carries a request id, a string-to-string map of feature preferences, an
 * optional scope, a client id and a feature name, and reads it from JSON. Parser can start from a
 * JsonNode tree or from a streaming JsonParser. Either way it fills a mutable Builder one field at
 * a time, checks that the four required fields are set, and calls build. The private constructor
 * then enforces the same rule again with Guava preconditions. Only scope may be missing, and it
 * ends up as an Optional.
 */
package com.amazon.atv.featureconfig;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Fields are final and the only constructor is private, so instances come only from Builder.build.
 */
public class SetCustomerPreferenceRequest {
    public final String requestId;
    public final ImmutableMap<String, String> featurePreferences;
    public final Optional<Scope> scope;
    public final String clientId;
    public final String featureName;

    /**
     * Throws NullPointerException naming the field when any of the four required builder fields is
     * null. A null builder.scope does not fail but becomes Optional.absent(), so a missing scope
     * and an explicit JSON null scope end up the same.
     */
    private SetCustomerPreferenceRequest (Builder builder) {
        requestId = Preconditions.checkNotNull(builder.requestId, "Unexpected null field: requestId");
        featurePreferences = Preconditions.checkNotNull(builder.featurePreferences, "Unexpected null field: featurePreferences");
        scope = Optional.fromNullable(builder.scope);
        clientId = Preconditions.checkNotNull(builder.clientId, "Unexpected null field: clientId");
        featureName = Preconditions.checkNotNull(builder.featureName, "Unexpected null field: featureName");
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SetCustomerPreferenceRequest)) {
            return false;
        }
        final SetCustomerPreferenceRequest other = (SetCustomerPreferenceRequest)obj;
        // Objects.equal is null-safe and Optional compares by its contents, so two requests that
        // both have an absent scope are equal when the other four fields match.
        return Objects.equal(this.requestId, other.requestId) && Objects.equal(this.featurePreferences, other.featurePreferences) && Objects.equal(this.scope, other.scope) && Objects.equal(this.clientId, other.clientId) && Objects.equal(this.featureName, other.featureName);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal requests get equal hash
        // codes.
        return Objects.hashCode(this.requestId, this.featurePreferences, this.scope, this.clientId, this.featureName);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("requestId", this.requestId).add("featurePreferences", this.featurePreferences).add("scope", this.scope).add("clientId", this.clientId).add("featureName", this.featureName).toString();
    }
    
    public static class Parser extends JacksonJsonParserBase<SetCustomerPreferenceRequest> {
        /**
         * Field parsers are built once per Parser and reused on every call; the three string
         * fields all share StringParser.INSTANCE.
         */
        private final EnumParser<Scope> mScopeParser;
        private final MapParser<String,String> mFeaturePreferencesParser;
        private final SimpleParsers.StringParser mrequestIdParser;
        private final SimpleParsers.StringParser mclientIdParser;
        private final SimpleParsers.StringParser mfeatureNameParser;
        
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mScopeParser = EnumParser.newParser(Scope.class);
            mFeaturePreferencesParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mrequestIdParser = SimpleParsers.StringParser.INSTANCE;
            mclientIdParser = SimpleParsers.StringParser.INSTANCE;
            mfeatureNameParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        @Nonnull
        @Override
        public SetCustomerPreferenceRequest parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            // The trace handle is ended in finally, so the trace closes even when parsing throws.
            final Object stHandle = stProxy.beginTrace("SetCustomerPreferenceRequest:ParseTree");
            try {
                return this.parseInternal(root);
            }
            finally {
                stProxy.endTrace(stHandle);
            }
        }
        
        @Nonnull
        @Override
        public SetCustomerPreferenceRequest parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree overload, but under its own label.
            final Object stHandle = stProxy.beginTrace("SetCustomerPreferenceRequest:Parse");
            try {
                return this.parseInternal(jp);
            }
            finally {
                stProxy.endTrace(stHandle);
            }
        }
        
        @Nonnull
        private SetCustomerPreferenceRequest parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "SetCustomerPreferenceRequest");
            final Builder builder = new Builder();
            final Iterator<String> fieldNameIter = root.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode currentNode = root.get(fieldName);
                try {
                    // Unknown field names match no case and are ignored. A JSON null stores null
                    // in the builder: for a required field that later fails the checks below, and
                    // for scope it gives an absent Optional.
                    switch (fieldName) {
                        case "requestId":
                            builder.requestId = (currentNode.isNull() ? null : this.mrequestIdParser.parse(currentNode));
                            continue;
                        case "featurePreferences":
                            builder.featurePreferences = (currentNode.isNull() ? null : this.mFeaturePreferencesParser.parse(currentNode));
                            continue;
                        case "scope":
                            builder.scope = (currentNode.isNull() ? null : this.mScopeParser.parse(currentNode));
                            continue;
                        case "clientId":
                            builder.clientId = (currentNode.isNull() ? null : this.mclientIdParser.parse(currentNode));
                            continue;
                        case "featureName":
                            builder.featureName = (currentNode.isNull() ? null : this.mfeatureNameParser.parse(currentNode));
                            continue;
                    }
                }
                catch (JsonContractException ex) {
                    final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
                    stProxy.exception(ex, fieldName + " failed to parse when parsing SetCustomerPreferenceRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run after the loop, so a field that is missing and one whose value
            // failed to parse are both caught. For example,
            // {"requestId":"r","clientId":"c","featureName":"f"} gets through the loop but fails
            // here on featurePreferences.
            JsonParsingUtils.checkNotNull(builder.requestId, this, "requestId");
            JsonParsingUtils.checkNotNull(builder.featurePreferences, this, "featurePreferences");
            JsonParsingUtils.checkNotNull(builder.clientId, this, "clientId");
            JsonParsingUtils.checkNotNull(builder.featureName, this, "featureName");
            final SetCustomerPreferenceRequest obj = builder.build();
            return obj;
        }
        
        @Nonnull
        private SetCustomerPreferenceRequest parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on the object's START_OBJECT token; the loop then reads
            // tokens until isInsideObject reports that the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves onto the field's value, so startToken is its first token, for example
                // VALUE_NULL, or START_OBJECT for the map.
                jp.nextToken();
                final JsonToken startToken = jp.getCurrentToken();
                try {
                    // Each known case ends with continue and so skips skipChildren below, because
                    // its parser has already consumed the value. A repeated field name overwrites
                    // the earlier value in the builder.
                    switch (fieldName) {
                        case "requestId":
                            builder.requestId = (startToken == JsonToken.VALUE_NULL ? null : this.mrequestIdParser.parse(jp));
                            continue;
                        case "featurePreferences":
                            builder.featurePreferences = (startToken == JsonToken.VALUE_NULL ? null : this.mFeaturePreferencesParser.parse(jp));
                            continue;
                        case "scope":
                            builder.scope = (startToken == JsonToken.VALUE_NULL ? null : this.mScopeParser.parse(jp));
                            continue;
                        case "clientId":
                            builder.clientId = (startToken == JsonToken.VALUE_NULL ? null : this.mclientIdParser.parse(jp));
                            continue;
                        case "featureName":
                            builder.featureName = (startToken == JsonToken.VALUE_NULL ? null : this.mfeatureNameParser.parse(jp));
                            continue;
                    }
                    // Reached only for unknown fields. skipChildren steps past a nested object or
                    // array so its inner field names are not read as this object's, and does
                    // nothing for a scalar.
                    jp.skipChildren();
                }
                catch (JsonContractException ex) {
                    final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
                    stProxy.exception(ex, fieldName + " failed to parse when parsing SetCustomerPreferenceRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Applies the same required-field rule as the tree path.
            JsonParsingUtils.checkNotNull(builder.requestId, this, "requestId");
            JsonParsingUtils.checkNotNull(builder.featurePreferences, this, "featurePreferences");
            JsonParsingUtils.checkNotNull(builder.clientId, this, "clientId");
            JsonParsingUtils.checkNotNull(builder.featureName, this, "featureName");
            final SetCustomerPreferenceRequest obj = builder.build();
            return obj;
        }
    }
    
    /**
     * Mutable holder whose public fields the parsers fill one at a time. Nothing is checked until
     * build, and each call to build makes a new request.
     */
    public static class Builder
    {
        public String requestId;
        public ImmutableMap<String, String> featurePreferences;
        public Scope scope;
        public String clientId;
        public String featureName;
        
        public SetCustomerPreferenceRequest build() {
            return new SetCustomerPreferenceRequest(this);
        }
    }
}
