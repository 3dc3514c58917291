/*
 * Models a request that carries title identifiers, the current territory and an optional intent,
 * on top of the client data kept by InternationalCustomerClientRequest, and builds it from JSON.
 * Parser reads either a JsonNode tree or a streaming JsonParser, sends each known field to its own
 * field parser and stores the result on a Builder. After reading, it requires client, identifiers
 * and currentTerritory before calling build. Builder.build passes itself to the private
 * constructor, which wraps intent in an Optional and throws NullPointerException for a null
 * identifiers or currentTerritory, so direct construction faces the same two checks as parsing.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Request to get the input titles along with their parental control restrictions.
 */
public class GetIntlTitleRestrictionsRequest extends InternationalCustomerClientRequest {
    /**
     * Absent when the builder's intent was null, which covers an omitted field, a JSON null and a
     * value that failed to parse.
     */
    public final Optional<RequestIntent> intent;
    public final ImmutableList<String> identifiers;
    public final String currentTerritory;

    private GetIntlTitleRestrictionsRequest(final Builder builder) {
        super(builder);
        this.intent = Optional.fromNullable(builder.intent);
        // Guava's checkNotNull throws NullPointerException with the given message, so a Builder
        // without identifiers or currentTerritory cannot be built even outside the parser; client
        // is not checked here.
        this.identifiers = Preconditions.checkNotNull(builder.identifiers, "Unexpected null field: identifiers");
        this.currentTerritory = Preconditions.checkNotNull(builder.currentTerritory, "Unexpected null field: currentTerritory");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetIntlTitleRestrictionsRequest)) {
            return false;
        }

        final GetIntlTitleRestrictionsRequest other = (GetIntlTitleRestrictionsRequest) obj;
        // Includes the superclass comparison, so two requests with equal fields of their own but
        // different inherited data are not equal; hashCode mixes in super.hashCode() to stay
        // consistent with this.
        return super.equals(obj) &&
                Objects.equal(intent, other.intent) &&
                Objects.equal(identifiers, other.identifiers) &&
                Objects.equal(currentTerritory, other.currentTerritory);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), intent, identifiers, currentTerritory);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("intent", intent)
                .add("identifiers", identifiers)
                .add("currentTerritory", currentTerritory)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetIntlTitleRestrictionsRequest> {
        /**
         * Field parsers are created once per Parser and reused for every parse call; the client
         * parser needs the ObjectMapper, so it is set in the constructor.
         */
        private final com.amazon.avod.util.json.EnumParser<RequestIntent> mrequestIntentParser = com.amazon.avod.util.json.EnumParser.newParser(RequestIntent.class);
        private final com.amazon.avod.util.json.ListParser<String> midentifierListParser = com.amazon.avod.util.json.ListParser.newParser(com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE);
        private final com.amazon.atv.parentalcontrols.Client.Parser mClientParser;
        private final com.amazon.avod.util.json.SimpleParsers.StringParser mcurrentTerritoryParser = com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mClientParser = new com.amazon.atv.parentalcontrols.Client.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public GetIntlTitleRestrictionsRequest parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally so it closes even when parsing throws; the tree path
            // uses the ParseTree label and the streaming path uses Parse.
            final Object token = proxy.beginTrace("GetIntlTitleRestrictionsRequest:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public GetIntlTitleRestrictionsRequest parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("GetIntlTitleRestrictionsRequest:Parse");

            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private GetIntlTitleRestrictionsRequest parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Only a JSON object is accepted at the root; field order inside it does not matter
            // because each value goes to its own Builder field.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetIntlTitleRestrictionsRequest");

            final GetIntlTitleRestrictionsRequest.Builder builder = new GetIntlTitleRestrictionsRequest.Builder();

            for (final Iterator<String> fieldIterator = jsonNode.fieldNames(); fieldIterator.hasNext(); /* Do Nothing */) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "intent":
                            // A JSON null stores null, which the constructor turns into an absent
                            // Optional; for example {"intent": null, ...} yields a request whose
                            // intent is absent.
                            builder.intent =
                                fieldNode.isNull() ? null :
                                mrequestIntentParser.parse(fieldNode);
                            break;
                        case "identifiers":
                            builder.identifiers =
                                fieldNode.isNull() ? null :
                                midentifierListParser.parse(fieldNode);
                            break;
                        case "currentTerritory":
                            builder.currentTerritory =
                                fieldNode.isNull() ? null :
                                mcurrentTerritoryParser.parse(fieldNode);
                            break;
                        case "client":
                            builder.client =
                                fieldNode.isNull() ? null :
                                mClientParser.parse(fieldNode);
                            break;
                        // Unknown field names fall through here and are ignored in the tree form.
                        default:
                    }
                } catch (final JsonContractException e) {
                    // A field that breaks its contract is logged and left unset instead of
                    // aborting the parse, so later fields are still read; if that field was
                    // required, the checks after the loop deal with it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetIntlTitleRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after the loop so that a required field that was missing, JSON null
            // or failed to parse is handled in one place before build; intent is optional and is
            // not checked.
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            JsonParsingUtils.checkNotNull(builder.currentTerritory, this, "currentTerritory");

            return builder.build();
        }

        @Nonnull
        private GetIntlTitleRestrictionsRequest parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final GetIntlTitleRestrictionsRequest.Builder builder = new GetIntlTitleRestrictionsRequest.Builder();

            // The caller must position the parser on the object's START_OBJECT token; this method
            // then reads tokens while isInsideObject holds.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                // Only field names start a new entry; any other token seen at this level is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();

                // Advance to the value of that property
                jp.nextToken();
                // Read after advancing, so this is the value's first token, such as VALUE_NULL,
                // START_ARRAY or VALUE_STRING.
                final JsonToken fieldToken = jp.getCurrentToken();

                try {
                    // A field name that appears twice is parsed twice and the later value
                    // overwrites the earlier one, unless the later one fails, in which case the
                    // earlier value is kept.
                    switch (fieldName) {
                        case "intent":
                            builder.intent =
                                fieldToken == JsonToken.VALUE_NULL ? null :
                                mrequestIntentParser.parse(jp);
                            // continue goes straight to the next loop pass, bypassing the default
                            // branch's skipChildren, since the value was handed to the field
                            // parser.
                            continue;
                        case "identifiers":
                            builder.identifiers =
                                fieldToken == JsonToken.VALUE_NULL ? null :
                                midentifierListParser.parse(jp);
                            continue;
                        case "currentTerritory":
                            builder.currentTerritory =
                                fieldToken == JsonToken.VALUE_NULL ? null :
                                mcurrentTerritoryParser.parse(jp);
                            continue;
                        case "client":
                            builder.client =
                                fieldToken == JsonToken.VALUE_NULL ? null :
                                mClientParser.parse(jp);
                            continue;
                        default:
                            // For an unknown field whose value is an object or array, skipChildren
                            // moves to the matching end token so its inner field names are not
                            // taken as fields of this request; a scalar value needs no skipping.
                            jp.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // skipChildren acts only when the current token is START_OBJECT or
                    // START_ARRAY, jumping to its matching end; on any other token it does
                    // nothing, and the loop resumes from wherever the failed parser stopped.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetIntlTitleRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The same required-field rule as the tree path, so both input forms reject a request
            // missing client, identifiers or currentTerritory.
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            JsonParsingUtils.checkNotNull(builder.currentTerritory, this, "currentTerritory");

            return builder.build();
        }
    }

    public static class Builder extends com.amazon.atv.parentalcontrols.InternationalCustomerClientRequest.Builder {
        /**
         * Public mutable fields that the parser fills one at a time; build accepts intent left
         * null but not identifiers or currentTerritory.
         */
        public RequestIntent intent;
        public ImmutableList<String> identifiers;
        public String currentTerritory;

        public GetIntlTitleRestrictionsRequest build() {
            return new GetIntlTitleRestrictionsRequest(this);
        }
    }
}
