/*
 * Holds one immutable record made of a fragment URL, its latency, a CDN name, a URL set id, an
 * origin, an HTTP response code and an optional timestamp, and converts that record to and from
 * JSON. Builder collects values in public mutable fields, and build() hands it to the private
 * constructor, which rejects null for every field except the timestamp. Generator writes the
 * record as one JSON object. Parser reads either a JsonNode tree or a streaming JsonParser into a
 * Builder, logs fields that fail to parse and skips past them, then checks the six required fields
 * before building.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder, and all fields are final. Once construction succeeds, every
 * field except timestampInMillis is non-null.
 */
public class CdnInfo {
    /**
     * This is absent when the builder's timestamp was null. Generator omits the key in that case,
     * and Parser leaves the value unset when the key is missing or JSON null, so an absent
     * timestamp survives a round trip.
     */
    public final Optional<Long> timestampInMillis;
    public final String fragmentUrl;
    public final Long latencyInMillis;
    public final String cdnName;
    public final String urlSetId;
    public final String origin;
    public final Integer httpResponseCode;

    /**
     * Optional.fromNullable turns a null timestamp into absent. The other six fields are then
     * checked in declaration order, and the first null throws NullPointerException naming that
     * field, so a builder missing both fragmentUrl and cdnName reports only fragmentUrl.
     */
    private CdnInfo(final Builder builder) {
        this.timestampInMillis = Optional.fromNullable(builder.timestampInMillis);
        this.fragmentUrl = Preconditions.checkNotNull(builder.fragmentUrl, "Unexpected null field: fragmentUrl");
        this.latencyInMillis = Preconditions.checkNotNull(builder.latencyInMillis, "Unexpected null field: latencyInMillis");
        this.cdnName = Preconditions.checkNotNull(builder.cdnName, "Unexpected null field: cdnName");
        this.urlSetId = Preconditions.checkNotNull(builder.urlSetId, "Unexpected null field: urlSetId");
        this.origin = Preconditions.checkNotNull(builder.origin, "Unexpected null field: origin");
        this.httpResponseCode = Preconditions.checkNotNull(builder.httpResponseCode, "Unexpected null field: httpResponseCode");
    }

    /**
     * All seven fields are compared, including the Optional timestamp. A record with an absent
     * timestamp therefore never equals one whose timestamp is present, even when every other field
     * matches.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CdnInfo)) {
            return false;
        }

        final CdnInfo comparand = (CdnInfo) other;

        return Objects.equal(this.timestampInMillis, comparand.timestampInMillis) && Objects
                .equal(this.fragmentUrl, comparand.fragmentUrl) && Objects
                .equal(this.latencyInMillis, comparand.latencyInMillis) && Objects
                .equal(this.cdnName, comparand.cdnName) && Objects
                .equal(this.urlSetId, comparand.urlSetId) && Objects
                .equal(this.origin, comparand.origin) && Objects
                .equal(this.httpResponseCode, comparand.httpResponseCode);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal instances always get equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.timestampInMillis, this.fragmentUrl, this.latencyInMillis, this.cdnName, this.urlSetId, this.origin,
                this.httpResponseCode);
    }

    /**
     * The timestamp is printed as the Optional itself, so an absent one appears as
     * Optional.absent() rather than null.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestampInMillis", this.timestampInMillis)
                .add("fragmentUrl", this.fragmentUrl)
                .add("latencyInMillis", this.latencyInMillis)
                .add("cdnName", this.cdnName)
                .add("urlSetId", this.urlSetId)
                .add("origin", this.origin)
                .add("httpResponseCode", this.httpResponseCode)
                .toString();
    }

    /**
     * Callers and both parse paths set these public fields directly, and nothing is checked until
     * build(). build() reads the fields without clearing them, so the same builder can produce
     * several records.
     */
    public static class Builder {
        public Long timestampInMillis;
        public String fragmentUrl;
        public Long latencyInMillis;
        public String cdnName;
        public String urlSetId;
        public String origin;
        public Integer httpResponseCode;

        /**
         * Throws NullPointerException from the constructor if any field other than
         * timestampInMillis is still null.
         */
        public CdnInfo build() {
            return new CdnInfo(this);
        }
    }

    /**
     * The only state is the shared singleton value generators, so one instance can serialize many
     * records.
     */
    public static class Generator implements JacksonJsonGenerator<CdnInfo> {
        private final SimpleGenerators.IntegerGenerator mintegerGenerator = SimpleGenerators.IntegerGenerator.INSTANCE;
        private final SimpleGenerators.LongGenerator mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;

        @Override
        public void generate(final CdnInfo object, final JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(object, generator);
            generator.writeEndObject();
        }

        /**
         * Writes the name/value pairs without the enclosing braces, so a caller can place them
         * inside an object it has already started; generate adds the braces around them.
         * timestampInMillis is written only when present, while the other six keys always appear
         * in this fixed order.
         */
        public void writeFields(final CdnInfo object, final JsonGenerator generator) throws IOException {
            if (object.timestampInMillis.isPresent()) {
                generator.writeFieldName("timestampInMillis");
                mlongGenerator.generate(object.timestampInMillis.get(), generator);
            }
            generator.writeFieldName("fragmentUrl");
            mstringGenerator.generate(object.fragmentUrl, generator);
            generator.writeFieldName("latencyInMillis");
            mlongGenerator.generate(object.latencyInMillis, generator);
            generator.writeFieldName("cdnName");
            mstringGenerator.generate(object.cdnName, generator);
            generator.writeFieldName("urlSetId");
            mstringGenerator.generate(object.urlSetId, generator);
            generator.writeFieldName("origin");
            mstringGenerator.generate(object.origin, generator);
            generator.writeFieldName("httpResponseCode");
            mintegerGenerator.generate(object.httpResponseCode, generator);
        }
    }

