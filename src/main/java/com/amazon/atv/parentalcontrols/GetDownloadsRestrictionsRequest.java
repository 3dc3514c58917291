/*
 * Holds a request made of a locale and two string lists, profileACIs and identifiers, on top of
 * the fields inherited from GeoCustomerRequest, together with a Builder and a JSON Parser. The
 * Parser mirrors the tree and streaming pair used for GetBrowseRestrictionsRequest. Each entry
 * point is traced through ServiceTypesProxy and hands off to a parseInternal that fills the
 * Builder field by field. Fields that fail are logged and passed over. After the loop, locale,
 * profileACIs, the inherited geoToken and identifiers are checked before build(). The constructor
 * also rejects null values for the three fields this class declares.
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * GetDownloadsRestrictionsRequest
 *
 * Request for the parental-control restrictions that apply to downloads.
 */
public class GetDownloadsRestrictionsRequest extends GeoCustomerRequest {

    /**
     * Never null in a built instance, because the constructor checks it, as it does locale and
     * profileACIs.
     */
    public final ImmutableList<String> identifiers;
    public final String locale;
    public final ImmutableList<String> profileACIs;

    /**
     * Checks run in the order locale, profileACIs, identifiers, so when several are null the
     * NullPointerException names the first. For example, it names locale when both locale and
     * identifiers are missing.
     */
    private GetDownloadsRestrictionsRequest(@Nonnull final Builder builder) {
        super(builder);

        this.locale = Preconditions.checkNotNull(builder.locale, "Unexpected null field: locale");
        this.profileACIs = Preconditions.checkNotNull(builder.profileACIs, "Unexpected null field: profileACIs");
        this.identifiers = Preconditions.checkNotNull(builder.identifiers, "Unexpected null field: identifiers");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        // The instanceof test admits subclass instances; inherited fields are compared through
        // super.equals.
        if (!(obj instanceof GetDownloadsRestrictionsRequest)) {
            return false;
        }

        final GetDownloadsRestrictionsRequest that = (GetDownloadsRestrictionsRequest)obj;

        // Equal only when the inherited fields match and locale and both lists match; the lists
        // are compared with their own equals.
        return super.equals(obj)
            && Objects.equal(this.locale, that.locale)
            && Objects.equal(this.profileACIs, that.profileACIs)
            && Objects.equal(this.identifiers, that.identifiers);
    }

    @Override
    public int hashCode() {
        // Hashes the superclass value with the same three fields that equals uses, which keeps
        // hashCode consistent with equals.
        return Objects.hashCode(super.hashCode(),
            this.locale,
            this.profileACIs,
            this.identifiers);
    }

    @Override
    public String toString() {
        // Only this class's three fields are shown; inherited fields such as geoToken are not
        // included.
        return MoreObjects.toStringHelper(this)
            .add("locale", this.locale)
            .add("profileACIs", this.profileACIs)
            .add("identifiers", this.identifiers)
            .toString();
    }

    /**
     * Builder for {@link GetDownloadsRestrictionsRequest}
     */
    public static class Builder extends GeoCustomerRequest.Builder {

        /**
         * All three start null, so each must be set before build(). geoToken is not declared here
         * and comes from the GeoCustomerRequest Builder.
         */
        public String locale;
        public ImmutableList<String> profileACIs;
        public ImmutableList<String> identifiers;

        /**
         * @return a new {@link GetDownloadsRestrictionsRequest}
         */
        public GetDownloadsRestrictionsRequest build() {
            // Creates a new request from the Builder's current values on each call; a null in any
            // of the three local fields throws.
            return new GetDownloadsRestrictionsRequest(this);
        }
    }

    /**
     * Parser for {@link GetDownloadsRestrictionsRequest}
     */
    public static class Parser extends JacksonJsonParserBase<GetDownloadsRestrictionsRequest> {

