/*
 * Defines an immutable title-actions value that adds a playback summary, a title summary and a
 * playable flag to what TitleActions holds, and converts JSON into it. Each of the two parse entry
 * points opens a trace through ServiceTypesProxy, then hands off to a matching parseInternal for a
 * JsonNode tree or a streaming JsonParser. Both parseInternal methods fill a shared-shape Builder
 * field by field. A field that breaks its contract is logged and skipped, and the required fields
 * are checked only after the whole object is read. Builder.build() then passes the builder to the
 * private constructor, which wraps optional values and rejects a null titleSummary.
 */
package com.amazon.atv.xrayv2;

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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder.build(), because the constructor is private; every field is
 * final once built.
 */
public class TitleActionsV1 extends TitleActions {
    /**
     * Absent when the JSON omitted playbackSummary or sent it as null.
     */
    public final Optional<String> playbackSummary;
    /**
     * Required. The constructor throws NullPointerException if it is null, so this field is never
     * null on a built instance.
     */
    public final String titleSummary;
    /**
     * Defaults to false when the JSON has no isPlayable key, or when a null isPlayable was
     * rejected and logged, because the builder's boolean starts false.
     */
    public final boolean isPlayable;

    /**
     * Inherited builder state goes to the TitleActions constructor first. Here playbackSummary
     * becomes Optional.absent() for null, and a null titleSummary fails fast with the given
     * message.
     */
    private TitleActionsV1(Builder builder) {
        super(builder);
        this.playbackSummary = Optional.fromNullable(builder.playbackSummary);
        this.titleSummary = Preconditions.checkNotNull(builder.titleSummary, "Unexpected null field: titleSummary");
        this.isPlayable = builder.isPlayable;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TitleActionsV1)) {
            return false;
        }

        TitleActionsV1 rhs = (TitleActionsV1)obj;

        // Inherited state is compared through super.equals before this class's three fields. Two
        // cards equal here must match in both levels.
        return super.equals(obj)
            && Objects.equal(this.playbackSummary, rhs.playbackSummary)
            && Objects.equal(this.titleSummary, rhs.titleSummary)
            && Objects.equal(this.isPlayable, rhs.isPlayable);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, seeded with the parent's hash, so equal
        // instances hash alike.
        return Objects.hashCode(
            super.hashCode(),
            this.playbackSummary,
            this.titleSummary,
            this.isPlayable);
    }

    @Override
    public String toString() {
        // Lists only the three fields declared here; inherited fields are not included in the
        // output.
        return MoreObjects.toStringHelper(this)
            .add("playbackSummary", this.playbackSummary)
            .add("titleSummary", this.titleSummary)
            .add("isPlayable", this.isPlayable)
            .toString();
    }

    /**
     * The returned Parser is responsible for creating TitleActionsV1 from JSON.
     */
    public static class Parser extends JacksonJsonParserBase<TitleActionsV1> {
        /**
         * Shared string parser used for both titleSummary and playbackSummary.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public TitleActionsV1 parse(@Nonnull final JsonNode node) throws IOException,
                                                                         JsonContractException {
            // The trace opened here is closed in the finally block, so it ends even when
            // parseInternal throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tempTrace = serviceTypesProxy.beginTrace("TitleActionsV1:ParseTree");
            try {
                return parseInternal(node);
            }
            finally {
                serviceTypesProxy.endTrace(tempTrace);
            }
        }

        @Override
        @Nonnull
        public TitleActionsV1 parse(@Nonnull final JsonParser jp) throws IOException,
                                                                         JsonParseException,
                                                                         JsonContractException {
            // Same tracing as the tree overload, but under a different trace name so streaming and
            // tree parses can be told apart.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tempTrace = serviceTypesProxy.beginTrace("TitleActionsV1:Parse");
            try {
                return parseInternal(jp);
            }
            finally {
                serviceTypesProxy.endTrace(tempTrace);
            }
        }

        @Nonnull
        private TitleActionsV1 parseInternal(@Nonnull final JsonNode node) throws IOException,
                                                                                  JsonContractException {

            // A non-object node is rejected before any builder is made, so no partial result
            // escapes.
            JsonParsingUtils.throwIfNotObject(node, "TitleActionsV1");
            final Builder builder = new Builder();

            // Fields are visited in the node's own order; names not in the switch fall to default
            // and are dropped.
            final Iterator<String> iter = node.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode fieldValue = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "isPlayable":
                        // A boolean cannot hold null, so a null isPlayable is turned into a
                        // contract error. The catch below logs it and isPlayable stays false.
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field isPlayable can't be null");
                        }
                        builder.isPlayable = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                        break;
                    case "titleSummary":
                        // A null titleSummary leaves the builder field null, so the required check
                        // after the loop reports it.
                        builder.titleSummary = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    case "version":
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        // Like isPlayable, a null version is refused explicitly, because the
                        // parsed value is a primitive int.
                        builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                        break;
                    case "playbackSummary":
                        builder.playbackSummary = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    default:
                        // Ignore unknown properties
                        break;
                    }
                } catch (JsonContractException ex) {
                    // Logging instead of rethrowing lets the remaining fields still parse; a
                    // failed field keeps whatever the builder held before.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing TitleActionsV1 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required checks run after every field is read. For example
            // {"version":3,"titleSummary":"S","isPlayable":null} logs the isPlayable error, then
            // passes these checks and builds version 3, titleSummary "S", isPlayable false,
            // playbackSummary absent.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.titleSummary, this, "titleSummary");
            return builder.build();
        }

        @Nonnull
        private TitleActionsV1 parseInternal(@Nonnull final JsonParser jp) throws IOException,
                                                                                    JsonParseException,
                                                                                    JsonContractException {

            final Builder builder = new Builder();

            // Precondition: the caller must already have the parser positioned on this object's
            // opening START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            // Reads tokens until JsonValidator reports the object has ended; tokens other than
            // field names are passed over.
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves onto the value, so every case below reads from the value token and not the
                // field name.
                jp.nextToken();
                final JsonToken fieldValueToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "isPlayable":
                        if (fieldValueToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field isPlayable can't be null");
                        }
                        builder.isPlayable = SimpleParsers.parsePrimitiveBoolean(jp);
                        break;
                    case "titleSummary":
                        builder.titleSummary = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    case "version":
                        if (fieldValueToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(jp);
                        break;
                    case "playbackSummary":
                        builder.playbackSummary = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    default:
                        // Ignore unknown properties
                        jp.skipChildren();
                        break;
                    }

                } catch (JsonContractException ex) {
                    // A contract error on one field is logged and the loop goes on to the next
                    // field name.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing TitleActionsV1 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same required-field checks as the tree path, so both inputs accept and reject the
            // same objects.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.titleSummary, this, "titleSummary");
            return builder.build();
        }
    }

    /**
     * A builder for creating TitleActionsV1 without having to pass all the required TitleActionsV1
     * fields through the constructor.  Set the public fields and then call build() to create the
     * TitleActionsV1.
     */
    public static class Builder extends TitleActions.Builder {
        /**
         * Null here ends up as Optional.absent() on the built object.
         */
        public String playbackSummary;
        /**
         * Must be set before build(), or the constructor throws NullPointerException.
         */
        public String titleSummary;
        /**
         * Left false unless set.
         */
        public boolean isPlayable;

        /**
         * Each call makes a new instance from the builder's current field values.
         */
        public TitleActionsV1 build() {
            return new TitleActionsV1(this);
        }
    }
}
