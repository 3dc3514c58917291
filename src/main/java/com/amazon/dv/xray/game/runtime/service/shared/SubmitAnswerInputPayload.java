/*
 * Parses a JSON object into an immutable SubmitAnswerInputPayload that carries one required
 * XRayId. SubmitAnswerInputInternal's parser calls this Parser for its "payload" value, so the
 * traces opened here nest inside that parser's traces. Tree and streaming inputs each fill a
 * Builder, and the value of "xrayId" is delegated to an XRayId.Parser made in the constructor.
 * Per-field contract failures are logged and skipped, and then xrayId is checked once all fields
 * are read. Any JsonContractException that leaves this parser is caught by the outer parser's
 * per-field handler, which logs it and leaves payload unset.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SubmitAnswerInputPayload {
    /**
     * Guaranteed non-null after construction, because the constructor refuses a null value.
     */
    public final XRayId xrayId;

    private SubmitAnswerInputPayload(SubmitAnswerInputPayload.Builder builder) {
        // Throws NullPointerException with "Unexpected null field: xrayId" if build() runs before
        // xrayId is set.
        this.xrayId = Preconditions.checkNotNull(builder.xrayId, "Unexpected null field: %s", "xrayId");
    }

    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof SubmitAnswerInputPayload)) {
            return false;
        } else {
            SubmitAnswerInputPayload other = (SubmitAnswerInputPayload)obj;
            // Only xrayId takes part in equality, and hashCode below uses the same single field,
            // which keeps the equals and hashCode contract consistent.
            return Objects.equal(this.xrayId, other.xrayId);
        }
    }

    public int hashCode() {
        return Objects.hashCode(this.xrayId);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("xrayId", this.xrayId).toString();
    }

    /**
     * Mutable staging object that is written by the parsers and turned into an immutable instance
     * by build().
     */
    public static class Builder {
        public XRayId xrayId;

        public Builder() {
        }

        public SubmitAnswerInputPayload build() {
            return new SubmitAnswerInputPayload(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SubmitAnswerInputPayload> {
        /**
         * One XRayId parser per Parser instance, sharing the mapper that was passed in.
         */
        private final XRayId.Parser mXRayIdParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mXRayIdParser = new XRayId.Parser(mapper);
        }

        @Nonnull
        public SubmitAnswerInputPayload parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy traceHandle = ServiceTypesProxy.getInstance();
            Object cookie = traceHandle.beginTrace("SubmitAnswerInputPayload:ParseTree");

            SubmitAnswerInputPayload result;
            try {
                result = this.parseInternal(jsonNode);
            } finally {
                traceHandle.endTrace(cookie);
            }

            return result;
        }

        @Nonnull
        public SubmitAnswerInputPayload parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy traceHandle = ServiceTypesProxy.getInstance();
            Object cookie = traceHandle.beginTrace("SubmitAnswerInputPayload:Parse");

            SubmitAnswerInputPayload result;
            try {
                result = this.parseInternal(parser);
            } finally {
                traceHandle.endTrace(cookie);
            }

            return result;
        }

        @Nonnull
        private SubmitAnswerInputPayload parseInternal(@Nonnull JsonNode root) throws IOException, JsonContractException {
            // Non-object input is rejected before the Builder is created.
            JsonParsingUtils.throwIfNotObject(root, "SubmitAnswerInputPayload");
            SubmitAnswerInputPayload.Builder objectBuilder = new SubmitAnswerInputPayload.Builder();
            Iterator<String> rootFieldNames = root.fieldNames();

            // Fields are taken in the tree's own order. Names other than "xrayId" match no case
            // and are dropped without effect.
            while(rootFieldNames.hasNext()) {
                String fieldName = rootFieldNames.next();
                JsonNode fieldValue = root.get(fieldName);

                try {
                    byte fieldIndex = -1;
                    // The hash case narrows to a candidate name, and equals confirms it before
                    // fieldIndex is set.
                    switch(fieldName.hashCode()) {
                        case -751179411:
                            if(fieldName.equals("xrayId")) {
                                fieldIndex = 0;
                            }
                    }

                    switch(fieldIndex) {
                        case 0:
                            // JSON null assigns null directly, so {"xrayId": null} reaches the
                            // final check with xrayId unset.
                            objectBuilder.xrayId = fieldValue.isNull()?null:this.mXRayIdParser.parse(fieldValue);
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing SubmitAnswerInputPayload so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Covers three cases together: xrayId absent, explicitly null, or failed and logged
            // above.
            JsonParsingUtils.checkNotNull(objectBuilder.xrayId, this, "xrayId");
            return objectBuilder.build();
        }

        @Nonnull
        private SubmitAnswerInputPayload parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            SubmitAnswerInputPayload.Builder objectBuilder = new SubmitAnswerInputPayload.Builder();
            // Verifies the stream is at START_OBJECT, so the first nextToken below yields a field
            // name or the object's end.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Loops until JsonValidator.isInsideObject reports that the object has closed.
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                if(parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Advances from the name to the value so that the nested parser or
                    // skipChildren starts on the right token.
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();

                    try {
                        byte fieldIndex = -1;
                        switch(fieldName.hashCode()) {
                            case -751179411:
                                if(fieldName.equals("xrayId")) {
                                    fieldIndex = 0;
                                }
                        }

                        switch(fieldIndex) {
                            case 0:
                                // The XRayId parser consumes the value starting from its first
                                // token, and a VALUE_NULL is skipped as the single token it
                                // already is.
                                objectBuilder.xrayId = valueToken == JsonToken.VALUE_NULL?null:this.mXRayIdParser.parse(parser);
                                break;
                            default:
                                // Unknown values are skipped whole, with objects and arrays
                                // consumed up to their matching end, which keeps the loop aligned
                                // on field names.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(e, fieldName + " failed to parse when parsing SubmitAnswerInputPayload so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Reached after the closing token. A missing, null, or failed xrayId all leave null
            // here.
            JsonParsingUtils.checkNotNull(objectBuilder.xrayId, this, "xrayId");
            return objectBuilder.build();
        }
    }
}
