/*
 * Holds a report made of a string id and an immutable list of CdnInfo entries, and converts it to
 * and from JSON. A Builder collects the two fields, and build() hands them to the private
 * constructor, which rejects nulls. Generator writes an object with "id" first and then
 * "cdnInfoHistory", using a string generator and a list generator built around CdnInfo.Generator.
 * Parser reads either a JsonNode tree or a streaming JsonParser. Each public parse runs inside a
 * ServiceTypesProxy trace, logs field-level contract failures and keeps going, then requires both
 * fields before building.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class CdnRankActionReport {
    public final ImmutableList<CdnInfo> cdnInfoHistory;
    public final String id;

    /**
     * Both fields are required: a builder with either field left null makes construction throw
     * NullPointerException, and the message names the missing field.
     */
    private CdnRankActionReport(Builder builder) {
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.cdnInfoHistory = Preconditions.checkNotNull(builder.cdnInfoHistory, "Unexpected null field: cdnInfoHistory");
    }

    /**
     * Two reports are equal by value, when both their ids and their CdnInfo lists are equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CdnRankActionReport)) {
            return false;
        }
        CdnRankActionReport cdnRankActionReport = (CdnRankActionReport) obj;
        if (!Objects.equal(this.id, cdnRankActionReport.id) || !Objects.equal(this.cdnInfoHistory, cdnRankActionReport.cdnInfoHistory)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same two fields that equals compares, so equal reports get equal hash codes.
     */
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.id, this.cdnInfoHistory});
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", this.id).add("cdnInfoHistory", this.cdnInfoHistory).toString();
    }

    /**
     * A mutable holder with public fields that both parsers fill one field at a time; build()
     * validates only through the constructor's null checks.
     */
    public static class Builder {
        public ImmutableList<CdnInfo> cdnInfoHistory;
        public String id;

        public CdnRankActionReport build() {
            return new CdnRankActionReport(this);
        }
    }

    public static class Generator implements JacksonJsonGenerator<CdnRankActionReport> {
        /**
         * Wraps CdnInfo.Generator so that the whole history is written as a JSON array of CdnInfo
         * objects.
         */
        private final ListGenerator<CdnInfo> mcdnInfoListGenerator = ListGenerator.newGenerator(new CdnInfo.Generator());
        private final SimpleGenerators.StringGenerator mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;

        public void generate(CdnRankActionReport cdnRankActionReport, JsonGenerator jsonGenerator) throws IOException {
            jsonGenerator.writeStartObject();
            writeFields(cdnRankActionReport, jsonGenerator);
            jsonGenerator.writeEndObject();
        }

        /**
         * Writes only the name/value pairs, without braces, so the fields can be written into an
         * object that is already open; generate() adds the braces around them.
         */
        public void writeFields(CdnRankActionReport cdnRankActionReport, JsonGenerator jsonGenerator) throws IOException {
            jsonGenerator.writeFieldName("id");
            this.mstringGenerator.generate(cdnRankActionReport.id, jsonGenerator);
            jsonGenerator.writeFieldName("cdnInfoHistory");
            this.mcdnInfoListGenerator.generate(cdnRankActionReport.cdnInfoHistory, jsonGenerator);
        }
    }

    public static class Parser extends JacksonJsonParserBase<CdnRankActionReport> {
        private final ListParser<CdnInfo> mcdnInfoListParser;
        private final SimpleParsers.StringParser mstringParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mcdnInfoListParser = ListParser.newParser(new CdnInfo.Parser(objectMapper));
            this.mstringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        public CdnRankActionReport parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace begun here is ended in the finally block, so it closes even when
            // parseInternal throws.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object beginTrace = serviceTypesProxy.beginTrace("CdnRankActionReport:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Nonnull
        public CdnRankActionReport parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object beginTrace = serviceTypesProxy.beginTrace("CdnRankActionReport:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Nonnull
        private CdnRankActionReport parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Input that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "CdnRankActionReport");
            Builder builder = new Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "id":
                            // An explicit JSON null leaves the field unset, so the check after the
                            // loop treats it the same as an absent key.
                            builder.id = fieldNode.isNull() ? null : this.mstringParser.parse(fieldNode);
                            break;
                        case "cdnInfoHistory":
                            builder.cdnInfoHistory = fieldNode.isNull() ? null : this.mcdnInfoListParser.parse(fieldNode);
                            break;
                        // Unknown keys are ignored, so extra fields in the input do not stop
                        // parsing.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing CdnRankActionReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Missing or null required fields are checked here by name, before build() reaches the
            // constructor's own null checks.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.cdnInfoHistory, this, "cdnInfoHistory");
            return builder.build();
        }

        @Nonnull
        private CdnRankActionReport parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The parser must already be positioned on the object's opening brace. The loop then
            // moves forward one token at a time until isInsideObject reports that the object has
            // ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken jsonToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }
                // Only field names start work on a field; other tokens inside the object are
                // passed over.
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Moves to the field's value, so that an explicit null can be detected before the
                // value is given to a field parser.
                jsonParser.nextToken();
                JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "id":
                            builder.id = valueToken == JsonToken.VALUE_NULL ? null : this.mstringParser.parse(jsonParser);
                            break;
                        case "cdnInfoHistory":
                            builder.cdnInfoHistory = valueToken == JsonToken.VALUE_NULL ? null : this.mcdnInfoListParser.parse(jsonParser);
                            break;
                        default:
                            // Skip the value of an unknown field.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing CdnRankActionReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Both fields must have been present and non-null by the end of the object.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.cdnInfoHistory, this, "cdnInfoHistory");
            return builder.build();
        }
    }
}
