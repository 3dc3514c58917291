/*
 * Holds an immutable record of a parent program and reads it from JSON. The record has three
 * optional values: a localized title, a program type and a child number. The nested Parser accepts
 * either a parsed JsonNode tree or a streaming JsonParser. Each public parse wraps its private
 * parseInternal in a ServiceTypesProxy trace, and parseInternal fills a mutable Builder key by key
 * before build() turns it into a ParentDetails. A value that is null, missing or fails to parse
 * ends up as Optional.absent(), because a failure is logged and parsing moves on to the next key.
 */
package com.amazon.atv.schedule.distribution;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object that contains details of a parent program.
 *
 */
@SuppressWarnings({"unused", "PMD.BeanMembersShouldSerialize", "checkstyle:methodcount"})
public class ParentDetails {
    // The title of the parent program.
    @Nonnull
    public final Optional<LocalizedString> title;

    // The type of the parent program.
    @Nonnull
    public final Optional<LinearProgramType> parentType;

    // Absent when the JSON key is missing, is null, or fails to parse as an integer.
    @Nonnull
    public final Optional<Integer> childNumber;

    // Null builder fields become Optional.absent(), so no field of a built instance is ever null.
    // The builder's values are copied here, so changing the builder later leaves this instance
    // unchanged.
    private ParentDetails(@Nonnull final Builder builder) {
        this.title = Optional.fromNullable(builder.title);
        this.parentType = Optional.fromNullable(builder.parentType);
        this.childNumber = Optional.fromNullable(builder.childNumber);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof ParentDetails)) {
            return false;
        } else {
            final ParentDetails that = (ParentDetails) other;
            // Compares the Optional wrappers, so two absent values are equal and present ones
            // compare their contents. All three fields must match.
            return Objects.equal(this.title, that.title) &&
                    Objects.equal(this.parentType, that.parentType) &&
                    Objects.equal(this.childNumber, that.childNumber);
            }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal objects give equal hashes.
        return Objects.hashCode(title, parentType, childNumber);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("title", title)
                .add("parentType", parentType)
                .add("childNumber", childNumber)
                .toString();
    }

    /**
     * Builder for {@link ParentDetails}.
     */
    public static class Builder {
        /**
         * Public and mutable so the parser can assign fields directly. Any field still null at
         * build time becomes absent.
         */
        public Integer childNumber;
        public LinearProgramType parentType;
        public LocalizedString title;

        /**
         * Build the {@link ParentDetails}.
         *
         * @return The built {@link ParentDetails}.
         */
        public ParentDetails build() {
            return new ParentDetails(this);
        }

    }

    /**
     * Parser for {@link ParentDetails}.
     */
    public static class Parser extends JacksonJsonParserBase<ParentDetails> {
        /**
         * Uses the shared INSTANCE rather than a new integer parser for each ParentDetails parser.
         */
        private final SimpleParsers.IntegerParser mBoxedIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final EnumParser<LinearProgramType> mLinearProgramTypeParser = EnumParser.newParser(LinearProgramType.class);
        private final LocalizedString.Parser mLocalizedStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // The nested title parser is built from the same ObjectMapper that was passed to this
            // parser.
            mLocalizedStringParser = new LocalizedString.Parser(mapper);
        }

        @Override
        @Nonnull
        public ParentDetails parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // beginTrace returns a token that must be handed back to endTrace. The finally block
            // closes the trace whether parsing returns or throws.
            final Object stpTraceId = stp.beginTrace("ParentDetails:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(stpTraceId);
            }
        }

        @Override
        @Nonnull
        public ParentDetails parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object stpTraceId = stp.beginTrace("ParentDetails:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(stpTraceId);
            }
        }

        @Nonnull
        private ParentDetails parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not an object before any field is read, so such input throws
            // instead of giving an all-absent result.
            JsonParsingUtils.throwIfNotObject(node, "ParentDetails");
            final Builder builder = new Builder();
            // Keys not named in the switch match no case, so unknown fields in the tree are
            // ignored.
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext(); ) {
                final String key = iter.next();
                final JsonNode value = node.get(key);
                try {
                    switch (key) {
                        case "childNumber":
                            // A JSON null sets the field to null on purpose, and build() turns it
                            // into absent. For example, {"childNumber": null} yields an absent
                            // childNumber without any error.
                            builder.childNumber = (value.isNull()) ? null : mBoxedIntegerParser.parse(value);
                            break;
                        case "parentType":
                            builder.parentType = (value.isNull()) ? null : mLinearProgramTypeParser.parse(value);
                            break;
                        case "title":
                            builder.title = (value.isNull()) ? null : mLocalizedStringParser.parse(value);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A JsonContractException from one field is reported and swallowed, and that
                    // builder field keeps its earlier value, normally null. This way one bad field
                    // does not fail the whole object, while an IOException still propagates.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing ParentDetails"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private ParentDetails parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller must already have moved the parser onto the object's
            // START_OBJECT token, or checkEqual rejects it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass starts on a FIELD_NAME and moves to the value. It must leave the parser on
            // the value's last token, so that the next nextToken() reaches the following key.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Passes over any token that is not a field name, so the switch only ever sees
                // key/value pairs.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Steps from the field name to its value, so getCurrentToken() below is the first
                // token of the value.
                parser.nextToken();
                final JsonToken value = parser.getCurrentToken();
                try {
                    switch (key) {
                        case "childNumber":
                            // In a stream a repeated key overwrites the earlier value, so the last
                            // occurrence wins.
                            builder.childNumber = (value == JsonToken.VALUE_NULL) ? null : mBoxedIntegerParser.parse(parser);
                            break;
                        case "parentType":
                            builder.parentType = (value == JsonToken.VALUE_NULL) ? null : mLinearProgramTypeParser.parse(parser);
                            break;
                        case "title":
                            builder.title = (value == JsonToken.VALUE_NULL) ? null : mLocalizedStringParser.parse(parser);
                            break;
                        default:
                            // Unlike the tree path, the stream must consume an unknown value.
                            // skipChildren moves past a nested object or array and does nothing on
                            // a scalar, which keeps the loop in step with the stream.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the parser still sits on the opening token of the failed value, this
                    // skips the rest of it so the loop resumes at the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing ParentDetails"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }
}
