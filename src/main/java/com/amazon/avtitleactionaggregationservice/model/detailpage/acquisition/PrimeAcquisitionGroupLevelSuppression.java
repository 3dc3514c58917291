/*
 * Holds an optional group-level suppression reason and reads it from JSON. Callers fill a Builder,
 * either by hand or through the nested Parser, and build() turns the builder's nullable field into
 * an Optional on a final field. The Parser has two entry points: one reads an already-built
 * JsonNode tree and the other reads a streaming JsonParser. Each entry point wraps its private
 * parseInternal in a trace. Both paths map the JSON key reason through an enum parser and treat
 * JSON null as absent. A field whose value raises JsonContractException is logged and skipped
 * instead of failing the whole object.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
 *  Represents if and why prime acquisition and offers were suppressed
 */
public class PrimeAcquisitionGroupLevelSuppression {

    /**
     * Absent when the JSON had no reason key, had reason: null, or had a value that failed to
     * parse; the field itself is never null because the constructor wraps the value with
     * Optional.fromNullable.
     */
    public final Optional<PrimeAcquisitionGroupLevelSuppressionReason> reason;

    private PrimeAcquisitionGroupLevelSuppression(Builder builder) {
        // Copies the builder's current value, so later writes to the builder do not change an
        // instance that was already built.
        this.reason =  Optional.fromNullable(builder.reason);
    }

    @Override
    public boolean equals(Object object) {
        if(object == this) {
            return true;
        }
        if (!(object instanceof PrimeAcquisitionGroupLevelSuppression)) {
            return false;
        }
        PrimeAcquisitionGroupLevelSuppression other = (PrimeAcquisitionGroupLevelSuppression)object;
        // Equality and the hash below depend only on reason, so two instances that both lack a
        // reason are equal and hash alike.
        return Objects.equal(this.reason, other.reason);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.reason);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("reason", this.reason)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<PrimeAcquisitionGroupLevelSuppression>
    {
        /**
         * Created once per Parser, reused across every parse call, and shared by the tree path and
         * the streaming path.
         */
        private final EnumParser<PrimeAcquisitionGroupLevelSuppressionReason> mPrimeAcquisitionGroupLevelSuppressionReasonParser =
                EnumParser.newParser(PrimeAcquisitionGroupLevelSuppressionReason.class);

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public PrimeAcquisitionGroupLevelSuppression parse(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it is closed even when parseInternal throws
            // IOException or JsonContractException.
            final Object trace = serviceTypesProxy.beginTrace("PrimeAcquisitionGroupLevelSuppression:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public PrimeAcquisitionGroupLevelSuppression parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("PrimeAcquisitionGroupLevelSuppression:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private PrimeAcquisitionGroupLevelSuppression parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // Runs outside the per-field try below, so whatever this check raises reaches the
            // caller instead of the logging handler.
            JsonParsingUtils.throwIfNotObject(rootNode, "PrimeAcquisitionGroupLevelSuppression");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Unknown keys fall to the empty default and are ignored; nothing needs skipping,
                // because the tree is read by key and not by position.
                final JsonNode fieldValue = rootNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "reason":
                            // JSON null gives a null builder field, which build() turns into an
                            // absent Optional; for example, {"reason": null} and {} both yield an
                            // instance whose reason is absent.
                            builder.reason = fieldValue.isNull() ? null
                                 : mPrimeAcquisitionGroupLevelSuppressionReasonParser.parse(fieldValue);
                            break;
                        default:
                    }
                } catch (JsonContractException e) {
                    // The assignment never ran, so builder.reason keeps its earlier value, null
                    // unless an earlier key set it, and the object is still built from whatever
                    // did parse.
                    ServiceTypesProxy.getInstance().exception(e,  fieldName + " failed to parse when parsing PrimeAcquisitionGroupLevelSuppression so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private PrimeAcquisitionGroupLevelSuppression parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The streaming parser must already sit on START_OBJECT, as checked here; reading
            // starts with the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            // Each pass advances one token until JsonValidator.isInsideObject returns false, and
            // only FIELD_NAME tokens are acted on.
            while (JsonValidator.isInsideObject((token = jp.nextToken()))) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves from the key onto its value, so currentToken is the value's first
                    // token, such as VALUE_NULL or VALUE_STRING.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();

                    try {
                        switch(fieldName) {
                            case "reason":
                                // If a key is repeated, each occurrence assigns the builder field
                                // again, so the last value wins.
                                builder.reason = (currentToken == JsonToken.VALUE_NULL) ? null
                                        : mPrimeAcquisitionGroupLevelSuppressionReasonParser.parse(jp);
                                break;
                            default:
                                // skipChildren jumps past a nested object or array, so the next
                                // nextToken lands on the following key; for a scalar value it does
                                // nothing, which is already enough.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PrimeAcquisitionGroupLevelSuppression so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    public static class Builder {

        /**
         * Stays null unless set; build() can be called more than once, and each call captures the
         * current value in a new instance.
         */
        public PrimeAcquisitionGroupLevelSuppressionReason reason;

        public PrimeAcquisitionGroupLevelSuppression build() {
            return new PrimeAcquisitionGroupLevelSuppression(this);
        }
    }
}
