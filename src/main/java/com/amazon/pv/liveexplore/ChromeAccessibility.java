/*
 * Holds two required strings, sectionContext and featureContext, read from a JSON object and kept
 * in an immutable value with field-wise equality. Builder collects the values in nullable public
 * fields, and build() passes them to the private constructor, which rejects any null. Parser has
 * two entry points, one over an already-read JsonNode tree and one over a streaming JsonParser.
 * Each wraps its work in a ServiceTypesProxy trace and delegates to a matching parseInternal. Both
 * parseInternal methods fill a Builder field by field, log and skip a field whose string parse
 * fails, then check the required fields before building.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ChromeAccessibility {
    @Nonnull
    public final String sectionContext;
    @Nonnull
    public final String featureContext;
    /**
     * Only constructor; Preconditions.checkNotNull throws NullPointerException with the given
     * message when either builder field is still null, so a built instance never holds a null
     * field.
     */
    private ChromeAccessibility(@Nonnull Builder builder) {
        this.sectionContext = Preconditions.checkNotNull(builder.sectionContext, "Unexpected null field: sectionContext");
        this.featureContext = Preconditions.checkNotNull(builder.featureContext, "Unexpected null field: featureContext");
    }

    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        } else if (!(o instanceof ChromeAccessibility)) {
            return false;
        } else {
            ChromeAccessibility other = (ChromeAccessibility)o;
            // Objects.equal is null-safe, and hashCode below uses the same two fields, so equal
            // instances get equal hash codes.
            return Objects.equal(this.sectionContext, other.sectionContext) && Objects.equal(this.featureContext, other.featureContext);
        }
    }

    public int hashCode() {
        return Objects.hashCode(new Object[] {this.sectionContext, this.featureContext});
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("sectionContext", this.sectionContext).add("featureContext", this.featureContext).toString();
    }

    /**
     * Mutable staging object: its fields start null and may be set in any order and any number of
     * times, with the last assignment kept; nothing is validated until build().
     */
    public static class Builder {
        @Nullable
        public String sectionContext;
        @Nullable
        public String featureContext;
        public Builder() {
        }

        public ChromeAccessibility build() {
            return new ChromeAccessibility(this);
        }
    }
    public static class Parser extends JacksonJsonParserBase<ChromeAccessibility> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        public Parser(@Nonnull ObjectMapper pObjectMapper) {
            super(pObjectMapper);
        }

        @Nonnull
        public ChromeAccessibility parse(@Nonnull JsonNode pNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes even when parseInternal
            // throws.
            Object traceContext = serviceTypesProxy.beginTrace("ChromeAccessibility:ParseTree");

            ChromeAccessibility result;
            try {
                result = this.parseInternal(pNode);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }

            return result;
        }

        @Nonnull
        public ChromeAccessibility parse(@Nonnull JsonParser pParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceContext = serviceTypesProxy.beginTrace("ChromeAccessibility:Parse");

            ChromeAccessibility result;
            try {
                result = this.parseInternal(pParser);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }

            return result;
        }

        @Nonnull
        private ChromeAccessibility parseInternal(@Nonnull JsonNode pNode) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read; fields are then read by name, so
            // their order in the JSON does not matter.
            JsonParsingUtils.throwIfNotObject(pNode, "ChromeAccessibility");
            ChromeAccessibility.Builder pBuilder = new ChromeAccessibility.Builder();
            Iterator<String> fieldNames = pNode.fieldNames();

            while(fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode childNode = pNode.get(fieldName);

                try {
                    // Two-step dispatch: the switch on the name's hash code narrows the candidates
                    // and equals confirms the exact name, setting an index of 0 or 1. Any other
                    // name keeps -1, which the second switch does not handle, so unknown fields in
                    // the tree are ignored.
                    byte hashCode = -1;
                    switch(fieldName.hashCode()) {
                        case -1138511094:
                            if(fieldName.equals("sectionContext")) {
                                hashCode = 0;
                            }
                            break;
                        case -1110363687:
                            if(fieldName.equals("featureContext")) {
                                hashCode = 1;
                            }
                    }

                    String val;
                    switch(hashCode) {
                        case 0:
                            // A JSON null becomes a Java null without calling the string parser;
                            // for example {"sectionContext": null} leaves the builder field null,
                            // and the checks after the loop then catch it.
                            val = childNode.isNull()?null:this.mStringParser.parse(childNode);
                            pBuilder.sectionContext = val;
                            break;
                        case 1:
                            val = childNode.isNull()?null:this.mStringParser.parse(childNode);
                            pBuilder.featureContext = val;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, (new StringBuilder()).append(fieldName).append(" failed to parse when parsing ChromeAccessibility so we may drop this from the response (if field was required). Will try to continue parsing.").toString());
                }
            }

            // These checks run after every field has been seen, so a field that was absent, null
            // or failed to parse is caught here; build() would also throw for a null field.
            JsonParsingUtils.checkNotNull(pBuilder.sectionContext, this, "sectionContext");
            JsonParsingUtils.checkNotNull(pBuilder.featureContext, this, "featureContext");
            return pBuilder.build();
        }

        @Nonnull
        private ChromeAccessibility parseInternal(@Nonnull JsonParser pJp) throws IOException, JsonParseException, JsonContractException {
            ChromeAccessibility.Builder pBuilder = new ChromeAccessibility.Builder();
            // The caller must leave the parser on START_OBJECT; each loop turn advances one token
            // until isInsideObject reports that the object has closed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, pJp.getCurrentToken(), pJp);

            while(JsonValidator.isInsideObject(pJp.nextToken())) {
                if(pJp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = pJp.getCurrentName();
                    // Moves from the field name to its value, so that the string parser or
                    // skipChildren starts on the value token.
                    pJp.nextToken();
                    JsonToken childToken = pJp.getCurrentToken();

                    try {
                        byte hashCode = -1;
                        switch(fieldName.hashCode()) {
                            case -1138511094:
                                if(fieldName.equals("sectionContext")) {
                                    hashCode = 0;
                                }
                                break;
                            case -1110363687:
                                if(fieldName.equals("featureContext")) {
                                    hashCode = 1;
                                }
                        }

                        String val;
                        switch(hashCode) {
                            case 0:
                                // For a known field the string parser consumes the value from the
                                // stream; if a field name repeats, the later value overwrites the
                                // earlier one.
                                val = childToken == JsonToken.VALUE_NULL?null:this.mStringParser.parse(pJp);
                                pBuilder.sectionContext = val;
                                break;
                            case 1:
                                val = childToken == JsonToken.VALUE_NULL?null:this.mStringParser.parse(pJp);
                                pBuilder.featureContext = val;
                                break;
                            default:
                                // Unknown field: skipChildren jumps past a nested object or array
                                // and does nothing for a scalar, so the next nextToken lands on
                                // the following field name instead of inside the unknown value.
                                pJp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, (new StringBuilder()).append(fieldName).append(" failed to parse when parsing ChromeAccessibility so we may drop this from the response (if field was required). Will try to continue parsing.").toString());
                    }
                }
            }

            JsonParsingUtils.checkNotNull(pBuilder.sectionContext, this, "sectionContext");
            JsonParsingUtils.checkNotNull(pBuilder.featureContext, this, "featureContext");
            return pBuilder.build();
        }
    }
}
