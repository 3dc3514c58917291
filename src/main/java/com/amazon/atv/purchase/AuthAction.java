/*
 * Turns a JSON object into an immutable AuthAction that holds two optional nested actions, either
 * from a Jackson tree node or from a streaming JsonParser. Both parse paths fill a mutable Builder
 * key by key and then call build, which wraps each builder field in an Optional. The two nested
 * values are parsed by InBand.Parser and OutOfBand.Parser, which the Parser creates once with its
 * own mapper. A nested value that fails its contract check is reported through ServiceTypesProxy
 * and left absent, so the rest of the object still parses.
 */
package com.amazon.atv.purchase;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class AuthAction {
    /**
     * Mutable holder that the parser fills one key at a time; a field left null becomes an absent
     * Optional, and each build call makes a new AuthAction from the values held at that moment.
     */
    public static class Builder {
        public InBand InBandMFAAction;
        public OutOfBand OutOfBandMFAAction;

        /** @return an fully constructed AuthAction. */
        public AuthAction build() {
            return new AuthAction(this);
        }
    }

    /**
     * Absent when the key was missing, held JSON null, or its nested parse threw a
     * JsonContractException.
     */
    public final Optional<InBand> InBandMFAAction;

    public final Optional<OutOfBand> OutOfBandMFAAction;

        /**
         * Private, so instances come only from Builder.build; fromNullable maps a null builder
         * field to Optional.absent().
         */
        private AuthAction(@Nonnull final Builder builder) {
                InBandMFAAction = Optional.fromNullable(builder.InBandMFAAction);
                OutOfBandMFAAction = Optional.fromNullable(builder.OutOfBandMFAAction);
        }

        /**
         * Two instances are equal when both Optionals match: both absent, or both present with
         * values equal by their own equals.
         */
        @Override
        public boolean equals(final Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof AuthAction)) {
                    return false;
                }
                final AuthAction other = (AuthAction)obj;
                return Objects.equal(InBandMFAAction, other.InBandMFAAction) &&
            Objects.equal(OutOfBandMFAAction, other.OutOfBandMFAAction);
        }

        /**
         * Hashes the same two fields that equals compares, so equal instances get equal hash
         * codes.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(InBandMFAAction,
                OutOfBandMFAAction);
        }

        @Override
        public String toString() {
                return MoreObjects.toStringHelper(this)
            .add("InBandMFAAction", InBandMFAAction)
            .add("OutOfBandMFAAction", OutOfBandMFAAction)
                        .toString();
        }

    public static class Parser extends JacksonJsonParserBase<AuthAction>
    {

        /**
         * Built once per Parser with the same mapper and reused for every parse call.
         */
        private final InBand.Parser mInBandParser;
        private final OutOfBand.Parser mOutOfBandParser;
        public Parser(final @Nonnull ObjectMapper mapper)
        {
            super(mapper);
            mOutOfBandParser = new OutOfBand.Parser(mapper);
            mInBandParser = new InBand.Parser(mapper);
        }

        @Override
        @Nonnull
        public AuthAction parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace probe is ended in finally, so it closes even when parsing throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object probe = serviceTypesProxy.beginTrace("AuthAction:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(probe);
            }
        }

        @Override
        @Nonnull
        public AuthAction parse(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object probe = serviceTypesProxy.beginTrace("AuthAction:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(probe);
            }
        }

        @Nonnull
        private AuthAction parseInternal(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Precondition: the node must be a JSON object; anything else throws before any field
            // is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "AuthAction");

            final AuthAction.Builder builder = new AuthAction.Builder();

            final Iterator<String> nodeItr = jsonNode.fieldNames();
            while (nodeItr.hasNext()) {
                final String fieldName = nodeItr.next();
                final JsonNode childNode = jsonNode.get(fieldName);

                // A JsonContractException from one value is reported and leaves that field null,
                // while IOException still propagates. For example, a broken InBandMFAAction next
                // to a valid OutOfBandMFAAction yields an absent first field and a present second
                // one.
                try {
                    // With no default branch, unknown keys are ignored; the tree is already in
                    // memory, so nothing has to be skipped.
                    switch (fieldName) {
                        case "InBandMFAAction":
                            builder.InBandMFAAction = childNode.isNull() ? null : mInBandParser.parse(childNode);
                            break;
                        case "OutOfBandMFAAction":
                            builder.OutOfBandMFAAction = childNode.isNull() ? null : mOutOfBandParser.parse(childNode);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing AuthAction " +
                        "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
        @Nonnull
        private AuthAction parseInternal(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final AuthAction.Builder builder = new AuthAction.Builder();

            // Precondition: the parser must already sit on the START_OBJECT of this value.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (true) {
                final JsonToken token = jsonParser.nextToken();

                // The loop ends once the validator reports the token is outside the object, which
                // leaves the parser on that token.
                if (!JsonValidator.isInsideObject(token)) {
                    return builder.build();
                }

                // Any token that is not a field name is passed over, so each pass starts from a
                // key.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Moves onto the value, so the null check and the sub-parsers both start on its
                // first token.
                jsonParser.nextToken();
                final JsonToken startToken = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "InBandMFAAction":
                            builder.InBandMFAAction = startToken == JsonToken.VALUE_NULL ? null : mInBandParser.parse(jsonParser);
                            break;
                        case "OutOfBandMFAAction":
                            builder.OutOfBandMFAAction = startToken == JsonToken.VALUE_NULL ? null : mOutOfBandParser.parse(jsonParser);
                            break;
                        // For an unknown key whose value is an object or array, skipChildren jumps
                        // to the matching end token; for a scalar it does nothing, since the value
                        // is already the current token.
                        default:
                            //We might not be done skipping children but advancing the parser by one may put us in a bad state.
                            jsonParser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // skipChildren steps over the failed value only while the parser still sits on
                    // that value's start token, so the loop can resume at the next key.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing AuthAction " +
                        "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        }
    }
}
