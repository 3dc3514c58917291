/*
 * Holds the parameters for a GetPlaybackRestrictions request: a locale, a list of identifiers, an
 * optional PIN proof and a flag for excluding viewing restrictions. These sit on top of the fields
 * inherited from GeoCustomerWithClientDetailsRequest, among them geoToken and client. The nested
 * Parser reads them from a JsonNode tree or a streaming JsonParser into a Builder, using a
 * ClientDetails.Parser for client and a ListParser of strings for identifiers. A field that breaks
 * the JSON contract is reported and skipped, and locale, geoToken, client and identifiers are then
 * checked before build.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This request represents the parameters needed for the GetPlaybackRestrictions API call.
 */
@SuppressWarnings("all")
public class GetPlaybackRestrictionsRequest extends GeoCustomerWithClientDetailsRequest {
    
    /**
     * Locale to compute the viewing restriction message
     */
    @Nonnull
    public final String locale;
    
    /**
     * This controls whether viewingRestrictions will be populated in videoPlaybackRestrictions.
     * It is false by default, so nothing is excluded from the response.
     */
    public final boolean excludeViewingRestrictions;
    
    /**
     * Optional pin proof sent along with the request.
     */
    @Nonnull
    public final Optional<String> pinProof;
    
    /**
     * List of identifiers sent from the client to compute the playback restrictions for.
     */
    @Nonnull
    public final ImmutableList<String> identifiers;
    
