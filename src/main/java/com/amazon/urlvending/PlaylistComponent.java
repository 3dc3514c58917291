/*
 * Holds an immutable playlist component and parses it from JSON: a list of linear assets, an
 * integer sequence, a uuid, a reporting id and a cuepoint content type. Parser reads either a
 * JsonNode tree or a streaming JsonParser into a mutable Builder, and Builder.build wraps every
 * value with Optional.fromNullable, so omitted and null fields both become absent. A
 * JsonContractException in one field is reported through ServiceTypesProxy and that field is left
 * unset. Parsing then continues with the next field, while an IOException ends the whole parse.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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

public class PlaylistComponent {

    /**
     * Filled by a ListParser that wraps LinearAsset.Parser, so each element is parsed by that
     * nested parser.
     */
    public final Optional<ImmutableList<LinearAsset>> linearAssets;

    public final Optional<Integer> sequence;

    public final Optional<String> uuid;

    public final Optional<String> reportingId;

    public final Optional<String> cuepointContentType;

    /**
     * Takes each builder reference once; the list itself is shared, not rebuilt.
     */
    private PlaylistComponent(@Nonnull final Builder builder) {
        this.linearAssets = Optional.fromNullable(builder.linearAssets);
        this.sequence = Optional.fromNullable(builder.sequence);
        this.uuid = Optional.fromNullable(builder.uuid);
        this.reportingId = Optional.fromNullable(builder.reportingId);
        this.cuepointContentType = Optional.fromNullable(builder.cuepointContentType);
    }

    /**
     * Compares all five Optionals, so two components parsed from JSON that differ only by a null
     * versus an omitted field are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PlaylistComponent)) {
            return false;
        }

        final PlaylistComponent other = (PlaylistComponent) obj;
        return Objects.equal(linearAssets, other.linearAssets)
                && Objects.equal(sequence, other.sequence)
                && Objects.equal(uuid, other.uuid)
                && Objects.equal(reportingId, other.reportingId)
                && Objects.equal(cuepointContentType, other.cuepointContentType);
    }

    /**
     * Uses the same five fields as equals to keep hash codes consistent with it.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(linearAssets, sequence, uuid, reportingId, cuepointContentType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("linearAssets", linearAssets)
                .add("sequence", sequence)
                .add("uuid", uuid)
                .add("reportingId", reportingId)
                .add("cuepointContentType", cuepointContentType)
                .toString();
    }

    /**
     * Unvalidated public fields; none is required, and build can be called repeatedly, each time
     * capturing the current values.
     */
    public static class Builder {
        public ImmutableList<LinearAsset> linearAssets;
        public Integer sequence;
        public String uuid;
        public String reportingId;
        public String cuepointContentType;

        @Nonnull
        public PlaylistComponent build() {
            return new PlaylistComponent(this);
        }
    }

    /**
     * The {@link JacksonJsonParserBase} which is able to build a {@link PlaylistComponent} by
     * parsing the given {@link JsonParser}/{@link JsonNode}.
     */
    public static class Parser extends JacksonJsonParserBase<PlaylistComponent>
    {
        private final ListParser<LinearAsset> mLinearAssetListParser;
        private final SimpleParsers.IntegerParser mIntegerParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Nested parsers are created once here and shared by every parse call, while each call's
         * results go into its own local Builder.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mLinearAssetListParser = ListParser.newParser(new LinearAsset.Parser(objectMapper));
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Traces the tree parse as PlaylistComponent:ParseTree; the finally block closes the trace
         * on both return and exception.
         */
        @Override
        @Nonnull
        public PlaylistComponent parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaylistComponent:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Traces the streaming parse as PlaylistComponent:Parse. The caller must leave the parser
         * on the component's START_OBJECT token.
         */
        @Override
        @Nonnull
        public PlaylistComponent parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaylistComponent:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private PlaylistComponent parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not an object before any field lookup happens.
            JsonParsingUtils.throwIfNotObject(root, "PlaylistComponent");
            final Builder builder = new Builder();
            final Iterator<String> fields = root.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode fieldValue = root.get(fieldName);
                
                // A JsonContractException from one field leaves that Builder field null and is
                // reported, and the remaining fields are still parsed; an IOException is not
                // caught here.
                try {
                    switch (fieldName) {
                        case "linearAssets":
                            builder.linearAssets = fieldValue.isNull() ? null : mLinearAssetListParser.parse(fieldValue);
                            break;
                        case "sequence":
                            // sequence is read by IntegerParser, so a value that parser refuses
                            // becomes a reported failure and the field ends up absent.
                            builder.sequence = fieldValue.isNull() ? null : mIntegerParser.parse(fieldValue);
                            break;
                        case "uuid":
                            builder.uuid = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "reportingId":
                            builder.reportingId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "cuepointContentType":
                            builder.cuepointContentType = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        default:
                            // Ignore unknown fields.
                            break;
                    }
                } catch (final JsonContractException e) {
                    // This field is malformed; report it and continue parsing the remaining fields.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            fieldName + " failed to parse when parsing PlaylistComponent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Builds even if every field failed or none was present, yielding all-absent
            // Optionals.
            return builder.build();
        }

        @Nonnull
        private PlaylistComponent parseInternal(@Nonnull final JsonParser parser) throws IOException,
                                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Enforces the precondition that parsing begins on START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Loops token by token until JsonValidator.isInsideObject rejects one, then returns
            // what has been collected so far.
            while (true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    return builder.build();
                }
                // Ignores any token that is not a field name and keeps scanning for the next one.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The token is a field name, so get the actual name and then jump to the field
                // value.
                final String parserFieldName = parser.getCurrentName();
                // Moves onto the value so the null test and the sub-parser both start from it.
                parser.nextToken();
                final JsonToken parserFieldValue = parser.getCurrentToken();

                try {
                    // A duplicate name overwrites the earlier value. For example, sequence 1
                    // followed by sequence 2 yields 2, unless the second fails, in which case 1
                    // remains.
                    switch (parserFieldName) {
                        case "linearAssets":
                            builder.linearAssets = parserFieldValue == JsonToken.VALUE_NULL ? null : mLinearAssetListParser.parse(parser);
                            break;
                        case "sequence":
                            builder.sequence = parserFieldValue == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
                            break;
                        case "uuid":
                            builder.uuid = parserFieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "reportingId":
                            builder.reportingId = parserFieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "cuepointContentType":
                            builder.cuepointContentType = parserFieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // Unknown values are skipped whole when they are objects or arrays;
                            // scalars are passed by the next nextToken call.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of the failed value only when the current token opens an
                    // object or array; otherwise the parser position is unchanged.
                    parser.skipChildren();
                    // This field is malformed; report it and continue parsing the remaining fields.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            parserFieldName + " failed to parse when parsing PlaylistComponent so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        }
    }
}
