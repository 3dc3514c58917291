/*
 * Request for age bands that extends AgeBandRequest with a required locale and an optional list of
 * Client values. The constructor passes the builder to the AgeBandRequest constructor first, then
 * copies locale and clients from the same builder. Parser reads clients, locale and profileACI
 * from a Jackson tree or a streaming JsonParser, setting profileACI on the inherited builder
 * field. It reports per-field contract failures to ServiceTypesProxy instead of aborting, and
 * requires locale before build().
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
import javax.annotation.Nullable;

/**
 * Request to fetch Age Bands.
 */
public class GetAgeBandRequest extends AgeBandRequest {

    /*
     * The Locale that we would like to get for the Age Bands
     */
    @Nonnull
    public final String locale;

    /*
     * An optional list of clients to fetch for.
     */
    @Nonnull
    public final Optional<ImmutableList<Client>> clients;

    /**
     * super(builder) runs first, so any checks in AgeBandRequest apply before locale is validated.
     * A null locale throws NullPointerException, and a null clients becomes Optional.absent().
     */
    private GetAgeBandRequest(final Builder builder) {
        super(builder);


        locale = Preconditions.checkNotNull(builder.locale, "Unexpected null field: locale");
        clients = Optional.fromNullable(builder.clients);
    }

    /**
     * super.equals(object) adds the inherited fields to the comparison. hashCode folds in
     * super.hashCode() the same way, keeping the two consistent.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return  true;
        }
        if (!(object instanceof GetAgeBandRequest)) {
            return false;
        }
        GetAgeBandRequest other = (GetAgeBandRequest)object;
        return  super.equals(object) &&
                Objects.equal(locale, other.locale) &&
                Objects.equal(clients, other.clients);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), locale, clients);
    }

    /**
     * Only locale and clients are printed here; inherited fields do not appear.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("locale", locale)
                .add("clients", clients)
                .toString();
    }

    /**
     * Builder for constructing instances of {@link GetAgeBandRequest}.
     */
    public static class Builder extends AgeBandRequest.Builder {

        public Builder()
        {}

        /**
         * An empty list is kept as a present Optional holding an empty list; only null becomes
         * absent.
         */
        @Nullable
        public ImmutableList<Client> clients;

        @Nonnull
        public String locale;

        /**
         * Each call builds a new request from the current fields; locale must be set or the
         * constructor throws.
         */
        public GetAgeBandRequest build()
        {
            return new GetAgeBandRequest(this);
        }

    }

    /**
     * Parser for {@link GetAgeBandRequest}.
     */
    public static class Parser extends JacksonJsonParserBase<GetAgeBandRequest> {
        /**
         * Wraps a Client.Parser built from the same ObjectMapper to read the clients value. It is
         * created once and reused across parses.
         */
        private final ListParser<Client> mclientListParser;
        private final SimpleParsers.StringParser mlocaleParser;
        /**
         * profileACI is read as a plain string and stored in the builder field inherited from
         * AgeBandRequest.Builder.
         */
        private final SimpleParsers.StringParser mprofileACIParser;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mclientListParser =  ListParser.newParser(new Client.Parser(objectMapper));
            mlocaleParser = SimpleParsers.StringParser.INSTANCE;
            mprofileACIParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public GetAgeBandRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Wraps parseInternal in a trace named for the tree path; finally closes it even when
            // parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("GetAgeBandRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public GetAgeBandRequest parse(@Nonnull final JsonParser jp) throws IOException,JsonParseException,JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("GetAgeBandRequest:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private GetAgeBandRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects any non-object node before a builder is made.
            JsonParsingUtils.throwIfNotObject(node, "GetAgeBandRequest");
            final Builder builder = new Builder();

            Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                JsonNode jsonNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "clients":
                            // A JSON null for clients leaves the builder field null, which becomes
                            // Optional.absent(). A clients value that fails with
                            // JsonContractException is reported below and also ends up absent,
                            // unless an earlier clients field set it.
                            builder.clients = jsonNode.isNull() ? null : mclientListParser.parse(jsonNode);
                            break;
                        case "locale":
                            builder.locale = jsonNode.isNull() ? null : mlocaleParser.parse(jsonNode);
                            break;
                        // profileACI is not checked afterwards; this parser requires only locale.
                        case "profileACI":
                            builder.profileACI = jsonNode.isNull() ? null : mprofileACIParser.parse(jsonNode);
                            break;

                    }
                } catch (JsonContractException jce) {
                    // Instead of failing the entire parse, we drop that particular field, but report that it failed.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetAgeBandRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Example: {"clients":[],"profileACI":"p"} has no locale, so builder.locale is still
            // null here and this check flags it before build().
            JsonParsingUtils.checkNotNull(builder.locale, this, "locale");


            return builder.build();
        }

        @Nonnull
        private GetAgeBandRequest parseInternal(@Nonnull final JsonParser jp) throws IOException,JsonParseException,JsonContractException {
            final Builder builder = new Builder();


            // The caller must have advanced jp to this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken currentToken;
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // After this call, jp points at the field's value.
                jp.nextToken();

                try {
                    switch (fieldName) {
                        case "clients":
                            // Same null rule as the tree path: VALUE_NULL stores null without
                            // calling the list parser.
                            builder.clients = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : mclientListParser.parse(jp);
                            break;
                        case "locale":
                            builder.locale = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : mlocaleParser.parse(jp);
                            break;
                        case "profileACI":
                            builder.profileACI = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : mprofileACIParser.parse(jp);
                            break;
                        // Unknown names are skipped whole, so a nested object or array under an
                        // unrecognised key is not read as fields of this request. The tree path
                        // has no default and just ignores such names.
                        default:
                            jp.skipChildren();
                    }
                } catch (JsonContractException jce) {
                    // Instead of failing the entire parse, we drop that particular field, but report that it failed.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetAgeBandRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // locale stays mandatory on the streaming path as well, while profileACI and clients
            // may be missing.
            JsonParsingUtils.checkNotNull(builder.locale, this, "locale");


            return builder.build();
        }

    }
}
