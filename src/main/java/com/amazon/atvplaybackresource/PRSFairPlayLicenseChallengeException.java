/*
 * Builds an error value with errorCode, downstreamReason, type and message fields, and parses it
 * from a JSON object given as a Jackson tree or as a stream of tokens. A public parse overload
 * starts a trace, calls the private parseInternal of the same input kind, and ends the trace in
 * finally. parseInternal copies each recognised key into a fresh Builder and then calls build,
 * which reaches the private constructor and so the PRSDependencyException constructor. Keys
 * outside the four are ignored, and a field whose value breaks its contract is logged and skipped
 * without stopping the parse.
 */
package com.amazon.atvplaybackresource;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Declares no state of its own; every stored value comes from the inherited Builder fields.
 */
public class PRSFairPlayLicenseChallengeException extends PRSDependencyException
{
    /**
     * Only Builder.build can call this, so every instance is made through a Builder.
     */
    private PRSFairPlayLicenseChallengeException(final Builder builder) {
         super(builder);
    }

    /**
     * Rejects anything that is not this class or a subclass of it, then leaves the rest of the
     * comparison to PRSDependencyException.
     */
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof PRSFairPlayLicenseChallengeException)) { return false; }
        final PRSFairPlayLicenseChallengeException other = (PRSFairPlayLicenseChallengeException) obj;
        return super.equals(obj);
    }

    public int hashCode() {
        // Gives 31 + h for a superclass hash h, so a superclass hash of 0 gives 31; it stays
        // consistent with equals because it depends only on the superclass hash.
        return Objects.hashCode(super.hashCode());
    }

    public String toString() {
        // Adds nothing to the helper, so only the class name is printed and none of the field
        // values.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    /**
     * The fields are assigned before build; once build has run, later changes to them do not reach
     * the object it returned.
     */
    public static class Builder extends PRSDependencyException.Builder
    {
        public PRSFairPlayLicenseChallengeException build() {
            return new PRSFairPlayLicenseChallengeException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PRSFairPlayLicenseChallengeException>
    {
        /**
         * Both parser fields point at StringParser.INSTANCE, so errorCode, downstreamReason, type
         * and message are all decoded the same way.
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         *  {@inheritDoc}
         *  @throws IOException
         *  @throws JsonContractException
         */
        @Nonnull
        public PRSFairPlayLicenseChallengeException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Closing the trace in finally keeps begin and end calls paired even when parsing
            // throws.
            final Object timerTrace = proxy.beginTrace("PRSFairPlayLicenseChallengeException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(timerTrace);
            }
        }

        /**
         *  {@inheritDoc}
         *  @throws IOException
         *  @throws JsonParseException
         *  @throws JsonContractException
         */
        @Nonnull
        public PRSFairPlayLicenseChallengeException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The Parse label marks the streaming overload, as opposed to ParseTree for tree
            // input.
            final Object timerTrace = proxy.beginTrace("PRSFairPlayLicenseChallengeException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(timerTrace);
            }
        }

        /**
         *  @throws IOException
         *  @throws JsonContractException
         */
        @Nonnull
        private PRSFairPlayLicenseChallengeException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects non-object input before a Builder is created.
            JsonParsingUtils.throwIfNotObject(node, "PRSFairPlayLicenseChallengeException");
            final PRSFairPlayLicenseChallengeException.Builder builder = new PRSFairPlayLicenseChallengeException.Builder();
            // Walks the names in the node's own order; since a tree keeps one value per name, each
            // key is handled at most once.
            final Iterator<String> fieldNameIter = node.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "errorCode":
                            // JSON null becomes null without calling the string parser; a key that
                            // is missing never reaches the switch and its field stays null.
                            builder.errorCode = fieldNode.isNull() ? null : mstringTargetParser.parse(fieldNode);
                            break;
                        case "downstreamReason":
                            builder.downstreamReason = fieldNode.isNull() ? null : mstringTargetParser.parse(fieldNode);
                            break;
                        case "type":
                            builder.type = fieldNode.isNull() ? null : mstringTargetParser.parse(fieldNode);
                            break;
                        case "message":
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                            break;
                        // Names other than the four are dropped without logging.
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Catches contract errors one field at a time: the failure is logged with the
                    // field name, that field is left as it was, and the other fields still parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PRSFairPlayLicenseChallengeException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         *  @throws IOException
         *  @throws JsonParseException
         *  @throws JsonContractException
         */
        @Nonnull
        private PRSFairPlayLicenseChallengeException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PRSFairPlayLicenseChallengeException.Builder builder = new PRSFairPlayLicenseChallengeException.Builder();
            // Requires the caller to have advanced the parser onto START_OBJECT; otherwise the
            // validator fails before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop runs until JsonValidator.isInsideObject returns false for the next
                // token.
                if (!JsonValidator.isInsideObject(token)) { break; }
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // After this step the current token is the field's value, which the VALUE_NULL
                    // check below inspects.
                    parser.nextToken();
                    final JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "errorCode":
                                builder.errorCode = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                // continue restarts the loop and skips skipChildren, because the
                                // value has already been read; if a key repeats in the stream, the
                                // later value wins.
                                continue;
                            case "downstreamReason":
                                builder.downstreamReason = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                continue;
                            case "type":
                                builder.type = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                continue;
                            case "message":
                                builder.message = currentToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(parser);
                                continue;
                            default:
                                // Breaking here reaches skipChildren, which passes over an unknown
                                // object or array value in full so the next token read is a field
                                // name or the end of the object.
                                break;
                        }
                        // Unknown field: skip its value
                        parser.skipChildren();
                    } catch (JsonContractException ex) {
                        // Logs and moves on to the next token, matching the tree path.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PRSFairPlayLicenseChallengeException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Returns an object even if every field failed or was missing; those fields are then
            // null in the Builder.
            return builder.build();
        }
    }
}
