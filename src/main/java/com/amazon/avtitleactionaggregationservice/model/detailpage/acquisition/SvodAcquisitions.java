/*
 * Holds an SVOD acquisition payload made of two optional lists, suppression entries and offers,
 * and builds it from JSON. Parser reads either a JsonNode tree or a streaming JsonParser. Both
 * paths fill a mutable Builder field by field and then call build, which wraps each list with
 * Optional.fromNullable, so a key that is missing or set to JSON null ends up absent. Element
 * parsing is handed to two ListParser instances created once in the Parser constructor. Unknown
 * fields are ignored, and a JsonContractException on one field is reported while parsing carries
 * on with the next.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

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

    public final Optional<ImmutableList<SvodAcquisitionGroupLevelSuppression>> suppression;
    public final Optional<ImmutableList<SvodAcquisition>> offers;


    /**
     * Copies the builder's current references into final Optionals, so reassigning the Builder's
     * fields afterwards does not change this instance.
     */
    private SvodAcquisitions(final Builder builder) {
        this.suppression = Optional.fromNullable(builder.suppression);
        this.offers = Optional.fromNullable(builder.offers);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SvodAcquisitions)) {
            return false;
        }

        final SvodAcquisitions other = (SvodAcquisitions)obj;
        // Absent equals only absent; present values compare the wrapped lists element by element,
        // in order.
        return Objects.equal(this.suppression, other.suppression) &&
                Objects.equal(this.offers, other.offers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(suppression, offers);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                        .add("suppression", suppression)
                        .add("offers", offers)
                .toString();
    }

    /**
     * Unchecked holder filled by Parser; any field still null when build is called becomes absent.
     */
    public static class Builder {
        public ImmutableList<SvodAcquisitionGroupLevelSuppression> suppression;

        public ImmutableList<SvodAcquisition> offers;

        public SvodAcquisitions build() {
            return new SvodAcquisitions(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SvodAcquisitions> {

        @Nonnull
        private final ListParser<SvodAcquisitionGroupLevelSuppression> mSvodAcquisitionGroupLevelSuppressionListParser;
        @Nonnull
        private final ListParser<SvodAcquisition> mSvodAcquisitionListParser;

        /**
         * Both list parsers are built once here and reused on every parse call, sharing the given
         * ObjectMapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mSvodAcquisitionGroupLevelSuppressionListParser = ListParser.newParser(new SvodAcquisitionGroupLevelSuppression.Parser(objectMapper));
            this.mSvodAcquisitionListParser = ListParser.newParser(new SvodAcquisition.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public SvodAcquisitions parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally so the trace is closed even when parsing throws; the label
            // separates the tree path from the streaming path.
            final Object trace = serviceTypesProxy.beginTrace("SvodAcquisitions:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public SvodAcquisitions parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("SvodAcquisitions:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private SvodAcquisitions parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final Builder builder = new Builder();
            // Fails with the type name before any field is read if the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SvodAcquisitions");
            for (final Iterator<String> fieldIter = jsonNode.fieldNames(); fieldIter.hasNext();) {
                final String fieldName = fieldIter.next();
                final JsonNode node = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "suppression":
                            // An explicit JSON null sets the field to null, so {"suppression":
                            // null} yields an absent suppression rather than an empty list.
                            builder.suppression = node.isNull() ? null : this.mSvodAcquisitionGroupLevelSuppressionListParser.parse(node);
                            break;
                        case "offers":
                            builder.offers = node.isNull() ? null : this.mSvodAcquisitionListParser.parse(node);
                            break;
                        // Unknown fields need no skipping on this path, because the tree is read
                        // by name rather than token by token.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only contract errors are caught, and the failed field keeps whatever it held
                    // before; IOException still propagates to the caller.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SvodAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private SvodAcquisitions parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already sit on the object's START_OBJECT token.
            JsonValidator.checkEqual(START_OBJECT, jp.getCurrentToken(), jp);
            while (true) {
                final JsonToken token = jp.nextToken();
                // The loop ends once JsonValidator.isInsideObject rejects the token; tokens inside
                // the object that are not field names are passed over.
                if (!JsonValidator.isInsideObject(token)){
                    break;
                }
                if (token != FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Advances from the name to its value so that the null check and the list parsers
                // start on the value token.
                jp.nextToken();
                final JsonToken jsonToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "suppression":
                            // For "suppression": null the token is VALUE_NULL and the list parser
                            // is never called; a repeated key overwrites the value from its
                            // earlier occurrence.
                            builder.suppression = jsonToken == VALUE_NULL? null : this.mSvodAcquisitionGroupLevelSuppressionListParser.parse(jp);
                            break;
                        case "offers":
                            builder.offers = jsonToken == VALUE_NULL? null : this.mSvodAcquisitionListParser.parse(jp);
                            break;
                        default:
                            // For an unknown object or array value this moves past the whole
                            // value; for a scalar skipChildren does nothing and the next nextToken
                            // moves on.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // When the parser still sits on the failed value's opening token, this skips
                    // the rest of that value so the loop resumes at the next field.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SvodAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }
}
