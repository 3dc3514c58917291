/*
 * Holds a request that sets an age band, with an optional PIN proof and optional client settings,
 * and builds it from JSON. The nested Parser reads either a Jackson tree or a streaming parser.
 * Each path fills a mutable Builder key by key, reports a key whose value breaks the JSON contract
 * and carries on, then checks ageBand before calling build. The Builder hands itself to the
 * private constructor, which turns unset fields into absent Optionals and rejects a null ageBand.
 * The streaming path expects the parser to sit on the object's START_OBJECT token when called.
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
 * POJO class for SetAgeBandRequest.
 */
public class SetAgeBandRequest extends AgeBandRequest {

    /** The age band provided by the client. */
    public final String ageBand;

    /** Optional PIN proof. */
    public final Optional<String> pinProof;

    /** IntlParentalControlsClientSettings list. */
    public final Optional<ImmutableList<IntlClientParentalControlsSettings>> clientSettings;


    /**
     * Reachable only through Builder.build. It passes the builder to the superclass constructor
     * before the fields declared here are set.
     */
    private SetAgeBandRequest(final Builder builder) {
        super(builder);
        // ageBand is the one required field. A null here throws NullPointerException with this
        // message, so a Builder without ageBand cannot be built even when it did not come from the
        // Parser.
        ageBand = Preconditions.checkNotNull(builder.ageBand, "Unexpected null field: ageBand");
        // A null builder field becomes Optional.absent(), so a JSON null, a missing key and a key
        // that failed to parse all end up the same here.
        pinProof = Optional.fromNullable(builder.pinProof);
        clientSettings = Optional.fromNullable(builder.clientSettings);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        // Uses instanceof rather than a class comparison, so an instance of a subclass can compare
        // equal when the checked fields match.
        if (!(obj instanceof SetAgeBandRequest)) {
            return false;
        }

        final SetAgeBandRequest other = (SetAgeBandRequest) obj;
        // Equality needs the inherited comparison and all three fields declared here to agree;
        // hashCode mixes the same values, so equal objects hash alike.
        return super.equals(obj)
            && Objects.equal(ageBand, other.ageBand)
            && Objects.equal(pinProof, other.pinProof)
            && Objects.equal(clientSettings, other.clientSettings);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            super.hashCode(),
            ageBand,
            pinProof,
            clientSettings);
    }

    /**
     * Only the fields declared in this class are printed; state set through the inherited builder,
     * such as profileACI, is not listed.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("ageBand", ageBand)
            .add("pinProof", pinProof)
            .add("clientSettings", clientSettings)
            .toString();
    }


    /** Parses a JSON object (or tree) into a SetAgeBandRequest instance. */
    public static class Parser extends JacksonJsonParserBase<SetAgeBandRequest> {

        private final ListParser<IntlClientParentalControlsSettings> mIntlParentalControlsClientSettingsListParser;
        /**
         * All three string parsers refer to the same StringParser.INSTANCE.
         */
        private final SimpleParsers.StringParser ageBandParser;
        private final SimpleParsers.StringParser pinProofParser;
        private final SimpleParsers.StringParser profileACIParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mIntlParentalControlsClientSettingsListParser = ListParser.newParser(
                    new IntlClientParentalControlsSettings.Parser(mapper));
            this.ageBandParser = SimpleParsers.StringParser.INSTANCE;
            this.pinProofParser = SimpleParsers.StringParser.INSTANCE;
            this.profileACIParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Wraps the tree parse in a ServiceTypesProxy trace; ending the trace in finally closes it
         * even when parsing throws.
         */
        @Nonnull
        @Override
        public SetAgeBandRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object traceId = stp.beginTrace("SetAgeBandRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(traceId);
            }
        }

        /**
         * Same tracing as the tree overload, under its own trace name, around the streaming parse.
         */
        @Nonnull
        @Override
        public SetAgeBandRequest parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object traceId = stp.beginTrace("SetAgeBandRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(traceId);
            }
        }

        @Nonnull
        private SetAgeBandRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Input that is not a JSON object is rejected before a Builder is made.
            JsonParsingUtils.throwIfNotObject(node, "SetAgeBandRequest");
            final Builder builder = new Builder();
            final Iterator<String> fieldNamesIterator = node.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                final String fieldName = fieldNamesIterator.next();
                // Keys not matched below are ignored. An explicit JSON null stores null, which the
                // constructor later turns into an absent Optional.
                final JsonNode fieldValue = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "pinProof":
                        builder.pinProof = fieldValue.isNull() ? null
                                                               : this.pinProofParser.parse(fieldValue);
                        break;
                    case "clientSettings":
                        builder.clientSettings = fieldValue.isNull() ? null
                                                                     : this.mIntlParentalControlsClientSettingsListParser.parse(fieldValue);
                        break;
                    case "ageBand":
                        builder.ageBand = fieldValue.isNull() ? null
                                                              : this.ageBandParser.parse(fieldValue);
                        break;
                    case "profileACI":
                        // profileACI is not declared in this class; it is written to the inherited
                        // Builder.
                        builder.profileACI = fieldValue.isNull() ? null
                                                                 : this.profileACIParser.parse(fieldValue);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // A value that breaks the contract is reported through ServiceTypesProxy. That
                    // key stays unset and the loop moves on to the next key instead of failing the
                    // whole request.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing SetAgeBandRequest so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // ageBand is checked only after every key is read, because the loop never requires it;
            // for example {"pinProof":"p"} reaches this line with ageBand still null.
            JsonParsingUtils.checkNotNull(builder.ageBand, this, "ageBand");
            return builder.build();
        }

        @Nonnull
        private SetAgeBandRequest parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on START_OBJECT; this path does not advance to that
            // token itself.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Each pass advances one token, and any token other than FIELD_NAME is passed over.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentName = parser.getCurrentName();
                // Moves from the name onto its value, so nextToken is the value's first token and
                // each sub-parser starts there.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch(currentName) {
                    case "pinProof":
                        builder.pinProof = nextToken == JsonToken.VALUE_NULL ? null
                                                                             : this.pinProofParser.parse(parser);
                        // continue bypasses the skipChildren below, because a known value is
                        // either VALUE_NULL or read by its sub-parser. With duplicate keys the
                        // last one wins: {"ageBand":"a","ageBand":null} leaves ageBand null.
                        continue;
                    case "clientSettings":
                        builder.clientSettings = nextToken == JsonToken.VALUE_NULL ? null
                                                                                   : this.mIntlParentalControlsClientSettingsListParser.parse(parser);
                        continue;
                    case "ageBand":
                        builder.ageBand = nextToken == JsonToken.VALUE_NULL ? null
                                                                            : this.ageBandParser.parse(parser);
                        continue;
                    case "profileACI":
                        builder.profileACI = nextToken == JsonToken.VALUE_NULL ? null
                                                                               : this.profileACIParser.parse(parser);
                        continue;
                    default:
                        // Unknown names drop out of the switch to skipChildren. That call jumps
                        // past a nested object or array and does nothing for a scalar.
                        break;
                    }
                    // Skip the value of an unknown field
                    parser.skipChildren();
                } catch (final JsonContractException jce) {
                    // Skipped before reporting so that, if the parser still sits on the opening
                    // token of the failed value, its contents are not read as fields of this
                    // object.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, currentName + " failed to parse when parsing SetAgeBandRequest so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same post-loop ageBand check as the tree path, so both inputs treat a missing or
            // null ageBand alike.
            JsonParsingUtils.checkNotNull(builder.ageBand, this, "ageBand");
            return builder.build();
        }
    }

    /** SetAgeBandRequest builder class. */
    public static class Builder extends AgeBandRequest.Builder {

        /**
         * Public mutable fields that the Parser fills directly. Null means unset, and ageBand must
         * be non-null by the time build is called.
         */
        public String ageBand;
        public String pinProof;
        public ImmutableList<IntlClientParentalControlsSettings> clientSettings;

        /** Creates instance of SetAgeBandRequest object. */
        public SetAgeBandRequest build() {
            // Each call creates a new request from the current field values, so the Builder can be
            // changed and built again.
            return new SetAgeBandRequest(this);
        }
    }
}