    private GetPlaybackRestrictionsRequest(final GetPlaybackRestrictionsRequest.Builder builder) {
        super(builder);
        // locale and identifiers are required: Preconditions.checkNotNull throws
        // NullPointerException with the given message when the builder left either of them null.
        locale = Preconditions.checkNotNull(builder.locale, "Unexpected null field: locale");
        // Copied as it is; a builder that never set the flag yields false.
        excludeViewingRestrictions = builder.excludeViewingRestrictions;
        // A null builder value becomes Optional.absent(), so pinProof itself is never null and
        // callers test isPresent instead.
        pinProof = Optional.fromNullable(builder.pinProof);
        identifiers = Preconditions.checkNotNull(builder.identifiers, "Unexpected null field: identifiers");
    }
    
    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GetPlaybackRestrictionsRequest)) {
            return false;
        }
        final GetPlaybackRestrictionsRequest other = (GetPlaybackRestrictionsRequest) object;
        // Compares the inherited state first and then each field declared here; the boolean is
        // autoboxed for Objects.equal, and two absent pinProof values compare equal.
        return super.equals(object) && Objects.equal(locale, other.locale) && Objects.equal(excludeViewingRestrictions, other.excludeViewingRestrictions) && Objects.equal(pinProof, other.pinProof) && Objects.equal(identifiers, other.identifiers);
    }
    
    @Override
    public int hashCode() {
        // The parent hash is folded in as the first element, followed by the four fields in
        // declaration order; the flag contributes Boolean's hash, 1231 for true or 1237 for false.
        return Objects.hashCode(super.hashCode(), locale, excludeViewingRestrictions, pinProof, identifiers);
    }
    
    @Override
    public String toString() {
        // Lists only the four fields declared here, not the inherited ones; an unset pinProof
        // prints as Optional.absent().
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("locale", locale);
        toStringHelper.add("excludeViewingRestrictions", excludeViewingRestrictions);
        toStringHelper.add("pinProof", pinProof);
        toStringHelper.add("identifiers", identifiers);
        return toStringHelper.toString();
    }
    
    @SuppressWarnings("all")
    public static class Parser extends JacksonJsonParserBase<GetPlaybackRestrictionsRequest> {
        
        private final ClientDetails.Parser mClientDetailsParser;
        
        /**
         * Wraps the shared StringParser so that the identifiers value is read as a list of
         * strings.
         */
        private final ListParser<String> mboundedIdentifierListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        
        private final SimpleParsers.StringParser mlocaleParser = SimpleParsers.StringParser.INSTANCE;
        
        private final SimpleParsers.StringParser mpinProofParser = SimpleParsers.StringParser.INSTANCE;
        
        private final SimpleParsers.StringParser mgeoTokenParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The ClientDetails parser is built once on this Parser's ObjectMapper and reused for
            // each client value.
            mClientDetailsParser = new ClientDetails.Parser(objectMapper);
        }
        
        @Override
        @Nonnull
        public GetPlaybackRestrictionsRequest parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object handle = stp.beginTrace("GetPlaybackRestrictionsRequest:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                stp.endTrace(handle);
            }
        }
        
        @Override
        @Nonnull
        public GetPlaybackRestrictionsRequest parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object handle = stp.beginTrace("GetPlaybackRestrictionsRequest:Parse");
            try {
                return parseInternal(jp);
            } finally {
                stp.endTrace(handle);
            }
        }
        
        @Nonnull
        private GetPlaybackRestrictionsRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object root is rejected before any builder work.
            JsonParsingUtils.throwIfNotObject(node, "GetPlaybackRestrictionsRequest");
            final GetPlaybackRestrictionsRequest.Builder retObject = new GetPlaybackRestrictionsRequest.Builder();
            for(final Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                final String field = it.next();
                final JsonNode current = node.get(field);
                try {
                    // Keys not listed here are ignored, and a JSON null leaves the builder field
                    // null, except for the primitive flag below.
                    switch(field)
                    {
                        case "locale":
                            retObject.locale = (current.isNull() ? null : mlocaleParser.parse(current));
                            break;
                        case "geoToken":
                            retObject.geoToken = (current.isNull() ? null : mgeoTokenParser.parse(current));
                            break;
                        case "client":
                            retObject.client = (current.isNull() ? null : mClientDetailsParser.parse(current));
                            break;
                        case "excludeViewingRestrictions":
                            // A boolean field cannot hold null, so a null here becomes a contract
                            // failure; it is caught below and reported, and the flag keeps its
                            // false default, as for a body whose excludeViewingRestrictions is
                            // null.
                            if (current.isNull()) {
                                throw new JsonContractException("primitive field excludeViewingRestrictions can't be null");
                            }
                            retObject.excludeViewingRestrictions = SimpleParsers.parsePrimitiveBoolean(current);
                            break;
                        case "pinProof":
                            retObject.pinProof = (current.isNull() ? null : mpinProofParser.parse(current));
                            break;
                        case "identifiers":
                            retObject.identifiers = (current.isNull() ? null : mboundedIdentifierListParser.parse(current));
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A failed field is reported and skipped so the rest of the object is still
                    // read; the field keeps its earlier value, null or false.
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing GetPlaybackRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required checks run after all keys are read, so key order does not matter;
            // pinProof and excludeViewingRestrictions are optional and are not checked.
            JsonParsingUtils.checkNotNull(retObject.locale, this, "locale");
            JsonParsingUtils.checkNotNull(retObject.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(retObject.client, this, "client");
            JsonParsingUtils.checkNotNull(retObject.identifiers, this, "identifiers");
            return retObject.build();
        }
        
        @Nonnull
        private GetPlaybackRestrictionsRequest parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final GetPlaybackRestrictionsRequest.Builder retObject = new GetPlaybackRestrictionsRequest.Builder();
            // Precondition: the parser must already sit on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken current;
            while(JsonValidator.isInsideObject(current = jp.nextToken())) {
                if (current == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Steps onto the value so that the null test and the parsers below see it
                    // rather than the key.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();
                    try {
                        switch(fieldName)
                        {
                            case "locale":
                                retObject.locale = (currentToken == JsonToken.VALUE_NULL ? null : mlocaleParser.parse(jp));
                                break;
                            case "geoToken":
                                retObject.geoToken = (currentToken == JsonToken.VALUE_NULL ? null : mgeoTokenParser.parse(jp));
                                break;
                            case "client":
                                retObject.client = (currentToken == JsonToken.VALUE_NULL ? null : mClientDetailsParser.parse(jp));
                                break;
                            case "excludeViewingRestrictions":
                                // A null flag becomes a caught contract failure here too;
                                // skipChildren in the handler does nothing on the null token, so
                                // the loop carries on at the next key.
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field excludeViewingRestrictions can't be null");
                                }
                                retObject.excludeViewingRestrictions = SimpleParsers.parsePrimitiveBoolean(jp);
                                break;
                            case "pinProof":
                                retObject.pinProof = (currentToken == JsonToken.VALUE_NULL ? null : mpinProofParser.parse(jp));
                                break;
                            case "identifiers":
                                // If a key repeats, the later value overwrites the earlier one,
                                // since each case simply assigns the builder field.
                                retObject.identifiers = (currentToken == JsonToken.VALUE_NULL ? null : mboundedIdentifierListParser.parse(jp));
                                break;
                            default:
                                // Unknown keys are skipped whole: skipChildren jumps a nested
                                // object or array and leaves a scalar where it is.
                                jp.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // Skipping first passes over a failed value whose opening token is still
                        // current, so its inner keys are not read as fields of this request.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetPlaybackRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // The same four required fields as the tree path, so both entry points apply the same
            // presence rules.
            JsonParsingUtils.checkNotNull(retObject.locale, this, "locale");
            JsonParsingUtils.checkNotNull(retObject.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(retObject.client, this, "client");
            JsonParsingUtils.checkNotNull(retObject.identifiers, this, "identifiers");
            return retObject.build();
        }
    }
    
    /**
     * Fields start null, and excludeViewingRestrictions starts false; the Parser assigns them,
     * inherited ones included, directly rather than through setters.
     */
    @SuppressWarnings("all")
    public static class Builder extends GeoCustomerWithClientDetailsRequest.Builder {
        
        /**
         * Locale to compute the viewing restriction message
         */
        @Nonnull
        public String locale;
        
        /**
         * This controls whether viewingRestrictions will be populated in videoPlaybackRestrictions.
         * It is false by default, so nothing is excluded from the response.
         */
        public boolean excludeViewingRestrictions;
        
        /**
         * Optional pin proof sent along with the request.
         */
        @Nonnull
        public String pinProof;
        
        /**
         * List of identifiers sent from the client to compute the playback restrictions for.
         */
        @Nonnull
        public ImmutableList<String> identifiers;
        
        public Builder() {
            
        }
        
        /**
         * For a builder filled by hand, only the constructors' checks apply: this class's
         * constructor requires locale and identifiers and leaves pinProof and the flag optional.
         */
        public GetPlaybackRestrictionsRequest build() {
            return new GetPlaybackRestrictionsRequest(this);
        }
    }
}
