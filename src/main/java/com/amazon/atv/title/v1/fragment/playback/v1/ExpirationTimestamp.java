/*
 * Holds an immutable pair of millisecond values, millisFromEpoch and millisFromNow, and turns JSON
 * objects into it. Either Parser.parse overload wraps its work in a trace from ServiceTypesProxy
 * and hands off to a matching parseInternal. One parseInternal walks a Jackson tree node and the
 * other reads tokens from a streaming JsonParser. Both fill a mutable Builder field by field and
 * call build once at the end, so the Builder is the only state shared between the parsing steps
 * and the finished object.
 */
package com.amazon.atv.title.v1.fragment.playback.v1;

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
 * Instances come only from Builder.build, since the constructor is private, and both fields are
 * final, so an instance never changes after it is made.
 */
public class ExpirationTimestamp {
    /**
    * Timestamp (in milliseconds) used to start counting times from
    */
    public final long millisFromEpoch;

    /**
    * Time (in milliseconds) after which this expires
    */
    public final long millisFromNow;

    /**
     * Copies the two longs out of the builder at build time, so later writes to the builder do not
     * reach an instance that was already built.
     */
    private ExpirationTimestamp(final Builder builder) {
        millisFromEpoch = builder.millisFromEpoch;
        millisFromNow = builder.millisFromNow;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ExpirationTimestamp)) {
            return false;
        }

        final ExpirationTimestamp that = (ExpirationTimestamp) obj;
        // Both fields must match, and Objects.equal boxes the longs, so two timestamps with the
        // same values compare equal whichever builder made them.
        return Objects.equal(this.millisFromEpoch, that.millisFromEpoch) && 
               Objects.equal(this.millisFromNow, that.millisFromNow);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal objects get equal hash
        // codes.
        return Objects.hashCode(this.millisFromEpoch, this.millisFromNow);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("millisFromEpoch", this.millisFromEpoch).
                add("millisFromNow", this.millisFromNow).toString();
    }

    /**
     * Mutable holder whose public fields the parser writes directly; a field that is never set
     * stays at the long default of 0, and build can be called any number of times.
     */
    public static class Builder {
        public long millisFromEpoch;
        public long millisFromNow;

        public ExpirationTimestamp build() {
            return new ExpirationTimestamp(this);
        }
    }

    /**
     * A stateless parser that translates a ExpirationTimestamp object from JSON. Each property of the
     * JSON object is translated as a member variable of the Java object.
     */
    public static class Parser extends JacksonJsonParserBase<ExpirationTimestamp> {

        /**
         * Create a new Parser with the given ObjectMapper
         * @param objectMapper The ObjectMapper to use for all Jackson operations during parsing.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public ExpirationTimestamp parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is opened before parsing and closed in finally, so it ends even when
            // parseInternal throws.
            final Object token = serviceTypesProxy.beginTrace("ExpirationTimestamp:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public ExpirationTimestamp parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("ExpirationTimestamp:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private ExpirationTimestamp parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects anything that is not a JSON object before the builder is touched.
            JsonParsingUtils.throwIfNotObject(node, "ExpirationTimestamp");

            final ExpirationTimestamp.Builder builder = new ExpirationTimestamp.Builder();

            final Iterator<String> it = node.fieldNames();

            // Visits each field name of the node once; names other than the two known ones fall
            // through the switch and are ignored.
            while(it.hasNext()) {
                final String name = it.next();
                final JsonNode child = node.get(name);

                try {
                    switch(name) {
                        case "millisFromEpoch":
                            // A JSON null can't be stored in a primitive long, so it is reported
                            // as a contract error instead. Example: {"millisFromEpoch": null,
                            // "millisFromNow": 5000} logs one error for millisFromEpoch, leaves it
                            // at 0, and yields millisFromEpoch 0 and millisFromNow 5000.
                            if (child.isNull()) {
                                throw new JsonContractException("primitive field millisFromEpoch can't be null");
                            }
                            builder.millisFromEpoch = SimpleParsers.parsePrimitiveLong(child);
                            break;
                        case "millisFromNow":
                            if (child.isNull()) {
                                throw new JsonContractException("primitive field millisFromNow can't be null");
                            }
                            builder.millisFromNow = SimpleParsers.parsePrimitiveLong(child);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // A failure in one field is logged and the loop moves on, so one bad value
                    // does not stop the rest of the object from being read.
                    ServiceTypesProxy.getInstance().exception(ex,
                            name + " failed to parse when parsing ExpirationTimestamp so we may drop this from the response " +
                                    "(if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private ExpirationTimestamp parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final ExpirationTimestamp.Builder builder = new ExpirationTimestamp.Builder();
            // The stream must already be positioned on the opening brace of the object when parse
            // is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Advances one token per pass until isInsideObject rejects the token; any token that
            // is not a field name is passed over.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves from the field name onto its value, so the value parsers below start on
                // the value token itself.
                jsonParser.nextToken();
                final JsonToken fieldValue = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "millisFromEpoch":
                            if (fieldValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field millisFromEpoch can't be null");
                            }
                            builder.millisFromEpoch = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;
                        case "millisFromNow":
                            if (fieldValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field millisFromNow can't be null");
                            }
                            builder.millisFromNow = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;
                        default:
                            // Unknown fields are skipped whole: if their value opens an object or
                            // array, skipChildren jumps to its matching close, so the next pass
                            // lands on the next field name.
                            jsonParser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // If the parser still sits on the failed value's opening token, skipChildren
                    // passes over the whole value, so the loop resumes at the next field.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing ExpirationTimestamp so we may drop this from the response " +
                                    "(if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

}
