/*
 * Holds a request made of two booleans and a BrowseType on top of the fields inherited from
 * CustomerClientRequest, with a mutable Builder and a JSON Parser that produces instances. The
 * Parser has two entry points, one over a Jackson tree node and one over a streaming JsonParser.
 * Each wraps its work in a ServiceTypesProxy trace and hands off to a matching parseInternal. Both
 * parseInternal methods walk the object's fields and fill a Builder. A field that fails with
 * JsonContractException is logged and passed over. After the loop the required fields are checked
 * and build() is called, so any change to field handling must be made in both methods.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

/**
 * GetBrowseRestrictionsRequest
 *
 * Request for the parental-control restrictions that apply when browsing.
 */
public class GetBrowseRestrictionsRequest extends CustomerClientRequest {

    /**
     * Comes from the Builder. A JSON null for this field is refused by the parser, so in that case
     * it keeps the Builder default of false.
     */
    public final boolean kidFriendly;
    /**
     * Never null in a built instance, because the constructor rejects a null Builder type.
     */
    public final BrowseType type;
    public final boolean onlyAllowedRatings;

    /**
     * Runs the superclass constructor first so inherited state comes from the same Builder, then
     * copies this class's three values. A null type throws NullPointerException with a message
     * naming the field.
     */
    private GetBrowseRestrictionsRequest(@Nonnull final Builder builder) {
        super(builder);

        this.kidFriendly = builder.kidFriendly;
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        this.onlyAllowedRatings = builder.onlyAllowedRatings;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        // The instanceof test, unlike a class comparison, lets a subclass instance pass; inherited
        // fields are then compared by super.equals.
        if (!(obj instanceof GetBrowseRestrictionsRequest)) {
            return false;
        }

        final GetBrowseRestrictionsRequest that = (GetBrowseRestrictionsRequest)obj;

        // Equal only when the inherited fields and all three local fields match; the booleans are
        // boxed for Objects.equal and compared by value.
        return super.equals(obj)
            && Objects.equal(this.kidFriendly, that.kidFriendly)
            && Objects.equal(this.type, that.type)
            && Objects.equal(this.onlyAllowedRatings, that.onlyAllowedRatings);
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the same three fields that equals compares, so equal
        // requests produce equal hashes.
        return Objects.hashCode(super.hashCode(),
            this.kidFriendly,
            this.type,
            this.onlyAllowedRatings);
    }

    @Override
    public String toString() {
        // Shows only this class's three fields; inherited state does not appear because
        // super.toString is not called.
        return MoreObjects.toStringHelper(this)
            .add("kidFriendly", this.kidFriendly)
            .add("type", this.type)
            .add("onlyAllowedRatings", this.onlyAllowedRatings)
            .toString();
    }

    /**
     * Builder for {@link GetBrowseRestrictionsRequest}
     */
    public static class Builder extends CustomerClientRequest.Builder {

        /**
         * Public so the Parser can set them directly. The booleans start false and type starts
         * null, so a Builder whose type is never set fails in build().
         */
        public boolean kidFriendly;
        public BrowseType type;
        public boolean onlyAllowedRatings;

        /**
         * @return a new {@link GetBrowseRestrictionsRequest}
         */
        public GetBrowseRestrictionsRequest build() {
            // Each call creates a new request from the Builder's current values. This class's own
            // values are a primitive pair and an enum, so later Builder changes do not alter a
            // request already built.
            return new GetBrowseRestrictionsRequest(this);
        }
    }

    /**
     * Parser for {@link GetBrowseRestrictionsRequest}
     */
    public static class Parser extends JacksonJsonParserBase<GetBrowseRestrictionsRequest> {

        /**
         * Nested parser for the client object, built with the same ObjectMapper as this parser.
         */
        private final Client.Parser mClientParser;
        /**
         * All three string parsers hold the shared StringParser.INSTANCE; the separate fields only
         * record which request field each one serves.
         */
        private final SimpleParsers.StringParser mmarketplaceIdParser;
        private final SimpleParsers.StringParser mlegacyCustomerIdParser;
        private final SimpleParsers.StringParser midentityContextParser;
        /**
         * Turns the JSON type value into a BrowseType constant.
         */
        private final EnumParser<BrowseType> mbrowseTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mClientParser = new Client.Parser(objectMapper);
            this.midentityContextParser = SimpleParsers.StringParser.INSTANCE;
            this.mlegacyCustomerIdParser = SimpleParsers.StringParser.INSTANCE;
            this.mmarketplaceIdParser = SimpleParsers.StringParser.INSTANCE;
            this.mbrowseTypeParser = EnumParser.newParser(BrowseType.class);
        }

