/*
 * Holds a title's download eligibility as two optional values, a downloadable flag and a list of
 * reasons, and builds it from JSON. Parser accepts either a Jackson tree node or a streaming
 * JsonParser; each public parse wraps a private parseInternal in a trace span, and each
 * parseInternal fills a Builder key by key and then calls build, which wraps every builder field
 * in an Optional. Items of the reason list are parsed by NonDownloadableReason.Parser through a
 * ListParser. A value that breaks its contract is logged and left unset while parsing goes on, so
 * a missing key, a JSON null and a failed value all end as an absent Optional.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.download;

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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Eligibility {
   
    /**
     * Absent when the JSON had no isDownloadable key, had null there, or its value failed to
     * parse; these cases cannot be told apart afterwards.
     */
    public final Optional<Boolean> isDownloadable;

    public final Optional<ImmutableList<NonDownloadableReason>> nonDownloadableReasons;

    /**
     * Reads the builder once; each null field becomes Optional.absent, and later changes to the
     * builder fields do not reach the built object.
     */
    private Eligibility(final Builder builder) {
        this.isDownloadable = Optional.fromNullable(builder.isDownloadable);
        this.nonDownloadableReasons = Optional.fromNullable(builder.nonDownloadableReasons);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
           return true;
        }
        if (!(other instanceof Eligibility)) {
            return false;
        }
        final Eligibility o = (Eligibility) other;
        // Compares the Optionals, so two instances that both lack a field are equal, and present
        // reason lists must match element by element in order.
        return Objects.equal(isDownloadable, o.isDownloadable)
            && Objects.equal(nonDownloadableReasons, o.nonDownloadableReasons);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isDownloadable, nonDownloadableReasons);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("isDownloadable", isDownloadable)
            .add("nonDownloadableReasons", nonDownloadableReasons)
            .toString();
    }

    /**
     * Mutable holder with public nullable fields; build may be called any number of times, each
     * call capturing the values set at that moment.
     */
    public static class Builder {
        public Boolean isDownloadable;

        public ImmutableList<NonDownloadableReason> nonDownloadableReasons;

        public Eligibility build() {
            return new Eligibility(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Eligibility> {

        private final ListParser<NonDownloadableReason> mNonDownloadableReasonsParser;

        private final SimpleParsers.BooleanParser mBooleanParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // List items are parsed by NonDownloadableReason.Parser built with the same
            // ObjectMapper, so each element follows that class's per-field rules.
            this.mNonDownloadableReasonsParser = ListParser.newParser(new NonDownloadableReason.Parser(objectMapper));
            this.mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Eligibility parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            // The token from beginTrace is handed back to endTrace in the finally block, so the
            // span closes even when parseInternal throws; the names ParseTree and Parse tell the
            // tree path from the streaming path.
            final Object token = proxy.beginTrace("Eligibility:ParseTree");

            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Eligibility parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            final Object token = proxy.beginTrace("Eligibility:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private Eligibility parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            // Sits outside the per-field try, so anything it throws for a non-object root ends the
            // whole parse instead of being logged.
            JsonParsingUtils.throwIfNotObject(root, "Eligibility");

            final Builder builder = new Builder();

            final Iterator<String> fieldNameIter = root.fieldNames();

            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldValue = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "isDownloadable":
                            // A JSON null is caught here and stored as null, giving an absent
                            // Optional, rather than being handed to the boolean parser.
                            builder.isDownloadable = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "nonDownloadableReasons":
                            builder.nonDownloadableReasons = fieldValue.isNull() ? null : mNonDownloadableReasonsParser.parse(fieldValue);
                            break;
                        // Unknown keys are ignored; the tree already holds their values, so
                        // nothing has to be skipped.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing Eligibility so we may drop "
                        + "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Eligibility parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // checkEqual compares the current token with START_OBJECT, so the caller must already
            // have moved the parser onto the object's opening token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // For {"isDownloadable":true,"x":{"a":1}} the loop reads FIELD_NAME isDownloadable,
            // steps to VALUE_TRUE and stores true, reads FIELD_NAME x, steps to START_OBJECT and
            // skips to its END_OBJECT, then advances to the outer END_OBJECT; the result has
            // isDownloadable true and absent reasons.
            JsonToken loopTok = parser.nextToken();
            while (JsonValidator.isInsideObject(loopTok)) {
                // Tokens other than field names are stepped over one at a time instead of failing
                // the parse.
                if (loopTok != JsonToken.FIELD_NAME) {
                    loopTok = parser.nextToken();
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value so that valueTok can be tested for null before any
                // sub-parser reads it.
                parser.nextToken();
                final JsonToken valueTok = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "isDownloadable":
                            builder.isDownloadable = valueTok == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        case "nonDownloadableReasons":
                            builder.nonDownloadableReasons = valueTok == JsonToken.VALUE_NULL ? null : mNonDownloadableReasonsParser.parse(parser);
                            break;
                        // skipChildren moves an unknown object or array to its matching end token,
                        // so its nested keys are not read as Eligibility fields; on a scalar it
                        // does nothing.
                        default:
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the parser is still on a value's opening token, this passes over the rest
                    // of that value before the loop advances.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing Eligibility so we may drop "
                        + "this from the response (if field was required). Will try to continue parsing.");
                }
                // The loop relies on each value parser leaving the parser on the value's last
                // token, as skipChildren does, so this step lands on the next key or on the
                // closing token.
                loopTok = parser.nextToken();
            }
            return builder.build();
        }
    }
}
