/*
 * Holds a rental's two millisecond values, an end time and a window, as an immutable value type,
 * and builds it from JSON either as an already-parsed tree or from a streaming token parser. Both
 * parse paths fill a mutable Builder field by field and call build once at the end. A field that
 * is missing, null or fails to parse therefore stays at the long default of zero instead of
 * aborting the whole object. Each single-field failure is reported through ServiceTypesProxy, and
 * parsing carries on with the next field.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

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
import javax.annotation.Nullable;

/**
 * description: Describes rental limited time to access options
 * typeDefinition: { rentalEOSMillis: long rentalWindowMillis: long }
 */
public class RentalTreatment {

    /**
     * Rental EOS time in millis
     */
    public final long rentalEOSMillis;

    /**
     * Rental window
     */
    public final long rentalWindowMillis;

    /**
     * Copies both longs from the builder; since they are primitives the object never holds null,
     * and a builder field that was never assigned yields 0.
     */
    private RentalTreatment(@Nonnull final Builder builder) {
        this.rentalWindowMillis = builder.rentalWindowMillis;
        this.rentalEOSMillis = builder.rentalEOSMillis;
    }

    /**
     * Value equality over both fields: two instances parsed from separate JSON documents with the
     * same numbers are equal, because Objects.equal boxes the longs and compares them numerically.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RentalTreatment)) {
            return false;
        }
        final RentalTreatment otherObj = (RentalTreatment) obj;
        return Objects.equal(this.rentalWindowMillis, otherObj.rentalWindowMillis)
                && Objects.equal(this.rentalEOSMillis, otherObj.rentalEOSMillis);
    }

    /**
     * Hashes the same two fields that equals compares, so equal instances always give the same
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.rentalWindowMillis, this.rentalEOSMillis);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("rentalWindowMillis", this.rentalWindowMillis)
            .add("rentalEOSMillis", this.rentalEOSMillis)
            .toString();
    }


    /**
     * Parser that attempts to parse JSON into an instance of this domain pojo.
     */
    public static class Parser extends JacksonJsonParserBase<RentalTreatment> {

        /**
         * The mapper is only handed to the base class; this parser declares no fields of its own,
         * so one instance can be reused across calls.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Tree entry point: wraps parseInternal in a trace, and the finally block ends the trace
         * even when parsing throws.
         */
        @Override
        @Nonnull
        public RentalTreatment parse(@Nonnull final    JsonNode node) throws
        IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("RentalTreatment:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Streaming counterpart of the tree entry, traced under its own name with the same
         * begin/finally-end pairing.
         */
        @Override
        @Nonnull
        public RentalTreatment parse(@Nonnull final    JsonParser parser) throws
        IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("RentalTreatment:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private RentalTreatment parseInternal(@Nonnull final    JsonNode node)
        throws IOException, JsonContractException {
            // The object check runs before the loop and outside the per-field try, so anything it
            // raises is not caught in this method.
            JsonParsingUtils.throwIfNotObject(node, "RentalTreatment");
            final Builder builder = new Builder();
            final Iterator<String> iter = node.fieldNames();
            String fieldName = null;
            JsonNode fieldNode = null;
            while(iter.hasNext()) {
                fieldName = iter.next();
                fieldNode = node.get(fieldName);
                try {
                    // There is no default branch: unknown keys match no case and are simply
                    // ignored, which costs nothing here because the tree is already fully read.
                    switch(fieldName) {
                        case "rentalEOSMillis" : {
                            // A JSON null for a primitive counts as a contract error, not a value;
                            // the error is thrown and caught below, so the field keeps what the
                            // builder had, e.g. a lone {"rentalEOSMillis": null} leaves it at 0.
                            if (!(fieldNode.isNull())) {
                                builder.rentalEOSMillis =
                                    SimpleParsers.parsePrimitiveLong(fieldNode);
                            } else {
                                throw new JsonContractException(
                                    "primitive field rentalEOSMillis can't be null");
                            }
                            break;
                        }
                        case "rentalWindowMillis" : {
                            if (!(fieldNode.isNull())) {
                                builder.rentalWindowMillis =
                                    SimpleParsers.parsePrimitiveLong(fieldNode);
                            } else {
                                throw new JsonContractException(
                                    "primitive field rentalWindowMillis can't be null");
                            }
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing " +
                            "RentalTreatment so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private RentalTreatment parseInternal(@Nonnull final    JsonParser parser)
        throws IOException,   JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller must have the parser positioned on the object's opening
            // brace, because the loop below advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token; the continue steps over tokens that are not field
            // names, so only keys start work.
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) { continue; }
                String fieldName = parser.getCurrentName();
                // Moves onto the value so nToken can be checked for null before any parser
                // consumes it.
                parser.nextToken();
                JsonToken nToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "rentalEOSMillis" : {
                            // Keys are applied in stream order, so a repeated key overwrites:
                            // {"rentalEOSMillis":5,"rentalEOSMillis":7} yields 7, while a later
                            // null throws before assignment and leaves 5.
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.rentalEOSMillis =
                                    SimpleParsers.parsePrimitiveLong(parser);
                            } else {
                                throw new JsonContractException(
                                    "primitive field rentalEOSMillis can't be null");
                            }
                            break;
                        }
                        case "rentalWindowMillis" : {
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.rentalWindowMillis =
                                    SimpleParsers.parsePrimitiveLong(parser);
                            } else {
                                throw new JsonContractException(
                                    "primitive field rentalWindowMillis can't be null");
                            }
                            break;
                        }
                        // Skips a nested object or array under an unknown key; without this the
                        // loop would read that value's inner field names as if they belonged to
                        // this object. For a scalar value it does nothing.
                        default: {
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // If the failing value starts an object or array, this skips it so the loop
                    // stays aligned on this object's own fields; for a null or a scalar it does
                    // nothing.
                    parser.skipChildren();
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing " +
                            "RentalTreatment so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
   }

    /**
     * Builder
     */
    public static class Builder {
        /**
         * Zero until assigned; build accepts any long, including zero or negative values, with no
         * range check.
         */
        public long rentalWindowMillis;

        public long rentalEOSMillis;

        /**
         * Can be called repeatedly; each call makes a new instance from the builder's current
         * values.
         */
        public RentalTreatment build() {
            return new RentalTreatment(this);
        }
    }
}
