/*
 * Turns a JSON object into an immutable record that holds two optional lists: high-dynamic-range
 * codecs as Encode values and HDR formats as HdrFormat values. The nested Parser accepts either a
 * Jackson tree node or a streaming JsonParser. Both paths fill a mutable Builder one field at a
 * time and then call build, which wraps each builder field in a Guava Optional. Each public parse
 * call runs inside a ServiceTypesProxy trace. A field that breaks its contract is reported and
 * left unset, while the rest of the object is still read.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.urlvending.types.Encode;
import com.amazon.urlvending.types.HdrFormat;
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
import javax.annotation.Nullable;

/**
 * A field comes out absent whether its key is missing or its JSON value is null, so a consumer
 * cannot tell those two cases apart.
 */
public class DynamicRangeCapabilitiesV2 {

    /**
     * Optional.fromNullable maps each null builder field to Optional.absent(). The builder is read
     * only here, so changing it after build does not alter this instance.
     */
    private DynamicRangeCapabilitiesV2(@Nonnull final Builder builder) {
        this.highDynamicRangeCodecs = Optional.fromNullable(builder.highDynamicRangeCodecs);
        this.formats = Optional.fromNullable(builder.formats);
    }

    public final Optional<ImmutableList<Encode>> highDynamicRangeCodecs;
    public final Optional<ImmutableList<HdrFormat>> formats;

    /**
     * The two public parse overloads produce the same result for the same JSON, and each delegates
     * to the matching parseInternal.
     */
    public static class Parser extends JacksonJsonParserBase<DynamicRangeCapabilitiesV2> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public DynamicRangeCapabilitiesV2 parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it is closed even when parseInternal
            // throws IOException or JsonContractException.
            final Object traceContext = serviceTypesProxy.beginTrace("DynamicRangeCapabilitiesV2:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Override
        @Nonnull
        public DynamicRangeCapabilitiesV2 parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceContext = serviceTypesProxy.beginTrace("DynamicRangeCapabilitiesV2:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Nonnull
        private DynamicRangeCapabilitiesV2 parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
        JsonContractException {
            // The node must be a JSON object. Any other node type is rejected here, before a
            // builder is created.
            JsonParsingUtils.throwIfNotObject(jsonNode, "DynamicRangeCapabilitiesV2");
            final Builder builder = new Builder();
            // Only keys present in the node are visited. Unknown keys reach the default branch and
            // are ignored, with no skipping needed because the tree is already fully built.
            for (final Iterator<String> fieldNamesIter = jsonNode.fieldNames(); fieldNamesIter.hasNext();) {
                final String fieldName = fieldNamesIter.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                  switch (fieldName){
                    case "highDynamicRangeCodecs":
                        // For {"highDynamicRangeCodecs": null}, the builder field stays null and
                        // the result holds Optional.absent(). A JSON array is parsed element by
                        // element into an ImmutableList of Encode.
                        builder.highDynamicRangeCodecs = fieldNode.isNull() ? null : mEncodesParser.parse(fieldNode);
                        break;
                    case "formats":
                        builder.formats = fieldNode.isNull() ? null : mHdrFormatListParser.parse(fieldNode);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException ex) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing DynamicRangeCapabilitiesV2 so we may drop this from "
                            + "the response (if field was required). Will try to continue " + "parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private DynamicRangeCapabilitiesV2 parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
        JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser positioned on the object's START_OBJECT token.
            // Otherwise checkEqual fails before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            while (true) {
                token = jp.nextToken();
                // The loop ends once isInsideObject rejects the token just read, which ends this
                // object's scan.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // This advances from the field name to its value, so currentToken is the value's
                // first token, which both the null check and the element parsers start from.
                jp.nextToken();
                JsonToken currentToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "highDynamicRangeCodecs":
                        // In the streaming path, a repeated key simply overwrites the builder
                        // field, so the last occurrence wins.
                        builder.highDynamicRangeCodecs = currentToken != JsonToken.VALUE_NULL ? mEncodesParser.parse(jp) : null;
                        break;
                    case "formats":
                        builder.formats = currentToken != JsonToken.VALUE_NULL ? mHdrFormatListParser.parse(jp) : null;
                        break;
                    default:
                        // skipChildren moves past a nested object or array belonging to an unknown
                        // field, so the loop does not treat its inner FIELD_NAME tokens as this
                        // object's fields. For scalar values it has no effect.
                        jp.skipChildren();
                        break;
                    }

                } catch (JsonContractException ex) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing DynamicRangeCapabilitiesV2 so we may drop this from "
                            + "the response (if field was required). Will try to continue " + "parsing.");
                }
            }
            return builder.build();
        }

        /**
         * Each element is mapped to an Encode constant by EnumParser and then collected by
         * ListParser. These parsers are created once per Parser instance and reused for every
         * call.
         */
        private final ListParser<Encode> mEncodesParser = ListParser.newParser(EnumParser.newParser(Encode.class));
        private final ListParser<HdrFormat> mHdrFormatListParser = ListParser.newParser(EnumParser.newParser(HdrFormat.class));
    }

    /**
     * The fields are public and mutable. Any field left null becomes absent after build, and build
     * can be called more than once to get separate instances.
     */
    public static class Builder {
        public ImmutableList<Encode> highDynamicRangeCodecs;
        public ImmutableList<HdrFormat> formats;

        public DynamicRangeCapabilitiesV2 build() {
            return new DynamicRangeCapabilitiesV2(this);
        }
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
          return true;
        } else if (!(obj instanceof DynamicRangeCapabilitiesV2)) {
          return false;
        }
        final DynamicRangeCapabilitiesV2 that = (DynamicRangeCapabilitiesV2) obj;
        // The Optionals themselves are compared, so two instances that both have absent formats
        // and equal codec lists are equal. hashCode uses the same two fields, which keeps it
        // consistent with equals.
        return Objects.equal(highDynamicRangeCodecs, that.highDynamicRangeCodecs) &&
               Objects.equal(formats, that.formats);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(highDynamicRangeCodecs, formats);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
              .add("highDynamicRangeCodecs", highDynamicRangeCodecs)
              .add("formats", formats)
              .toString();
    }
}