    /**
     * There are two entry points, one for an already-read JsonNode tree and one for a streaming
     * JsonParser. Both fill a Builder, apply the same required-field checks, and log rather than
     * throw when a single field's value fails to parse.
     */
    public static class Parser extends JacksonJsonParserBase<CdnInfo> {
        private final SimpleParsers.IntegerParser mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * A trace is opened on the shared ServiceTypesProxy and closed in finally, so it ends
         * whether parsing returns or throws.
         */
        @Override
        @Nonnull
        public CdnInfo parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("CdnInfo:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Wraps the streaming parse in the same kind of trace under its own label. The parser must
         * already sit on the object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public CdnInfo parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("CdnInfo:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Throws unless the node is a JSON object, then walks its field names. Keys other than the
         * seven known ones match no case and are ignored. An explicit JSON null stores null, which
         * for a required field fails the checks after the loop just as a missing key would.
         */
        @Nonnull
        private CdnInfo parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "CdnInfo");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                // A JsonContractException from one value parser is caught per field. A bad value,
                // for example a string in httpResponseCode, leaves that builder field null and
                // parsing moves on; if the field is required, the checks below still reject the
                // record.
                try {
                    switch (fieldName) {
                        case "timestampInMillis": {
                            builder.timestampInMillis = fieldValue.isNull() ? null : mlongParser.parse(fieldValue);
                            break;
                        }
                        case "fragmentUrl": {
                            builder.fragmentUrl = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                        case "latencyInMillis": {
                            builder.latencyInMillis = fieldValue.isNull() ? null : mlongParser.parse(fieldValue);
                            break;
                        }
                        case "cdnName": {
                            builder.cdnName = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                        case "urlSetId": {
                            builder.urlSetId = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                        case "origin": {
                            builder.origin = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                        case "httpResponseCode": {
                            builder.httpResponseCode = fieldValue.isNull() ? null : mintegerParser.parse(fieldValue);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    //An invalid field is reported and the remaining fields are still parsed.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CdnInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // timestampInMillis is not in this list because it is optional. Each required field is
            // checked here, with this parser and the field name, before build() runs the
            // constructor's own null checks.
            JsonParsingUtils.checkNotNull(builder.fragmentUrl, this, "fragmentUrl");
            JsonParsingUtils.checkNotNull(builder.latencyInMillis, this, "latencyInMillis");
            JsonParsingUtils.checkNotNull(builder.cdnName, this, "cdnName");
            JsonParsingUtils.checkNotNull(builder.urlSetId, this, "urlSetId");
            JsonParsingUtils.checkNotNull(builder.origin, this, "origin");
            JsonParsingUtils.checkNotNull(builder.httpResponseCode, this, "httpResponseCode");

            return builder.build();
        }

        /**
         * Requires the current token to be START_OBJECT, then reads tokens until the object ends.
         * For each FIELD_NAME it steps onto the value and hands the parser to the value parser for
         * that key. The nextToken call at the bottom of the loop then moves on to the following
         * field name or the closing token.
         */
        @Nonnull
        private CdnInfo parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken = parser.nextToken();
            while (JsonValidator.isInsideObject(nextToken)) {
                if (nextToken == JsonToken.FIELD_NAME) {

                    final String fieldName = parser.getCurrentName();
                    nextToken = parser.nextToken();
                    final JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            // A repeated key is parsed again and overwrites the earlier value, so
                            // the last occurrence wins. A JSON null for a repeated key also clears
                            // an earlier value.
                            case "timestampInMillis": {
                                builder.timestampInMillis = currentToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                                break;
                            }
                            case "fragmentUrl": {
                                builder.fragmentUrl = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                                break;
                            }
                            case "latencyInMillis": {
                                builder.latencyInMillis = currentToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                                break;
                            }
                            case "cdnName": {
                                builder.cdnName = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                                break;
                            }
                            case "urlSetId": {
                                builder.urlSetId = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                                break;
                            }
                            case "origin": {
                                builder.origin = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                                break;
                            }
                            case "httpResponseCode": {
                                builder.httpResponseCode = currentToken == JsonToken.VALUE_NULL ? null : mintegerParser.parse(parser);
                                break;
                            }
                            // Unknown keys must be stepped over explicitly. skipChildren moves
                            // past a nested object or array value and does nothing for a scalar,
                            // which leaves the parser on the value's last token for the loop's
                            // nextToken.
                            default: {
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (final JsonContractException e) {
                        // If the failed value was an object or array, this skips the rest of it so
                        // the loop resumes at the next field. The failure is then logged, and that
                        // builder field keeps its previous value.
                        parser.skipChildren();
                        //An invalid field is reported and the remaining fields are still parsed.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CdnInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }

                }

                nextToken = parser.nextToken();
            }

            // These are the same checks as on the tree path, so both entry points enforce one
            // rule: every field except timestampInMillis must end up non-null.
            JsonParsingUtils.checkNotNull(builder.fragmentUrl, this, "fragmentUrl");
            JsonParsingUtils.checkNotNull(builder.latencyInMillis, this, "latencyInMillis");
            JsonParsingUtils.checkNotNull(builder.cdnName, this, "cdnName");
            JsonParsingUtils.checkNotNull(builder.urlSetId, this, "urlSetId");
            JsonParsingUtils.checkNotNull(builder.origin, this, "origin");
            JsonParsingUtils.checkNotNull(builder.httpResponseCode, this, "httpResponseCode");

            return builder.build();
        }
    }
}
