/*
 * Wraps a list of SVOD acquisition offers and builds it from JSON. The Parser reads only the
 * offers key and hands that array to SvodAcquisition.Parser through a ListParser, one element at a
 * time. Both input forms pass through a traced parse method into a matching parseInternal
 * overload. A missing key, a JSON null and an offers value that throws JsonContractException all
 * leave offers absent, and other keys are ignored.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SvodAcquisitions {

    /**
     * List of SVOD acquisition offers.
     */
    public final Optional<ImmutableList<SvodAcquisition>> offers;


    private SvodAcquisitions(final Builder builder) {
        // A null list from the Builder becomes Optional.absent(). A list that is present is stored
        // as given.
        offers = Optional.fromNullable(builder.offers);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;

        } else if (!(obj instanceof SvodAcquisitions)) {
            return false;

        } else {
            final SvodAcquisitions that = (SvodAcquisitions) obj;
            // Equality rests on the offers list alone, compared element by element through
            // SvodAcquisition.equals.
            return Objects.equal(this.offers, that.offers);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(offers);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("offers", offers).toString();
    }

    /**
     * BUILDER.
     */
    public static class Builder {

        /**
         * Null means absent, and the constructor reads this list as it stands at build() time.
         */
        public ImmutableList<SvodAcquisition> offers;


        public SvodAcquisitions build() {
            return new SvodAcquisitions(this);
        }
    }

    /**
     * Parses JSON into our POJO.
     */
    public static class Parser extends JacksonJsonParserBase<SvodAcquisitions> {

        private final ListParser<SvodAcquisition> mSvodAcquisitionListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // One SvodAcquisition.Parser, built with the same ObjectMapper, is shared by every
            // element of every list this Parser reads.
            this.mSvodAcquisitionListParser = ListParser.newParser(new SvodAcquisition.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public SvodAcquisitions parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace name differs between the two parse methods, so tracing shows which input
            // form was used. The span closes in finally even on failure.
            final Object trace = serviceTypesProxy.beginTrace("SvodAcquisitions:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public SvodAcquisitions parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("SvodAcquisitions:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private SvodAcquisitions parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A root that is not an object fails the whole parse, whereas a bad offers value is
            // only reported.
            JsonParsingUtils.throwIfNotObject(node, "SvodAcquisitions");

            final Builder builder = new Builder();

            for (final Iterator<String> iterator = node.fieldNames(); iterator.hasNext(); ) {

                final String name = iterator.next();
                final JsonNode value = node.get(name);

                try {
                    switch (name) {
                        case "offers":
                            // JSON null skips the list parser and leaves offers null, giving an
                            // absent Optional.
                            builder.offers = value.isNull() ? null : mSvodAcquisitionListParser.parse(value);
                            break;

                        default:
                            break;
                    }

                } catch (final JsonContractException ex) {

                    // After a contract failure, offers stays null and the loop continues with any
                    // remaining keys.
                    ServiceTypesProxy.getInstance().exception(ex,
                            name + " failed to parse when parsing SvodAcquisitions" +
                                    " so we may drop this from the response (if field was required). Will try to " +
                                    "continue " +
                                    "parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private SvodAcquisitions parseInternal(@Nonnull final JsonParser parser) throws
                IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on START_OBJECT, as with SvodAcquisition's streaming
            // parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advancing to the value lets the list parser start on its first token, for
                // example START_ARRAY.
                parser.nextToken();
                final JsonToken token = parser.getCurrentToken();

                try {

                    switch (fieldName) {
                        case "offers":
                            builder.offers =
                                    token == JsonToken.VALUE_NULL ? null : mSvodAcquisitionListParser.parse(parser);
                            break;

                        default:
                            // skipChildren consumes a nested object or array under an unknown key,
                            // so the loop resumes at the next field name.
                            parser.skipChildren();
                            break;
                    }

                } catch (final JsonContractException ex) {
// Moves past the failed value only if the parser still sits on its opening token; offers keeps its
// earlier value, which is null unless a repeated key set it.
parser.skipChildren();

                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing SvodAcquisitions" +
                                    " so we may drop this from the response (if field was required). Will try to " +
                                    "continue " +
                                    "parsing.");
                }
            }

            return builder.build();
        }
    }
}