        /**
         * The two list parsers are built the same way, each reading an array through the shared
         * StringParser for its elements.
         */
        private final ListParser<String> mprofileACIListParser;
        private final ListParser<String> mboundedIdentifierListParser;
        /**
         * locale and geoToken both use the StringParser singleton.
         */
        private final SimpleParsers.StringParser mlocaleParser;
        private final SimpleParsers.StringParser mgeoTokenParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mprofileACIListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            this.mboundedIdentifierListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            this.mlocaleParser = SimpleParsers.StringParser.INSTANCE;
            this.mgeoTokenParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public GetDownloadsRestrictionsRequest parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            @Nonnull final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            @Nonnull final Object traceLog = serviceTypes.beginTrace("GetDownloadsRestrictionsRequest:ParseTree");
            // The finally block ends the trace even when parsing throws.
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypes.endTrace(traceLog);
            }
        }

        @Nonnull
        @Override
        public GetDownloadsRestrictionsRequest parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            @Nonnull final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            @Nonnull final Object traceLog = serviceTypes.beginTrace("GetDownloadsRestrictionsRequest:Parse");
            // Streaming entry point; it expects the parser to be on the object's START_OBJECT
            // token, which parseInternal verifies.
            try {
                return parseInternal(jp);
            } finally {
                serviceTypes.endTrace(traceLog);
            }
        }

        /**
         * This is the main parsing method for GetDownloadsRestrictionsRequest. There is an exact
         * analog for the method below, so be sure to make any update to the parsing code in both
         * methods.
         */
        @Nonnull
        private GetDownloadsRestrictionsRequest parseInternal(@Nonnull final JsonNode root)
                                                        throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before the Builder is filled.
            JsonParsingUtils.throwIfNotObject(root, "GetDownloadsRestrictionsRequest");
            final GetDownloadsRestrictionsRequest.Builder builder = new GetDownloadsRestrictionsRequest.Builder();
            Iterator<String> iter = root.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                JsonNode node = root.get(fieldName);

                // A contract failure in one field is logged by the catch below and leaves that
                // Builder field at its earlier value, null by default.
                try {
                    switch (fieldName) {
                        case "locale":
                            // An explicit JSON null sets the field to null; the check after the
                            // loop decides whether that is acceptable.
                            if (!node.isNull()) {
                                builder.locale = this.mlocaleParser.parse(node);
                            } else {
                                builder.locale = null;
                            }
                            break;

                        case "profileACIs":
                            if (!node.isNull()) {
                                builder.profileACIs = this.mprofileACIListParser.parse(node);
                            } else {
                                builder.profileACIs = null;
                            }
                            break;

                        // geoToken goes into the inherited Builder field and, unlike in
                        // GetBrowseRestrictionsRequest, is among the required checks after the
                        // loop.
                        case "geoToken":
                            if (!node.isNull()) {
                                builder.geoToken = this.mgeoTokenParser.parse(node);
                            } else {
                                builder.geoToken = null;
                            }
                            break;

                        case "identifiers":
                            if (!node.isNull()) {
                                builder.identifiers = this.mboundedIdentifierListParser.parse(node);
                            } else {
                                builder.identifiers = null;
                            }
                            break;

                        // Unknown fields in the tree are ignored without any reading.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Logs the failure with the field name and keeps parsing the remaining fields.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "GetDownloadsRestrictionsRequest so we may drop this from the response (if field was required)." +
                        " Will try to continue parsing.");
                } // end catch block
            } // end while
            // The four fields read above are all checked here; geoToken is the one this class's
            // constructor does not check itself.
            JsonParsingUtils.checkNotNull(builder.locale, this, "locale");
            JsonParsingUtils.checkNotNull(builder.profileACIs, this, "profileACIs");
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            // The constructor repeats the null checks for locale, profileACIs and identifiers.
            return builder.build();
        }

        /**
         * This is the main parsing method for GetDownloadsRestrictionsRequest. There is an exact
         * analog for the method above, so be sure to make any update to the parsing code in both
         * methods.
         */
        @Nonnull
        private GetDownloadsRestrictionsRequest parseInternal(@Nonnull final JsonParser jp)
                                        throws IOException, JsonParseException, JsonContractException {

            final GetDownloadsRestrictionsRequest.Builder builder = new GetDownloadsRestrictionsRequest.Builder();

            // The parser must start on this object's START_OBJECT token; the loop's first
            // nextToken moves past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Ends when isInsideObject rejects the current token; tokens other than field names
            // are skipped by the check below.
            for (JsonToken activeToken = jp.nextToken(); JsonValidator.isInsideObject(activeToken); activeToken =
                     jp.nextToken()) {
                // Check token, must be a field
                if (activeToken != JsonToken.FIELD_NAME) {
                    continue;
                } // end if

                // Otherwise get the key off the top of the stack
                final String fieldName = jp.getCurrentName();

                // Steps from the field name to its value, so the null tests compare the value's
                // token and the sub-parser starts there.
                activeToken = jp.nextToken();

                try {
                    switch (fieldName) {
                        case "locale":
                            if (activeToken != JsonToken.VALUE_NULL) {
                                builder.locale = this.mlocaleParser.parse(jp);
                            } else {
                                builder.locale = null;
                            }
                            break;

                        case "profileACIs":
                            if (activeToken != JsonToken.VALUE_NULL) {
                                // The list parser gets the stream positioned on the value's first
                                // token, which for a well-formed list is START_ARRAY.
                                builder.profileACIs = this.mprofileACIListParser.parse(jp);
                            } else {
                                builder.profileACIs = null;
                            }
                            break;

                        case "geoToken":
                            if (activeToken != JsonToken.VALUE_NULL) {
                                builder.geoToken = this.mgeoTokenParser.parse(jp);
                            } else {
                                builder.geoToken = null;
                            }
                            break;

                        case "identifiers":
                            if (activeToken != JsonToken.VALUE_NULL) {
                                builder.identifiers = this.mboundedIdentifierListParser.parse(jp);
                            } else {
                                builder.identifiers = null;
                            }
                            break;
                        default:
                            // Consumes a nested object or array under an unknown name so its inner
                            // fields are not read as top-level fields; a scalar value needs
                            // nothing skipped.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Same recovery as the tree version: log and continue with the next token.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "GetDownloadsRestrictionsRequest so we may drop this from the response (if field was required)." +
                        " Will try to continue parsing.");
                } // end catch block
            } // end for
            // Same required-field checks as the tree version, run after the whole object has been
            // read.
            JsonParsingUtils.checkNotNull(builder.locale, this, "locale");
            JsonParsingUtils.checkNotNull(builder.profileACIs, this, "profileACIs");
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            // Building applies the constructor's null checks on the three local fields.
            return builder.build();
        }
    }
}
