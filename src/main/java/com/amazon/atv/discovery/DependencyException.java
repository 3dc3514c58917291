/*
 * Holds an error reported by a dependency as an immutable value with three optional parts: debug
 * attributes grouped by DebugType, an error code and a message. The nested Parser builds it from
 * JSON, either from a whole tree (JsonNode) or from a token stream (JsonParser). Both paths fill
 * the public fields of a mutable Builder one key at a time, then call build(), which wraps each
 * field in Optional. A field that breaks its JSON contract is reported through ServiceTypesProxy
 * and left unset, so one bad field does not fail the whole object. equals, hashCode and toString
 * all cover the same three fields.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Error reported by a dependency.
 */
public class DependencyException {

    /**
     * Additional debug context on the error, grouped by debug type.
     */
    public final Optional<ImmutableMap<DebugType, ImmutableList<DebugAttribute>>> debugAttributes;

    /**
     * Error code of the dependency error.
     */
    public final Optional<String> errorCode;

    /**
     * Error message.
     */
    public final Optional<String> message;

    /**
     * Private constructor using a builder.
     * @param builder Builder instance which gets reference of all fields.
     */
    private DependencyException(@Nonnull final Builder builder) {
        // A null builder field becomes Optional.absent(), so a key that is missing and a key given
        // as JSON null give the same result.
        this.debugAttributes = Optional.fromNullable(builder.debugAttributes);
        this.errorCode = Optional.fromNullable(builder.errorCode);
        this.message = Optional.fromNullable(builder.message);
    }

    /**
     * {@link Object#equals(Object)}
     */
    @Override
    public boolean equals(Object other) {
        // Identity shortcut, taken before any field is compared.
        if (other == this) {
            return true;
        }
        // The instanceof check also returns false for null.
        if (!(other instanceof DependencyException)) {
            return false;
        }
        final DependencyException castedOther = (DependencyException) other;
        // Optional equality compares the wrapped values, so two absent fields are equal, and the
        // debug map is compared as a Map, without regard to entry order.
        return Objects.equal(debugAttributes, castedOther.debugAttributes)
                && Objects.equal(errorCode, castedOther.errorCode)
                && Objects.equal(message, castedOther.message);
    }

    /**
     * {@link Object#hashCode()}
     */
    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects always give equal
        // hashes.
        return Objects.hashCode(debugAttributes,
                errorCode,
                message);
    }

    /**
     * {@link Object#toString()}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("debugAttributes", debugAttributes)
                .add("errorCode", errorCode)
                .add("message", message)
                .toString();
    }

    /**
     * Parser.
     */
    public static class Parser extends JacksonJsonParserBase<DependencyException> {

        /**
         * Map keys are read through EnumParser as DebugType and values as lists of DebugAttribute;
         * the composed parser is built once in the constructor and reused for every parse.
         */
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Constructor.
         * @param objectMapper ObjectMapper instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested DebugAttribute parser shares this parser's ObjectMapper.
            mDebugAttributesParser = MapParser.newParser(EnumParser.newParser(DebugType.class), ListParser.newParser(new DebugAttribute.Parser(objectMapper)));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull @Override
        public DependencyException parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace token is ended in finally, so the trace closes even when parseInternal
            // throws.
            final Object token = serviceTypesProxy.beginTrace("DependencyException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull @Override
        public DependencyException parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("DependencyException:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Actual method used to parse the services return and build object, used when given a json tree.
         * @param jsonNode The root of the Json tree.
         * @return DependencyException
         * @throws IOException Indicates an error.
         * @throws JsonContractException an error in the json input did not match expected contract.
         */
        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any key is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "DependencyException");
            final Builder builder = new Builder();

            final Iterator<String> keys = jsonNode.fieldNames();
            while (keys.hasNext()) {
                String key = keys.next();
                JsonNode val = jsonNode.get(key);
                try {
                    // Keys other than the three known ones fall to default and are ignored; a tree
                    // needs no skipping.
                    switch (key) {
                        case "debugAttributes":
                            // A JSON null leaves the field null, which the constructor turns into
                            // absent.
                            builder.debugAttributes = val.isNull() ? null : mDebugAttributesParser.parse(val);
                            break;
                        case "errorCode":
                            builder.errorCode = val.isNull() ? null : mStringParser.parse(val);
                            break;
                        case "message":
                            builder.message = val.isNull() ? null : mStringParser.parse(val);
                            break;
                        default:
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught per field, so an IOException still
                    // aborts the whole parse. The failed field keeps whatever value it held before
                    // this key, normally null.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * Actual method used to parse the services return and build object, used when given json parser.
         * @param jp Json parser.
         * @return DependencyException
         * @throws IOException Indicates an error.
         * @throws JsonContractException an error in the json input did not match expected contract.
         */
        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The stream must already be positioned on START_OBJECT; callers advance to it before
            // calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Moves to the first token inside the object; the loop keeps going while
            // JsonValidator.isInsideObject accepts the current token.
            JsonToken innerJsonToken = jp.nextToken();
            while (JsonValidator.isInsideObject(innerJsonToken)) {
                if (innerJsonToken == JsonToken.FIELD_NAME) {
                    final String key = jp.getCurrentName();
                    // Steps from the field name to its value, so the sub-parsers start on the
                    // value's first token.
                    innerJsonToken = jp.nextToken();
                    JsonToken val = jp.getCurrentToken();
                    try {
                        switch (key) {
                            case "debugAttributes":
                                // VALUE_NULL is a single token, so skipping the sub-parser leaves
                                // the stream on the null value itself. The loop's nextToken then
                                // moves past it.
                                builder.debugAttributes = val == JsonToken.VALUE_NULL ? null : mDebugAttributesParser.parse(jp);
                                break;
                            case "errorCode":
                                builder.errorCode = val == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            case "message":
                                builder.message = val == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            default:
                                // Unknown fields are skipped.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                // Steps past the last token of the value just handled. Each sub-parser must
                // therefore stop on the final token of its value; otherwise the next field name
                // would be consumed and skipped.
                innerJsonToken = jp.nextToken();
            }
            return builder.build();
        }
    }

    /**
     * Builder.
     * Helper class used to create {@link DependencyException} objects.
     *
     * @see DependencyException
     */
    public static class Builder {
        /**
         * Public and mutable; null means the field was not set. The constructor maps null to
         * absent.
         */
        public ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes;
        public String errorCode;
        public String message;

        /**
         * Build DependencyException object.
         * @return DependencyException
         */
        public DependencyException build() {
            // Reads the builder's fields at call time, so build() can be called again after
            // changing a field and yields a separate object.
            return new DependencyException(this);
        }
    }
}
