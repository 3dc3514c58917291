/*
 * Models a request for airing restrictions, adding an optional intent and a list of identifiers to
 * the geo token, client details and other state inherited from
 * GeoCustomerWithClientDetailsRequest, and builds it from JSON. Callers, or the nested Parser,
 * fill the public fields of a Builder and call build(), which copies them into final fields.
 * Parser accepts either a JsonNode tree or a streaming JsonParser that sits on an object. Both
 * paths handle the same four field names and log and skip a field whose value fails to parse. They
 * then check that geoToken, client and identifiers were set before building.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import javax.annotation.Nullable;

public class GetAiringRestrictionsRequest extends GeoCustomerWithClientDetailsRequest {
    /** The intent for the request. */
    public final Optional<RequestIntent> intent;

    /**
     * Never null once constructed, because the constructor rejects a null list.
     */
    @Nonnull
    public final ImmutableList<String> identifiers;

    /**
     * The superclass constructor reads its own fields from the same builder first; intent is then
     * wrapped so that an unset or JSON-null intent becomes Optional.absent() rather than null.
     */
    private GetAiringRestrictionsRequest(@Nonnull final Builder builder) {
        super(builder);
        this.intent = Optional.fromNullable(builder.intent);
        // Guava's checkNotNull throws NullPointerException with this message, so calling build()
        // on a Builder whose identifiers were never assigned fails here.
        this.identifiers = Preconditions.checkNotNull(builder.identifiers, "Unexpected null field: identifiers");
    }

    /**
    *
    * Builder for {@link GetAiringRestrictionsRequest}.
    */
    public static class Builder extends GeoCustomerWithClientDetailsRequest.Builder {
        /** The intent for the request. */
        @Nullable
        public RequestIntent intent;

        /**
         * A new Builder leaves this null; it must be assigned before build() or the constructor
         * throws.
         */
        @Nonnull
        public ImmutableList<String> identifiers;

        /**
         * Each call creates a new request from the builder's current field values, so the builder
         * can be changed and built again.
         */
        public GetAiringRestrictionsRequest build() {
            return new GetAiringRestrictionsRequest(this);
        }
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAiringRestrictionsRequest)) {
            return false;
        }
        final GetAiringRestrictionsRequest that = (GetAiringRestrictionsRequest) obj;
        // Inherited fields are compared through super.equals and then this class's two fields;
        // hashCode mixes super.hashCode() with the same two fields, so equal requests hash alike.
        return super.equals(obj)
                && Objects.equal(this.intent, that.intent)
                && Objects.equal(this.identifiers, that.identifiers);
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(super.hashCode(), intent, identifiers);
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Only intent and identifiers are printed; inherited fields such as geoToken and client do
        // not appear in this string.
        return MoreObjects.toStringHelper(this)
                .add("intent", intent)
                .add("identifiers", identifiers)
                .toString();
    }

    /**
     * Holds one sub-parser per field kind, created once per Parser instance and reused for every
     * request it parses.
     */
    public static class Parser extends JacksonJsonParserBase<GetAiringRestrictionsRequest> {
        private final EnumParser<RequestIntent> mrequestIntentParser = EnumParser.newParser(RequestIntent.class);
        /**
         * Parses a JSON array by applying the shared string parser to each element, producing the
         * ImmutableList stored in identifiers.
         */
        private final ListParser<String> mboundedIdentifierListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final ClientDetails.Parser mClientDetailsParser;
        private final SimpleParsers.StringParser mgeoTokenParser;

        /**
         * The same mapper is handed to the superclass and to the nested ClientDetails parser, so
         * both parse with one configuration.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mClientDetailsParser = new ClientDetails.Parser(mapper);
            mgeoTokenParser = SimpleParsers.StringParser.INSTANCE;
        }

         /**
          * Tree entry point: parseInternal runs inside a trace with the ParseTree suffix, and the
          * trace is closed in finally so it ends even when parsing throws.
          */
         @Override
        @Nonnull
        public GetAiringRestrictionsRequest parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTreeTrace = serviceTypesProxy.beginTrace("GetAiringRestrictionsRequest:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(parseTreeTrace);
            }
        }

        /**
         * Streaming entry point, traced the same way under its own name so the two input forms can
         * be told apart.
         */
        @Override
        @Nonnull
        public GetAiringRestrictionsRequest parse(final @Nonnull JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTrace = serviceTypesProxy.beginTrace("GetAiringRestrictionsRequest:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        private GetAiringRestrictionsRequest parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
                JsonContractException {
            // Rejects input that is not a JSON object before any field is read, so arrays and
            // scalars never reach the loop.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetAiringRestrictionsRequest");
            final GetAiringRestrictionsRequest.Builder builder = new GetAiringRestrictionsRequest.Builder();
            final Iterator<String> fieldNameIterator = jsonNode.fieldNames();

            // Walks every field present; names other than the four handled fall to default and are
            // ignored. An explicit JSON null stores null in the builder, which ends as
            // Optional.absent() for intent and fails the checks below for a required field.
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode childNode = jsonNode.get(fieldName);

                // A JsonContractException from one field is logged through ServiceTypesProxy and
                // swallowed, leaving that builder field as it was, so the remaining fields are
                // still read.
                try {
                    switch(fieldName) {
                        case "geoToken":
                            builder.geoToken = childNode.isNull() ? null : this.mgeoTokenParser.parse(childNode);
                            break;
                        case "client":
                            builder.client = childNode.isNull() ? null : this.mClientDetailsParser.parse(childNode);
                            break;
                        case "intent":
                            builder.intent = childNode.isNull() ? null : this.mrequestIntentParser.parse(childNode);
                            break;
                        case "identifiers":
                            builder.identifiers = childNode.isNull() ? null : this.mboundedIdentifierListParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch(final JsonContractException e) {
                    //If a field is required, an error will be thrown after parsing while validating the built object.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            //Note that validation is done before build() is called.
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            // Like the geoToken check above, these run before build(), so a missing field is
            // reported by JsonParsingUtils with this parser and the field name instead of
            // surfacing as the constructor's NullPointerException for identifiers. Example:
            // {"geoToken":"g","client":{...}} passes the geoToken and client checks and stops at
            // identifiers.
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            return builder.build();
        }

        @Nonnull
        private GetAiringRestrictionsRequest parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {

            final GetAiringRestrictionsRequest.Builder builder = new GetAiringRestrictionsRequest.Builder();
            // Checks that the caller left the parser on START_OBJECT; this method does not advance
            // to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token, and the loop ends once isInsideObject rejects the
            // token; tokens other than field names are passed over by the if below.
            while(JsonValidator.isInsideObject(parser.nextToken()))
            {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the field name to its value, so the null test and the sub-parser
                    // both see the value's first token.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        // Each case assigns the builder field directly, so in the stream a name
                        // that appears twice keeps its later value.
                        switch(fieldName) {
                            case "geoToken":
                                builder.geoToken = token == JsonToken.VALUE_NULL ? null : this.mgeoTokenParser.parse(parser);
                                break;
                            case "client":
                                builder.client = token == JsonToken.VALUE_NULL ? null : this.mClientDetailsParser.parse(parser);
                                break;
                            case "intent":
                                builder.intent = token == JsonToken.VALUE_NULL ? null : this.mrequestIntentParser.parse(parser);
                                break;
                            case "identifiers":
                                builder.identifiers = token == JsonToken.VALUE_NULL ? null : this.mboundedIdentifierListParser.parse(parser);
                                break;
                            default:
                                // Unknown fields must still be consumed: skipChildren jumps past a
                                // nested object or array, and for a scalar the value token is
                                // already current, so the next nextToken moves past it.
                                parser.skipChildren();
                                break;
                        }
                    } catch(final JsonContractException e) {
                        // If the failing value's opening token is still current, this skips its
                        // contents, so the loop resumes at the next field name rather than inside
                        // the broken value.
                        parser.skipChildren();
                        //If a field is required, an error will be thrown after parsing while validating the built object.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAiringRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            //Note that validation is done before build() is called.
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            // These are the same required-field checks as the tree path, again run before build().
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");

            return builder.build();
        }
    }
}
