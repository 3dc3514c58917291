/*
 * Holds an international customer request plus an optional list of clients, and reads it from JSON
 * either as a parsed tree or as a stream of tokens. Both parse paths fill a mutable Builder one
 * field at a time and then call build(), which wraps the clients list in an Optional, so a missing
 * or JSON-null "clients" gives an absent value rather than an error. A field whose contents break
 * the contract is reported through ServiceTypesProxy and left unset while parsing goes on. Each
 * public parse call runs inside a trace that is ended even if parsing throws.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Request object for the GetIntlParentalControlsSettings API.
 */
public class GetIntlParentalControlsSettingsRequest extends InternationalCustomerRequest {

    /**
     * Absent when the builder's list was null, which covers both a missing "clients" key and an
     * explicit JSON null.
     */
    public final Optional<ImmutableList<Client>> clients;

    private GetIntlParentalControlsSettingsRequest(@Nonnull final GetIntlParentalControlsSettingsRequest.Builder builder) {
        // The same builder also goes to the superclass constructor, since this Builder extends
        // InternationalCustomerRequest.Builder.
        super(builder);
        this.clients = Optional.fromNullable(builder.clients);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetIntlParentalControlsSettingsRequest)) {
            return false;
        }
        final GetIntlParentalControlsSettingsRequest otherTyped = (GetIntlParentalControlsSettingsRequest) other;
        // Equality needs both the superclass fields, checked through super.equals, and equal
        // clients Optionals; two absent Optionals compare equal.
        return super.equals(other)
                && Objects.equal(this.clients, otherTyped.clients);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Folds the superclass hash in with clients, so objects that are equal under equals above
        // also hash alike.
        return Objects.hashCode(super.hashCode(), clients);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Only clients is printed; fields held by the superclass do not appear in this string.
        return MoreObjects.toStringHelper(this)
                .add("clients", clients)
                .toString();
    }

    /**
     * Builder for GetIntlParentalControlsSettingsRequest.
     */
    public static class Builder extends InternationalCustomerRequest.Builder {
        /**
         * Left null unless set, and build() turns null into an absent Optional, so setting it is
         * optional.
         */
        public ImmutableList<Client> clients;

        /**
         * @return a newly constructed GetIntlParentalControlsSettingsRequest object
         */
        @Nonnull
        public GetIntlParentalControlsSettingsRequest build() {
            return new GetIntlParentalControlsSettingsRequest(this);
        }
    }

    /**
     * Parser for GetIntlParentalControlsSettingsRequest.
     */
    public static class Parser extends JacksonJsonParserBase<GetIntlParentalControlsSettingsRequest> {

        /**
         * Built once per Parser from a Client.Parser sharing the same codec, then reused for every
         * request this Parser reads.
         */
        private final ListParser<Client> mclientListParser;

        /**
         * Constructs a new instance of the Parser for {@link GetIntlParentalControlsSettingsRequest} objects.
         *
         * @param codec
         */
        public Parser(@Nonnull final ObjectMapper codec) {
            super(codec);
            this.mclientListParser = ListParser.newParser(new Client.Parser(codec));
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public GetIntlParentalControlsSettingsRequest parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace whether parseInternal returns or throws, so each
            // beginTrace is matched by one endTrace.
            final Object trace = proxy.beginTrace("GetIntlParentalControlsSettingsRequest:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * @param parser
         * @return a concrete instance of the parsed object
         * @throws JsonContractException
         * @throws JsonParseException
         */
        @Nonnull
        @Override
        public GetIntlParentalControlsSettingsRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetIntlParentalControlsSettingsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * @param root
         * @return a concrete instance of the parsed object
         * @throws JsonContractException
         */
        @Nonnull
        private GetIntlParentalControlsSettingsRequest parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(root, "GetIntlParentalControlsSettingsRequest");
            final GetIntlParentalControlsSettingsRequest.Builder builder = new GetIntlParentalControlsSettingsRequest.Builder();
            Iterator<String> fieldNameIterator = root.fieldNames();
            // Keys other than "clients" match no case and are ignored. For example, {"clients":
            // null, "x": 1} leaves clients null, which gives an absent Optional.
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode child = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "clients":
                            builder.clients = child.isNull() ? null : mclientListParser.parse(child);
                            break;
                        }
                    } catch (final JsonContractException ex) {
                        // A contract failure in one field is logged rather than rethrown, so that
                        // field keeps its earlier value (null if never set) and the loop moves on
                        // to the next key. Other IOExceptions are not caught here and escape from
                        // parse.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetIntlParentalControlsSettingsRequest so we may " +
                                "drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                return builder.build();
            }

            /**
             * @param parser
             * @return a concrete instance of the parsed object
             * @throws JsonContractException
             * @throws JsonParseException
             */
            @Nonnull
            private GetIntlParentalControlsSettingsRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
                final GetIntlParentalControlsSettingsRequest.Builder builder = new GetIntlParentalControlsSettingsRequest.Builder();
                // The caller must leave the parser on the object's START_OBJECT token; this method
                // checks that token but does not advance to it.
                JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
                // Each pass advances by one token, and the loop stops once JsonValidator no longer
                // treats the token as inside the object.
                while (JsonValidator.isInsideObject(parser.nextToken())) {
                    // Tokens that are not field names are passed over, so only a key token starts
                    // a field read.
                    if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                        continue;
                    }
                    final String fieldName = parser.getCurrentName();
                    // Moves from the key onto its value, so the list parser or skipChildren below
                    // starts at the value's first token.
                    parser.nextToken();
                    try {
                        switch (fieldName) {
                            case "clients":
                                // If "clients" appears twice, the later value wins, because the
                                // builder field is simply reassigned.
                                builder.clients = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mclientListParser.parse(parser);
                                break;
                            default:
                                // Unknown values are skipped whole. For an object or array,
                                // skipChildren moves to its closing token, so the next nextToken()
                                // lands on the following key; for a scalar it does nothing.
                                parser.skipChildren();
                                }
                            } catch (final JsonContractException ex) {
                                ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetIntlParentalControlsSettingsRequest so we may " +
                                        "drop this from the response (if field was required). Will try to continue parsing.");
                            }
                        }
                        return builder.build();
                    }
                }
            }