        @Nonnull
        @Override
        public GetBrowseRestrictionsRequest parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            @Nonnull final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            @Nonnull final Object traceLog = serviceTypes.beginTrace("GetBrowseRestrictionsRequest:ParseTree");
            // The finally block ends the trace whether parseInternal returns or throws, so every
            // beginTrace is paired with an endTrace.
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypes.endTrace(traceLog);
            }
        }

        @Nonnull
        @Override
        public GetBrowseRestrictionsRequest parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            @Nonnull final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            @Nonnull final Object traceLog = serviceTypes.beginTrace("GetBrowseRestrictionsRequest:Parse");
            // The trace label is Parse rather than ParseTree, which separates streaming parses
            // from tree parses; parseInternal requires the parser to already sit on the object's
            // START_OBJECT token.
            try {
                return parseInternal(jp);
            } finally {
                serviceTypes.endTrace(traceLog);
            }
        }

        /**
         * This is the main parsing method for GetBrowseRestrictionsRequest. There is an exact
         * analog for the method below, so be sure to make any update to the parsing code in both
         * methods.
         */
        @Nonnull
        private GetBrowseRestrictionsRequest parseInternal(@Nonnull final JsonNode root)
                                                        throws IOException, JsonContractException {
            // Rejects anything other than a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "GetBrowseRestrictionsRequest");
            final GetBrowseRestrictionsRequest.Builder builder = new GetBrowseRestrictionsRequest.Builder();
            // Visits only the fields present in the node; absent fields leave the Builder defaults
            // in place.
            Iterator<String> iter = root.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                JsonNode node = root.get(fieldName);

                // Each field has its own try, so a contract failure in one field is logged and the
                // loop moves to the next. The Builder field keeps its earlier value, which is null
                // or false by default.
                try {
                    switch (fieldName) {
                        case "marketplaceId":
                            // An explicit JSON null clears the value instead of failing; whether
                            // the field is required is decided only after the loop.
                            if (!node.isNull()) {
                                builder.marketplaceId = this.mmarketplaceIdParser.parse(node);
                            } else {
                                builder.marketplaceId = null;
                            }
                            break;

                        case "client":
                            if (!node.isNull()) {
                                builder.client = this.mClientParser.parse(node);
                            } else {
                                builder.client = null;
                            }
                            break;

                        // customerId and identityContext are not among the checks after the loop,
                        // so a missing or null value here still lets parsing finish.
                        case "customerId":
                            if (!node.isNull()) {
                                builder.customerId = this.mlegacyCustomerIdParser.parse(node);
                            } else {
                                builder.customerId = null;
                            }
                            break;

                        case "identityContext":
                            if (!node.isNull()) {
                                builder.identityContext = this.midentityContextParser.parse(node);
                            } else {
                                builder.identityContext = null;
                            }
                            break;
                        case "kidFriendly":
                            // A JSON null cannot become a primitive boolean. The thrown exception
                            // is caught below, so input such as {"kidFriendly": null} is logged
                            // and leaves the field false.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field kidFriendly can't be null");
                            }
                            builder.kidFriendly = SimpleParsers.parsePrimitiveBoolean(node);
                            break;

                        case "type":
                            if (!node.isNull()) {
                                builder.type = this.mbrowseTypeParser.parse(node);
                            } else {
                                builder.type = null;
                            }
                            break;

                        case "onlyAllowedRatings":
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field onlyAllowedRatings can't be null");
                            }
                            builder.onlyAllowedRatings = SimpleParsers.parsePrimitiveBoolean(node);
                            break;

                        // Unknown fields are ignored. A tree needs nothing consumed here, unlike
                        // the streaming version.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Logs the failure with the field name and continues; the message notes the
                    // request may be dropped only if the field was required.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "GetBrowseRestrictionsRequest so we may drop this from the response (if field was required)." +
                        " Will try to continue parsing.");
                } // end catch block
            } // end while
            // Required fields are checked once all fields are read, so the order of fields in the
            // JSON does not matter.
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.kidFriendly, this, "kidFriendly");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.onlyAllowedRatings, this, "onlyAllowedRatings");
            // The constructor still applies its own null check on type, so a null type cannot
            // produce an instance.
            return builder.build();
        }

        /**
         * This is the main parsing method for GetBrowseRestrictionsRequest. There is an exact
         * analog for the method above, so be sure to make any update to the parsing code in both
         * methods.
         */
        @Nonnull
        private GetBrowseRestrictionsRequest parseInternal(@Nonnull final JsonParser jp)
                                        throws IOException, JsonParseException, JsonContractException {

            final GetBrowseRestrictionsRequest.Builder builder = new GetBrowseRestrictionsRequest.Builder();

            // The parser must be positioned on this request's START_OBJECT token when called; the
            // loop then begins by advancing past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Reads token by token and stops as soon as isInsideObject rejects the current token.
            for (JsonToken activeToken = jp.nextToken(); JsonValidator.isInsideObject(activeToken); activeToken =
                     jp.nextToken()) {
                // Check token, must be a field
                if (activeToken != JsonToken.FIELD_NAME) {
                    // Tokens other than field names are passed over without action.
                    continue;
                } // end if

                // Otherwise get the key off the top of the stack
                final String fieldName = jp.getCurrentName();

                // Moves from the field name onto its value, so the null checks below test the
                // value's token and each sub-parser starts on that token.
                activeToken = jp.nextToken();

                try {
                    // Applies the same field rules as the tree version. If a name appears twice,
                    // it is parsed twice and the later successful value wins.
                    switch (fieldName) {
                        case "marketplaceId":
                            if (activeToken != JsonToken.VALUE_NULL) {
                                builder.marketplaceId = this.mmarketplaceIdParser.parse(jp);
                            } else {
                                builder.marketplaceId = null;
                            }
                            break;

                        case "client":
                            if (activeToken != JsonToken.VALUE_NULL) {
                                builder.client = this.mClientParser.parse(jp);
                            } else {
                                builder.client = null;
                            }
                            break;

                        case "customerId":
                            if (activeToken != JsonToken.VALUE_NULL) {
                                builder.customerId = this.mlegacyCustomerIdParser.parse(jp);
                            } else {
                                builder.customerId = null;
                            }
                            break;

                        case "identityContext":
                            if (activeToken != JsonToken.VALUE_NULL) {
                                builder.identityContext = this.midentityContextParser.parse(jp);
                            } else {
                                builder.identityContext = null;
                            }
                            break;
                        case "kidFriendly":
                            if (activeToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field kidFriendly can't be null");
                            }
                            builder.kidFriendly = SimpleParsers.parsePrimitiveBoolean(jp);
                            break;

                        case "type":
                            if (activeToken != JsonToken.VALUE_NULL) {
                                builder.type = this.mbrowseTypeParser.parse(jp);
                            } else {
                                builder.type = null;
                            }
                            break;

                        case "onlyAllowedRatings":
                            if (activeToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field onlyAllowedRatings can't be null");
                            }
                            builder.onlyAllowedRatings = SimpleParsers.parsePrimitiveBoolean(jp);
                            break;
                        default:
                            // skipChildren consumes a nested object or array belonging to an
                            // unknown field, so its inner field names are not read as fields of
                            // this request; for a scalar value it does nothing.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Same recovery as the tree version: the failure is logged and the loop reads
                    // the next token.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "GetBrowseRestrictionsRequest so we may drop this from the response (if field was required)." +
                        " Will try to continue parsing.");
                } // end catch block
            } // end for
            // Same required-field checks as the tree version, run only after the closing token
            // ends the loop.
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.kidFriendly, this, "kidFriendly");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.onlyAllowedRatings, this, "onlyAllowedRatings");
            // Reaching build() still passes through the constructor's null check on type.
            return builder.build();
        }
    }
}
