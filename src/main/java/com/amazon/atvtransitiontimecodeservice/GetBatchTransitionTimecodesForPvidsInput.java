/*
 * Carries a required list of PvidAndTerritory entries and builds it from a JSON object, read
 * either as a Jackson tree or from a streaming JsonParser. The Parser builds its list parser from
 * a PvidAndTerritory.Parser that shares the same ObjectMapper. It then fills a Builder inside a
 * ServiceTypesProxy trace, checks that pvidList ended up set, and builds. When pvidList is null,
 * missing or fails to parse, the per-field catch only reports the problem; the null check after
 * the loop and the constructor's Preconditions.checkNotNull are what stop the build.
 */
package com.amazon.atvtransitiontimecodeservice;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Input for fetching transition timecodes for a list of pvids.
 */
public class GetBatchTransitionTimecodesForPvidsInput {

    /**
     * Never null once constructed, because the constructor enforces it.
     */
    public final ImmutableList<PvidAndTerritory> pvidList;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetBatchTransitionTimecodesForPvidsInput)) {
            return false;
        }
        GetBatchTransitionTimecodesForPvidsInput other = (GetBatchTransitionTimecodesForPvidsInput) o;
        // Compares the lists element by element in order, which relies on PvidAndTerritory.equals.
        return Objects.equal(pvidList, other.pvidList);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pvidList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("pvidList", pvidList).toString();
    }

    /**
     * build throws NullPointerException while pvidList is still null, so set the list before
     * building.
     */
    public static class Builder {
        public ImmutableList<PvidAndTerritory> pvidList;

        public GetBatchTransitionTimecodesForPvidsInput build() {
            GetBatchTransitionTimecodesForPvidsInput std = new GetBatchTransitionTimecodesForPvidsInput(this);
            return std;
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetBatchTransitionTimecodesForPvidsInput> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Assigned here rather than inline because the element parser needs the mapper passed
            // to this constructor.
            mpvidListParser = ListParser.newParser(new PvidAndTerritory.Parser(mapper));
        }

        private final ListParser<PvidAndTerritory> mpvidListParser;

        @Nonnull
        @Override
        public GetBatchTransitionTimecodesForPvidsInput parse(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // Tree and streaming parses use different trace names, so their timings are recorded
            // separately.
            final Object operationTimer = metrics.beginTrace("GetBatchTransitionTimecodesForPvidsInput:ParseTree");
            try {
                return parseInternal(json_node);
            } finally {
                metrics.endTrace(operationTimer);
            }
        }

        @Nonnull
        @Override
        public GetBatchTransitionTimecodesForPvidsInput parse(@Nonnull final JsonParser json_parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            final Object operationTimer = metrics.beginTrace("GetBatchTransitionTimecodesForPvidsInput:Parse");
            try {
                return parseInternal(json_parser);
            } finally {
                metrics.endTrace(operationTimer);
            }
        }

        @Nonnull
        private GetBatchTransitionTimecodesForPvidsInput parseInternal(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            // Only pvidList is read and other keys are ignored. Example: {"pvidList": null} leaves
            // the field null, and the check after the loop then rejects the input.
            JsonParsingUtils.throwIfNotObject(json_node, "GetBatchTransitionTimecodesForPvidsInput");
            final Builder builder = new GetBatchTransitionTimecodesForPvidsInput.Builder();

            Iterator<String> json_node_iterator = json_node.fieldNames();
            while (json_node_iterator.hasNext()) {
                final String fieldName = json_node_iterator.next();
                final JsonNode fieldValue = json_node.get(fieldName);
                switch (fieldName) {
                    case "pvidList":
                    {
                        try {
                            // A JSON null is left as null on purpose, so the required-field check
                            // below catches it instead of an empty list being built.
                            builder.pvidList = fieldValue.isNull() ? null : mpvidListParser.parse(fieldValue);
                            break;
                        } catch (JsonContractException parseContractException) {
                            ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                    + " failed to parse when parsing GetBatchTransitionTimecodesForPvidsInput so we may drop this from the response (if field was required). Will try"
                                    + " to continue parsing.");
                            break;
                        }
                    }
                }
            }
            // Runs only after every field has been read, because the key can appear anywhere in
            // the object.
            JsonParsingUtils.checkNotNull(builder.pvidList, this, "pvidList");
            return builder.build();
        }


        @Nonnull
        private GetBatchTransitionTimecodesForPvidsInput parseInternal(@Nonnull final JsonParser json_parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new GetBatchTransitionTimecodesForPvidsInput.Builder();

            // Checks that the parser is on the object's START_OBJECT token before any field is
            // read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json_parser.getCurrentToken(), json_parser);
            while (JsonValidator.isInsideObject(json_parser.nextToken())) {
                switch (json_parser.getCurrentToken()) {
                    case FIELD_NAME:
                        final String fieldName = json_parser.getCurrentName();
                        // Moves onto the value so the null test and the list parser both start at
                        // the value's first token.
                        json_parser.nextToken();
                        final JsonToken value = json_parser.getCurrentToken();
                        switch (fieldName) {
                            case "pvidList":
                            {
                                try {
                                    // A repeated pvidList key overwrites the earlier list, so the
                                    // last list read is kept.
                                    builder.pvidList = value == JsonToken.VALUE_NULL ? null : mpvidListParser.parse(json_parser);
                                    break;
                                } catch (JsonContractException parseContractException) {
                                    ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                            + " failed to parse when parsing GetBatchTransitionTimecodesForPvidsInput so we may drop this from the response (if field was required). Will try"
                                            + " to continue parsing.");
                                    break;
                                }
                            }
                            default:
                                // Skips the full value of any unknown key, so nested arrays or
                                // objects are not mistaken for fields of this object.
                                json_parser.skipChildren();
                         }
                }
            }
            JsonParsingUtils.checkNotNull(builder.pvidList, this, "pvidList");
            return builder.build();
        }
    }

    private GetBatchTransitionTimecodesForPvidsInput(Builder builder) {
        // Second null guard, which also covers a direct call to Builder.build outside the Parser;
        // it throws NullPointerException with this message.
        pvidList = Preconditions.checkNotNull(builder.pvidList, "Unexpected null field: pvidList");

    }
}
