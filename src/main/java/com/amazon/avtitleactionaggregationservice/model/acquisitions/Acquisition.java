/*
 * Builds an immutable holder of up to three optional acquisition groups (prime, SVOD and TVOD)
 * from JSON, read either from a JsonNode tree or from a streaming JsonParser. Both Parser paths
 * fill the same mutable Builder key by key and hand each recognised key to its own nested parser.
 * Builder.build() then wraps every field in a Guava Optional, so a missing, null or failed field
 * ends up absent. A JsonContractException on one key is reported through ServiceTypesProxy and
 * parsing moves on, while IOException and JsonParseException still reach the caller.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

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

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

/**
 * Holder for various types of acquisition
 */
public class Acquisition {
    /**
     * Absent when the key was missing, was JSON null, or its nested parse threw a
     * JsonContractException; the other two fields follow the same rule.
     */
    @Nonnull
    public final Optional<PrimeAcquisitions> primeAcquisitions;
    @Nonnull
    public final Optional<SvodAcquisitions> svodAcquisitions;
    @Nonnull
    public final Optional<TvodAcquisitions> tvodAcquisitions;

    /**
     * Takes the builder's references as they are now, so later writes to the same Builder do not
     * change this instance.
     */
    private Acquisition(@Nonnull final Builder builder) {
        primeAcquisitions = Optional.fromNullable(builder.primeAcquisitions);
        svodAcquisitions = Optional.fromNullable(builder.svodAcquisitions);
        tvodAcquisitions = Optional.fromNullable(builder.tvodAcquisitions);
    }

    /**
     * Two instances are equal when all three Optionals are equal, meaning both are absent or both
     * hold equal contents.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if(!(obj instanceof Acquisition)) {
            return false;
        }

        @Nonnull final Acquisition o = (Acquisition) obj;

        return Objects.equal(primeAcquisitions, o.primeAcquisitions) &&
               Objects.equal(svodAcquisitions, o.svodAcquisitions) &&
               Objects.equal(tvodAcquisitions, o.tvodAcquisitions);
    }

    /**
     * Combines the same three fields that equals compares, so equal instances get equal hash
     * codes; a field added to one must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(primeAcquisitions, svodAcquisitions, tvodAcquisitions);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("primeAcquisitions", primeAcquisitions)
            .add("svodAcquisitions", svodAcquisitions)
            .add("tvodAcquisitions", tvodAcquisitions)
            .toString();
    }

    /**
     * Mutator for constructing immutable instances.
     */
    public static class Builder {
        /**
         * Public and mutable so the parsers can assign them directly; a field left null becomes
         * absent in the built Acquisition.
         */
        public PrimeAcquisitions primeAcquisitions;
        public SvodAcquisitions svodAcquisitions;
        public TvodAcquisitions tvodAcquisitions;

        /**
         * Can be called more than once, and each call returns a new Acquisition that reflects the
         * fields at that moment.
         */
        public Acquisition build() {
            return new Acquisition(this);
        }
    }

    /**
     * Parser for {@link com.amazon.avtitleactionaggregationservice.model.acquisitions.Acquisition} instances.
     */
    public static class Parser extends JacksonJsonParserBase<Acquisition> {
        /**
         * Nested parsers are created once per Parser from the same ObjectMapper and reused for
         * every document this Parser reads.
         */
        @Nonnull
        private final SvodAcquisitions.Parser mSvodAcquisitionsParser;
        @Nonnull
        private final TvodAcquisitions.Parser mTvodAcquisitionsParser;
        @Nonnull
        private final PrimeAcquisitions.Parser mPrimeAcquisitionsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mSvodAcquisitionsParser = new SvodAcquisitions.Parser(objectMapper);
            mTvodAcquisitionsParser = new TvodAcquisitions.Parser(objectMapper);
            mPrimeAcquisitionsParser = new PrimeAcquisitions.Parser(objectMapper);
        }

        /**
         * Wraps the tree parse in the trace Acquisition:ParseTree, and the finally block ends the
         * trace whether parsing returns or throws.
         */
        @Nonnull
        @Override
        public Acquisition parse(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("Acquisition:ParseTree");
            try {
                return parseInternal(input);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Streaming counterpart of the tree overload, traced as Acquisition:Parse so the two input
         * paths can be told apart.
         */
        @Nonnull
        @Override
        public Acquisition parse(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("Acquisition:Parse");
            try {
                return parseInternal(input);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private Acquisition parseInternal(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            // Runs outside the per-field try, so anything it throws leaves this method instead of
            // being caught and logged per field.
            JsonParsingUtils.throwIfNotObject(input, "Acquisition");
            final Builder builder = new Builder();

            // Keys other than the three recognised ones have no case and are ignored; for example
            // {"svodAcquisitions":null,"extra":1} leaves all three fields null, and build()
            // returns three absent Optionals.
            for (final Iterator<String> it = input.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode field = input.get(fieldName);

                try {
                    switch (fieldName) {
                        case "svodAcquisitions":
                            // A JSON null is stored as null without calling the nested parser,
                            // which makes the field absent just as a missing key would.
                            builder.svodAcquisitions = field.isNull() ? null : mSvodAcquisitionsParser.parse(field);
                            break;
                        case "tvodAcquisitions":
                            builder.tvodAcquisitions = field.isNull() ? null : mTvodAcquisitionsParser.parse(field);
                            break;
                        case "primeAcquisitions":
                            builder.primeAcquisitions = field.isNull() ? null : mPrimeAcquisitionsParser.parse(field);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The failing field keeps whatever the builder already held, which is null
                    // unless it was set earlier; the loop then continues with the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing Acquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private Acquisition parseInternal(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token, because the
            // loop below begins by advancing past it.
            JsonValidator.checkEqual(START_OBJECT, input.getCurrentToken(), input);

            // Repeats while JsonValidator.isInsideObject accepts the token just read.
            while(JsonValidator.isInsideObject(input.nextToken())) {
                if (input.getCurrentToken() != FIELD_NAME) {
                    continue;
                }

                final String fieldName = input.getCurrentName();
                // Moves from the field name onto its value, so each nested parser starts on the
                // value's first token, such as START_OBJECT for a nested object.
                input.nextToken();
                final JsonToken nextToken = input.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "svodAcquisitions":
                            // A later duplicate key overwrites the earlier value here, and a later
                            // null clears it back to absent.
                            builder.svodAcquisitions = nextToken == VALUE_NULL ? null : mSvodAcquisitionsParser.parse(input);
                            break;
                        case "tvodAcquisitions":
                            builder.tvodAcquisitions = nextToken == VALUE_NULL ? null : mTvodAcquisitionsParser.parse(input);
                            break;
                        case "primeAcquisitions":
                            builder.primeAcquisitions = nextToken == VALUE_NULL ? null : mPrimeAcquisitionsParser.parse(input);
                            break;
                        default:
                            // skipChildren passes over an unknown object or array in full and does
                            // nothing for a scalar, so the next nextToken call reaches the
                            // following field.
                            input.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the parser still sits on the value's opening token, skipChildren jumps to
                    // the matching end so the loop can resume at the next field.
                    input.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing Acquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
