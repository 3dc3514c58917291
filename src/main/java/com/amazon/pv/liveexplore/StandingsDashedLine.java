package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Represents the {@code StandingsDashedLine} type, which has no fields.
 *
 */
public class StandingsDashedLine {

    /**
     * The type has no fields, so the builder only exists to keep construction uniform with the
     * other types.
     */
    public static class Builder {

        public Builder() { 
        }

        public StandingsDashedLine build() {
            return new StandingsDashedLine(this);
        }
    }

    private StandingsDashedLine(final Builder builder) { 

    }

    @Override
    public boolean equals(final Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StandingsDashedLine)) {
            return false;
        }

        // With no state to compare, every StandingsDashedLine equals every other one.
        return true;
    }

    @Override
    public int hashCode() {
        // The hash comes from the class alone, so all instances share one hash code, as equals
        // requires.
        return this.getClass().hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<StandingsDashedLine> { 

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Parses the given {@code JsonNode} into a {@code StandingsDashedLine} instance.
         *
         * @param rootNode The node to parse.
         * @return An instance corresponding to the parsed node.
         * @throws IOException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public StandingsDashedLine parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object segment = serviceTypesProxy.beginTrace("StandingsDashedLine:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(segment);
            }
        }

        /**
         * Parses the given {@code JsonParser} into a {@code StandingsDashedLine} instance.
         *
         * @param jp The parser to read from.
         * @return An instance corresponding to the parsed JSON stream.
         * @throws IOException
         * @throws JsonParseException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public StandingsDashedLine parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object segment = serviceTypesProxy.beginTrace("StandingsDashedLine:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(segment);
            }
        }

        @Nonnull
        private StandingsDashedLine parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The tree form still rejects a non-object root. The keys of an object root are never
            // read.
            JsonParsingUtils.throwIfNotObject(rootNode, "StandingsDashedLine");
            final Builder builder = new Builder();
            return builder.build();
        }

        @Nonnull
        private StandingsDashedLine parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // The contents of the current object are skipped, so the parser is left on its closing
            // token on return.
            jp.skipChildren();
            final Builder builder = new Builder();
            return builder.build();
        }
    }
}
