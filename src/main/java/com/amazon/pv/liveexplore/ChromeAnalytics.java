/*
 * Holds five required strings named parentFeatureFlag, element, parentElement, featureFlag and
 * containerElement, read from a JSON object into an immutable value. Parser accepts either a
 * JsonNode tree or a streaming JsonParser. Each entry point times its work with a
 * ServiceTypesProxy trace before delegating to a parseInternal overload. Both overloads fill a
 * Builder one field at a time, report and skip any field whose string parse fails, and then check
 * that all five fields are set. Builder.build() passes the values to a private constructor that
 * throws on any null, so a finished instance is fully populated.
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

public class ChromeAnalytics {
    @Nonnull
    public final String parentFeatureFlag;
    @Nonnull
    public final String element;
    @Nonnull
    public final String parentElement;
    @Nonnull
    public final String featureFlag;
    @Nonnull
    public final String containerElement;
    /**
     * The five fields are checked in declaration order, so the first null one raises a
     * NullPointerException naming that field, and no instance is created.
     */
    private ChromeAnalytics(@Nonnull Builder builder) {
        this.parentFeatureFlag = Preconditions.checkNotNull(builder.parentFeatureFlag, "Unexpected null field: parentFeatureFlag");
        this.element = Preconditions.checkNotNull(builder.element, "Unexpected null field: element");
        this.parentElement = Preconditions.checkNotNull(builder.parentElement, "Unexpected null field: parentElement");
        this.featureFlag = Preconditions.checkNotNull(builder.featureFlag, "Unexpected null field: featureFlag");
        this.containerElement = Preconditions.checkNotNull(builder.containerElement, "Unexpected null field: containerElement");
    }

    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        } else if (!(o instanceof ChromeAnalytics)) {
            return false;
        } else {
            ChromeAnalytics other = (ChromeAnalytics)o;
            // Compares all five fields with the null-safe Objects.equal and stops at the first
            // mismatch; hashCode uses the same five fields, so equal instances hash alike.
            return Objects.equal(this.parentFeatureFlag, other.parentFeatureFlag) && Objects.equal(this.element, other.element) && Objects.equal(this.parentElement, other.parentElement) && Objects.equal(this.featureFlag, other.featureFlag) && Objects.equal(this.containerElement, other.containerElement);
        }
    }

    public int hashCode() {
        return Objects.hashCode(new Object[] {this.parentFeatureFlag, this.element, this.parentElement, this.featureFlag, this.containerElement});
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("parentFeatureFlag", this.parentFeatureFlag).add("element", this.element).add("parentElement", this.parentElement).add("featureFlag", this.featureFlag).add("containerElement", this.containerElement).toString();
    }

    /**
     * Staging holder with public nullable fields; callers or the parser may set them in any order
     * and overwrite them, and nothing is validated until build().
     */
    public static class Builder {
        @Nullable
        public String parentFeatureFlag;
        @Nullable
        public String element;
        @Nullable
        public String parentElement;
        @Nullable
        public String featureFlag;
        @Nullable
        public String containerElement;
        public Builder() {
        }

        public ChromeAnalytics build() {
            return new ChromeAnalytics(this);
        }
    }
    public static class Parser extends JacksonJsonParserBase<ChromeAnalytics> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        public Parser(@Nonnull ObjectMapper pObjectMapper) {
            super(pObjectMapper);
        }

        @Nonnull
        public ChromeAnalytics parse(@Nonnull JsonNode pNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The tree and stream entry points use different trace names,
            // ChromeAnalytics:ParseTree and ChromeAnalytics:Parse, so the two paths can be told
            // apart; endTrace sits in finally, so the trace closes even when parsing throws.
            Object traceContext = serviceTypesProxy.beginTrace("ChromeAnalytics:ParseTree");

            ChromeAnalytics result;
            try {
                result = this.parseInternal(pNode);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }

            return result;
        }

        @Nonnull
        public ChromeAnalytics parse(@Nonnull JsonParser pParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceContext = serviceTypesProxy.beginTrace("ChromeAnalytics:Parse");

            ChromeAnalytics result;
            try {
                result = this.parseInternal(pParser);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }

            return result;
        }

        @Nonnull
        private ChromeAnalytics parseInternal(@Nonnull JsonNode pNode) throws IOException, JsonContractException {
            // Throws before any field is read if the node is not a JSON object; fields are then
            // looked up by name, so their order in the input does not matter.
            JsonParsingUtils.throwIfNotObject(pNode, "ChromeAnalytics");
            ChromeAnalytics.Builder pBuilder = new ChromeAnalytics.Builder();
            Iterator<String> fieldNames = pNode.fieldNames();

            while(fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode childNode = pNode.get(fieldName);

                try {
                    // The first switch maps a field name to an index by hash code, with equals
                    // confirming the exact name. The indexes do not follow the case order (element
                    // is 1, parentFeatureFlag is 0), so a new field needs a matching index in both
                    // switches. A name that matches nothing keeps -1, which no case in the second
                    // switch handles, so unknown fields in the tree are ignored.
                    byte hashCode = -1;
                    switch(fieldName.hashCode()) {
                        case -1662836996:
                            if(fieldName.equals("element")) {
                                hashCode = 1;
                            }
                            break;
                        case -1174439182:
                            if(fieldName.equals("parentElement")) {
                                hashCode = 2;
                            }
                            break;
                        case -377388158:
                            if(fieldName.equals("featureFlag")) {
                                hashCode = 3;
                            }
                            break;
                        case 121931579:
                            if(fieldName.equals("containerElement")) {
                                hashCode = 4;
                            }
                            break;
                        case 679670904:
                            if(fieldName.equals("parentFeatureFlag")) {
                                hashCode = 0;
                            }
                    }

                    String val;
                    switch(hashCode) {
                        case 0:
                            // A JSON null is stored as a Java null without calling the string
                            // parser; for example {"element": null} leaves pBuilder.element null,
                            // and the required-field checks after the loop then catch it.
                            val = childNode.isNull()?null:this.mStringParser.parse(childNode);
                            pBuilder.parentFeatureFlag = val;
                            break;
                        case 1:
                            val = childNode.isNull()?null:this.mStringParser.parse(childNode);
                            pBuilder.element = val;
                            break;
                        case 2:
                            val = childNode.isNull()?null:this.mStringParser.parse(childNode);
                            pBuilder.parentElement = val;
                            break;
                        case 3:
                            val = childNode.isNull()?null:this.mStringParser.parse(childNode);
                            pBuilder.featureFlag = val;
                            break;
                        case 4:
                            val = childNode.isNull()?null:this.mStringParser.parse(childNode);
                            pBuilder.containerElement = val;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, (new StringBuilder()).append(fieldName).append(" failed to parse when parsing ChromeAnalytics so we may drop this from the response (if field was required). Will try to continue parsing.").toString());
                }
            }

            // These checks run only after the whole object has been read, in the same order as the
            // constructor; a field that was missing, null or unparsable fails here, and build()
            // would also throw for a null field.
            JsonParsingUtils.checkNotNull(pBuilder.parentFeatureFlag, this, "parentFeatureFlag");
            JsonParsingUtils.checkNotNull(pBuilder.element, this, "element");
            JsonParsingUtils.checkNotNull(pBuilder.parentElement, this, "parentElement");
            JsonParsingUtils.checkNotNull(pBuilder.featureFlag, this, "featureFlag");
            JsonParsingUtils.checkNotNull(pBuilder.containerElement, this, "containerElement");
            return pBuilder.build();
        }

        @Nonnull
        private ChromeAnalytics parseInternal(@Nonnull JsonParser pJp) throws IOException, JsonParseException, JsonContractException {
            ChromeAnalytics.Builder pBuilder = new ChromeAnalytics.Builder();
            // The caller must leave the parser on START_OBJECT; each loop turn calls nextToken
            // once, and the loop stops when isInsideObject reports that the object has closed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, pJp.getCurrentToken(), pJp);

            while(JsonValidator.isInsideObject(pJp.nextToken())) {
                // Only FIELD_NAME tokens start work; the value tokens after them are consumed
                // inside the body, so the next nextToken lands on another field name or on the
                // closing brace.
                if(pJp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = pJp.getCurrentName();
                    // Advances from the name to its value, so childToken and the string parser
                    // both see the value.
                    pJp.nextToken();
                    JsonToken childToken = pJp.getCurrentToken();

                    try {
                        byte hashCode = -1;
                        switch(fieldName.hashCode()) {
                            case -1662836996:
                                if(fieldName.equals("element")) {
                                    hashCode = 1;
                                }
                                break;
                            case -1174439182:
                                if(fieldName.equals("parentElement")) {
                                    hashCode = 2;
                                }
                                break;
                            case -377388158:
                                if(fieldName.equals("featureFlag")) {
                                    hashCode = 3;
                                }
                                break;
                            case 121931579:
                                if(fieldName.equals("containerElement")) {
                                    hashCode = 4;
                                }
                                break;
                            case 679670904:
                                if(fieldName.equals("parentFeatureFlag")) {
                                    hashCode = 0;
                                }
                        }

                        String val;
                        switch(hashCode) {
                            case 0:
                                // For a known field the string parser reads the value from the
                                // stream; if the same name appears twice, the later value replaces
                                // the earlier one in the builder.
                                val = childToken == JsonToken.VALUE_NULL?null:this.mStringParser.parse(pJp);
                                pBuilder.parentFeatureFlag = val;
                                break;
                            case 1:
                                val = childToken == JsonToken.VALUE_NULL?null:this.mStringParser.parse(pJp);
                                pBuilder.element = val;
                                break;
                            case 2:
                                val = childToken == JsonToken.VALUE_NULL?null:this.mStringParser.parse(pJp);
                                pBuilder.parentElement = val;
                                break;
                            case 3:
                                val = childToken == JsonToken.VALUE_NULL?null:this.mStringParser.parse(pJp);
                                pBuilder.featureFlag = val;
                                break;
                            case 4:
                                val = childToken == JsonToken.VALUE_NULL?null:this.mStringParser.parse(pJp);
                                pBuilder.containerElement = val;
                                break;
                            default:
                                // Unknown field: skipChildren moves past a whole nested object or
                                // array and leaves a scalar as is. For input like
                                // {"extra":{"a":1},"element":"x"}, the next nextToken therefore
                                // reaches element rather than a token inside extra.
                                pJp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, (new StringBuilder()).append(fieldName).append(" failed to parse when parsing ChromeAnalytics so we may drop this from the response (if field was required). Will try to continue parsing.").toString());
                    }
                }
            }

            JsonParsingUtils.checkNotNull(pBuilder.parentFeatureFlag, this, "parentFeatureFlag");
            JsonParsingUtils.checkNotNull(pBuilder.element, this, "element");
            JsonParsingUtils.checkNotNull(pBuilder.parentElement, this, "parentElement");
            JsonParsingUtils.checkNotNull(pBuilder.featureFlag, this, "featureFlag");
            JsonParsingUtils.checkNotNull(pBuilder.containerElement, this, "containerElement");
            return pBuilder.build();
        }
    }
}
