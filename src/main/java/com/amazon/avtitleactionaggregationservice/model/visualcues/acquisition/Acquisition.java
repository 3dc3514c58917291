/*
 * Groups three optional acquisition sections (svodAcquisitions, tvodAcquisitions and
 * primeAcquisitions) and reads them from JSON, handing each section to its own child parser.
 * Acquisition.Parser fills a Builder from either a Jackson tree or a streaming JsonParser. When a
 * section fails its contract, the parser logs it and skips it, and build() wraps each value in an
 * Optional. Both public parse methods run inside a begin/end trace pair, and equals, hashCode and
 * toString cover the same three fields.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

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

/**
 * Acquisition related data
 */
public class Acquisition {

    /**
     * Absent when the key was missing, held JSON null, or its section parser threw a
     * JsonContractException.
     */
    public final Optional<SvodAcquisitions> svodAcquisitions;
    public final Optional<TvodAcquisitions> tvodAcquisitions;
    public final Optional<PrimeAcquisitions> primeAcquisitions;

    /**
     * Wraps the three builder references in Optionals at build time, so a null builder field
     * becomes absent.
     */
    private Acquisition(@Nonnull final Builder builder) {
        this.svodAcquisitions = Optional.fromNullable(builder.svodAcquisitions);
        this.tvodAcquisitions = Optional.fromNullable(builder.tvodAcquisitions);
        this.primeAcquisitions = Optional.fromNullable(builder.primeAcquisitions);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (! (o instanceof Acquisition)) {
            return false;
        }

        final Acquisition other = (Acquisition) o;

        // Two Acquisition objects are equal only when all three Optionals are equal, including
        // matching absence.
        return Objects.equal(svodAcquisitions, other.svodAcquisitions) &&
                Objects.equal(tvodAcquisitions, other.tvodAcquisitions) &&
                Objects.equal(primeAcquisitions, other.primeAcquisitions);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so that equal objects hash alike.
        return Objects.hashCode(
                svodAcquisitions,
                tvodAcquisitions,
                primeAcquisitions
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("svodAcquisitions", svodAcquisitions)
                .add("tvodAcquisitions", tvodAcquisitions)
                .add("primeAcquisitions", primeAcquisitions)
                .toString();
    }

    /**
     * Public mutable fields let the parser assign sections directly; any field left null becomes
     * absent.
     */
    public static class Builder {
        public SvodAcquisitions svodAcquisitions;
        public TvodAcquisitions tvodAcquisitions;
        public PrimeAcquisitions primeAcquisitions;

        public Acquisition build() {
            return new Acquisition(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Acquisition> {

        private final TvodAcquisitions.Parser mTvodAcquisitionsParser;
        private final SvodAcquisitions.Parser mSvodAcquisitionsParser;
        private final PrimeAcquisitions.Parser mPrimeAcquisitionsParser;

        /**
         * The child parsers share this parser's ObjectMapper. They are created once here and then
         * reused for every parse call on this instance.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mTvodAcquisitionsParser = new TvodAcquisitions.Parser(mapper);
            mSvodAcquisitionsParser = new SvodAcquisitions.Parser(mapper);
            mPrimeAcquisitionsParser = new PrimeAcquisitions.Parser(mapper);
        }

        @Nonnull
        @Override
        public Acquisition parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed even if the nested parse throws.
            final Object traceTag = proxy.beginTrace("Acquisition:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(traceTag);
            }
        }

        @Nonnull
        @Override
        public Acquisition parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceTag = proxy.beginTrace("Acquisition:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceTag);
            }
        }

        @Nonnull
        private Acquisition parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // A root that is not a JSON object is rejected outright instead of being logged.
            JsonParsingUtils.throwIfNotObject(tree, "Acquisition");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = tree.get(fieldName);

                try {
                    // Keys other than the three section names fall through the switch and are
                    // ignored, and the order of keys in the tree does not matter.
                    switch (fieldName) {
                        case "tvodAcquisitions":
                            // A JSON null skips the child parser and leaves the section null,
                            // hence absent. Example: {"tvodAcquisitions": null,
                            // "primeAcquisitions": {...}} gives an absent tvodAcquisitions and a
                            // primeAcquisitions parsed by its own parser.
                            builder.tvodAcquisitions = fieldValue.isNull() ? null : mTvodAcquisitionsParser.parse(fieldValue);
                            break;
                        case "svodAcquisitions":
                            builder.svodAcquisitions = fieldValue.isNull() ? null : mSvodAcquisitionsParser.parse(fieldValue);
                            break;
                        case "primeAcquisitions":
                            builder.primeAcquisitions = fieldValue.isNull() ? null : mPrimeAcquisitionsParser.parse(fieldValue);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Acquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private Acquisition parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Callers must have advanced the stream to this object's START_OBJECT before calling
            // parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Will stop once we hit the END_OBJECT of our Acquisition object, not any nested ones
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // We only care about tokens that are the name of an object field
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves onto the value token, so the null check and the child parser both see the
                // section itself rather than its name.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "tvodAcquisitions":
                            builder.tvodAcquisitions = fieldToken == JsonToken.VALUE_NULL ? null : mTvodAcquisitionsParser.parse(parser);
                            break;
                        case "svodAcquisitions":
                            builder.svodAcquisitions = fieldToken == JsonToken.VALUE_NULL ? null : mSvodAcquisitionsParser.parse(parser);
                            break;
                        case "primeAcquisitions":
                            builder.primeAcquisitions = fieldToken == JsonToken.VALUE_NULL ? null : mPrimeAcquisitionsParser.parse(parser);
                            break;
                        default:
                            // Skipping an unknown object or array keeps its nested fields from
                            // being read as fields of Acquisition.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the child parser stopped on an object or array start token, skipChildren
                    // passes over that value; otherwise it does nothing and the loop reads on.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Acquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns a result even when every section failed; that result simply has all three
            // fields absent.
            return builder.build();
        }
    }
}
