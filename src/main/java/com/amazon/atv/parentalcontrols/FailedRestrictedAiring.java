/*
 * Holds the result of one failed operation on an airing: a required identifier, plus an optional
 * nested PCSException and optional error text, all fixed once built. Callers, or the nested
 * Parser, fill the public fields of Builder and call build(). The constructor then wraps the two
 * optional values in Optional and rejects a null identifier. Parser reads the same three fields
 * either from a Jackson tree (JsonNode) or from a streaming JsonParser. Both paths report
 * per-field contract errors to ServiceTypesProxy and keep going, and both require identifier
 * before building.
 */
package com.amazon.atv.parentalcontrols;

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
import javax.annotation.Nullable;

/**
 * A representation of a failed attempt to perform an operation against an airing.
 */
public class FailedRestrictedAiring {

    /*
     * The Pcs Exception for this airings failed attempt
     */
    @Nonnull
    public final Optional<PCSException> exception;

    /*
     * A unique identifier for the airing
     */
    @Nonnull
    public final String identifier;

    /*
     * The error that occured while attempting to perform the operation against the associated Airing
     */
    @Nonnull
    public final Optional<String> errorMessage;

    /**
     * Builder values are read once here. A null exception or errorMessage becomes
     * Optional.absent(), while a null identifier makes Preconditions throw NullPointerException,
     * so a built instance always has an identifier.
     */
    private FailedRestrictedAiring(Builder builder) {

        exception = Optional.fromNullable(builder.exception);
        identifier = Preconditions.checkNotNull(builder.identifier, "Unexpected null field: identifier");
        errorMessage = Optional.fromNullable(builder.errorMessage);
    }

    /**
     * Value equality over all three fields. Optional compares by content, so two instances with
     * absent errorMessage and equal other fields are equal, and hashCode uses the same three
     * fields to stay consistent with equals.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return  true;
        }
        if (!(object instanceof FailedRestrictedAiring)) {
            return false;
        }
        FailedRestrictedAiring other = (FailedRestrictedAiring)object;
        return  Objects.equal(exception, other.exception) &&
                Objects.equal(identifier, other.identifier) &&
                Objects.equal(errorMessage, other.errorMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(exception, identifier, errorMessage);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("exception", exception)
                .add("identifier", identifier)
                .add("errorMessage", errorMessage)
                .toString();
    }

    /**
     * Builder for constructing instances of {@link FailedRestrictedAiring}.
     */
    public static class Builder {

        public Builder() {}

        @Nullable
        public String errorMessage;

        @Nullable
        public PCSException exception;

        @Nonnull
        public String identifier;

        /**
         * Each call makes a new instance from the builder's current field values. identifier must
         * be set first or the constructor throws.
         */
        public FailedRestrictedAiring build() {
            return new FailedRestrictedAiring(this);
        }

    }

    /**
     * Parser for {@link FailedRestrictedAiring}.
     */
    public static class Parser extends JacksonJsonParserBase<FailedRestrictedAiring> {
        /**
         * Nested parser for the exception field, created once per Parser from the same
         * ObjectMapper and reused for every parse.
         */
        private final PCSException.Parser mPCSExceptionParser;
        private final SimpleParsers.StringParser midentifierParser;
        private final SimpleParsers.StringParser merrorMessageStringParser;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mPCSExceptionParser = new PCSException.Parser(objectMapper);

            midentifierParser = SimpleParsers.StringParser.INSTANCE;
            merrorMessageStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public FailedRestrictedAiring parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace is opened before parsing and closed in finally, so it ends even when
            // parseInternal throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("FailedRestrictedAiring:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public FailedRestrictedAiring parse(@Nonnull final JsonParser jp) throws IOException,JsonParseException,JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("FailedRestrictedAiring:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private FailedRestrictedAiring parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object input fails here before any builder field is touched. Fields are then
            // visited in the node's iteration order.
            JsonParsingUtils.throwIfNotObject(node, "FailedRestrictedAiring");
            final Builder builder = new Builder();

            Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                JsonNode jsonNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        // A JSON null stores null, which the constructor later turns into
                        // Optional.absent(). This switch has no default, so names not matched by
                        // any case are ignored.
                        case "exception": builder.exception = jsonNode.isNull() ? null : mPCSExceptionParser.parse(jsonNode); break;
                        case "identifier": builder.identifier = jsonNode.isNull() ? null : midentifierParser.parse(jsonNode); break;
                        case "errorMessage": builder.errorMessage = jsonNode.isNull() ? null : merrorMessageStringParser.parse(jsonNode); break;

                    }
                } catch (JsonContractException jce) {
                    // Instead of failing the entire parse, we drop that particular field, but report that it failed.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing FailedRestrictedAiring so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // identifier is the only required field. It can still be null here if it was missing,
            // was JSON null, or its parse was dropped by the catch above.
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");


            return builder.build();
        }

        @Nonnull
        private FailedRestrictedAiring parseInternal(@Nonnull final JsonParser jp) throws IOException,JsonParseException,JsonContractException {
            final Builder builder = new Builder();


            // The caller must have positioned jp on the object's START_OBJECT token. The loop
            // below then reads tokens until the object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken currentToken;
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                // Only FIELD_NAME tokens start a field; any other token the loop sees is passed
                // over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // After this call, jp points at the field's value.
                jp.nextToken();

                try {
                    switch (fieldName) {
                        // Example: {"identifier":"a1","errorMessage":null,"extra":{"x":1}} sets
                        // identifier to a1 and leaves errorMessage null, which is absent after
                        // build. It sends extra to the default branch, and exception stays unset
                        // and becomes absent.
                        case "exception": builder.exception = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : mPCSExceptionParser.parse(jp); break;
                        case "identifier": builder.identifier = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : midentifierParser.parse(jp); break;
                        case "errorMessage": builder.errorMessage = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : merrorMessageStringParser.parse(jp); break;
                        // skipChildren moves jp past a nested object or array to its closing token
                        // and does nothing for a scalar. The next nextToken() therefore lands on
                        // the following field name or the object's end, not inside the ignored
                        // value.
                        default: jp.skipChildren();
                    }
                } catch (JsonContractException jce) {
                    // Instead of failing the entire parse, we drop that particular field, but report that it failed.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing FailedRestrictedAiring so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // As in the tree path, a missing, null or dropped identifier is flagged here before
            // build().
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");


            return builder.build();
        }

    }
}
