/*
 * Holds a traceroute request as an immutable value with seven required fields, and converts it to
 * and from JSON. Callers set the public fields of Builder and call build(). The constructor
 * rejects any field left null, so every built instance is complete. Generator writes all seven
 * fields as one JSON object in a fixed order. Parser reads them back from either a JsonNode tree
 * or a streaming JsonParser: both paths fill a new Builder, log and skip values that fail to
 * parse, check that every required field ended up set, and finish through build().
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Definition of traceroute command
 */
public class TracerouteRequest {
    /**
     * All seven fields are required: none is null after construction, and none can change
     * afterwards because each is final.
     */
    public final tracerouteProtocols protocol;
    public final Long globalTimeoutMs;
    public final Integer maximumHop;
    public final Long hopTimeoutMs;
    public final String host;
    public final Integer retries;
    public final tracerouteIpVersions ipVersionPreference;

    /**
     * Fields are checked in declaration order, and Guava's checkNotNull throws
     * NullPointerException naming the first null one. For a builder missing both host and retries,
     * the message names host. The values are assigned into final fields here, so reassigning
     * builder fields after build() does not affect the built request.
     */
    private TracerouteRequest(final Builder builder) {
        protocol = Preconditions.checkNotNull(builder.protocol, "Unexpected null field: protocol");
        globalTimeoutMs = Preconditions.checkNotNull(builder.globalTimeoutMs, "Unexpected null field: globalTimeoutMs");
        maximumHop = Preconditions.checkNotNull(builder.maximumHop, "Unexpected null field: maximumHop");
        hopTimeoutMs = Preconditions.checkNotNull(builder.hopTimeoutMs, "Unexpected null field: hopTimeoutMs");
        host = Preconditions.checkNotNull(builder.host, "Unexpected null field: host");
        retries = Preconditions.checkNotNull(builder.retries, "Unexpected null field: retries");
        ipVersionPreference = Preconditions.checkNotNull(builder.ipVersionPreference, "Unexpected null field: ipVersionPreference");
    }

    @Override
    public boolean equals(final Object o) {
        // An identity check comes first, then a type check. instanceof also rejects null, so
        // equals(null) returns false without dereferencing anything.
        if (this == o) { return true; }
        if (!(o instanceof TracerouteRequest)) { return false; }
        final TracerouteRequest other = (TracerouteRequest)o;
        // Compares all seven fields, and hashCode below combines the same seven, which keeps equal
        // objects with equal hashes. Any new field has to be added to equals, hashCode, toString,
        // Builder, Generator and both parseInternal overloads.
        return Objects.equal(protocol, other.protocol)
            && Objects.equal(globalTimeoutMs, other.globalTimeoutMs)
            && Objects.equal(maximumHop, other.maximumHop)
            && Objects.equal(hopTimeoutMs, other.hopTimeoutMs)
            && Objects.equal(host, other.host)
            && Objects.equal(retries, other.retries)
            && Objects.equal(ipVersionPreference, other.ipVersionPreference);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(protocol, globalTimeoutMs, maximumHop, hopTimeoutMs, host, retries, ipVersionPreference);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("protocol", protocol)
            .add("globalTimeoutMs", globalTimeoutMs)
            .add("maximumHop", maximumHop)
            .add("hopTimeoutMs", hopTimeoutMs)
            .add("host", host)
            .add("retries", retries)
            .add("ipVersionPreference", ipVersionPreference)
            .toString();
    }

    /**
     * Each Generator instance builds its own enum generators, while the number and string
     * generators are the shared INSTANCE objects.
     */
    static public class Generator implements JacksonJsonGenerator<TracerouteRequest> {
        @Override
        public void generate(@Nonnull final TracerouteRequest obj, @Nonnull final JsonGenerator jgen) throws IOException {
            jgen.writeStartObject();
            writeFields(obj, jgen);
            jgen.writeEndObject();
        }

        /**
         * Emits only the seven name/value pairs, without braces, so it must be called while the
         * JsonGenerator is inside an open object, as generate arranges. The field order is fixed:
         * protocol, globalTimeoutMs, maximumHop, hopTimeoutMs, host, retries, ipVersionPreference.
         * Each value comes from an instance that passed the constructor's null checks.
         */
        public void writeFields(@Nonnull final TracerouteRequest obj, @Nonnull final JsonGenerator jgen) throws IOException {
            jgen.writeFieldName("protocol");
            mtracerouteProtocolsGenerator.generate(obj.protocol, jgen);
            jgen.writeFieldName("globalTimeoutMs");
            mlongGenerator.generate(obj.globalTimeoutMs, jgen);
            jgen.writeFieldName("maximumHop");
            mintegerGenerator.generate(obj.maximumHop, jgen);
            jgen.writeFieldName("hopTimeoutMs");
            mlongGenerator.generate(obj.hopTimeoutMs, jgen);
            jgen.writeFieldName("host");
            mstringGenerator.generate(obj.host, jgen);
            jgen.writeFieldName("retries");
            mintegerGenerator.generate(obj.retries, jgen);
            jgen.writeFieldName("ipVersionPreference");
            mtracerouteIpVersionsGenerator.generate(obj.ipVersionPreference, jgen);
        }

        private final EnumGenerator<tracerouteProtocols> mtracerouteProtocolsGenerator = EnumGenerator.newGenerator(tracerouteProtocols.class);
        private final EnumGenerator<tracerouteIpVersions> mtracerouteIpVersionsGenerator = EnumGenerator.newGenerator(tracerouteIpVersions.class);
        private final SimpleGenerators.IntegerGenerator mintegerGenerator = SimpleGenerators.IntegerGenerator.INSTANCE;
        private final SimpleGenerators.LongGenerator mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
    }

    /**
     * A mutable staging area with no checks of its own: any field may be null or reassigned any
     * number of times until build() runs the constructor's null checks. Each build() call creates
     * a new request.
     */
    static public class Builder {

        @Nullable
        public tracerouteProtocols protocol;
        @Nullable
        public Long globalTimeoutMs;
        @Nullable
        public Integer maximumHop;
        @Nullable
        public Long hopTimeoutMs;
        @Nullable
        public String host;
        @Nullable
        public Integer retries;
        @Nullable
        public tracerouteIpVersions ipVersionPreference;

        public TracerouteRequest build() {
            return new TracerouteRequest(this);
        }
    }

    /**
     * Both public parse methods wrap the work in a ServiceTypesProxy trace and delegate to the
     * matching parseInternal overload.
     */
    static public class Parser extends JacksonJsonParserBase<TracerouteRequest> {
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public TracerouteRequest parse(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace whether parseInternal returns or throws.
            final Object trace = proxy.beginTrace("TracerouteRequest:ParseTree");
            try {
                return parseInternal(treeNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public TracerouteRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TracerouteRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private TracerouteRequest parseInternal(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(treeNode, "TracerouteRequest");
            final TracerouteRequest.Builder builder = new TracerouteRequest.Builder();
            // Field names that match no case fall through the switch and are ignored, so unknown
            // fields never cause an error on this path.
            for (final Iterator<String> it = treeNode.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = treeNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "protocol":
                            // An explicit JSON null leaves the field null, which the checks after
                            // the loop then catch. For example, {"protocol": null, ...} with the
                            // other six fields valid still reaches checkNotNull with protocol
                            // unset.
                            builder.protocol = fieldNode.isNull()
                                ? null
                                : mtracerouteProtocolsParser.parse(fieldNode);
                            break;
                        case "globalTimeoutMs":
                            builder.globalTimeoutMs = fieldNode.isNull()
                                ? null
                                : mlongParser.parse(fieldNode);
                            break;
                        case "maximumHop":
                            builder.maximumHop = fieldNode.isNull()
                                ? null
                                : mintegerParser.parse(fieldNode);
                            break;
                        case "hopTimeoutMs":
                            builder.hopTimeoutMs = fieldNode.isNull()
                                ? null
                                : mlongParser.parse(fieldNode);
                            break;
                        case "host":
                            builder.host = fieldNode.isNull()
                                ? null
                                : mstringParser.parse(fieldNode);
                            break;
                        case "retries":
                            builder.retries = fieldNode.isNull()
                                ? null
                                : mintegerParser.parse(fieldNode);
                            break;
                        case "ipVersionPreference":
                            builder.ipVersionPreference = fieldNode.isNull()
                                ? null
                                : mtracerouteIpVersionsParser.parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A JsonContractException from one field's parser is reported through the
                    // proxy, and the loop moves on to the next field. That builder field keeps
                    // whatever it held before, normally null, so a bad required value surfaces at
                    // the checks below rather than here.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TracerouteRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run only after every field has been visited, so a required field that
            // was absent, null or failed to parse is caught here by its name.
            JsonParsingUtils.checkNotNull(builder.protocol, this, "protocol");
            JsonParsingUtils.checkNotNull(builder.globalTimeoutMs, this, "globalTimeoutMs");
            JsonParsingUtils.checkNotNull(builder.maximumHop, this, "maximumHop");
            JsonParsingUtils.checkNotNull(builder.hopTimeoutMs, this, "hopTimeoutMs");
            JsonParsingUtils.checkNotNull(builder.host, this, "host");
            JsonParsingUtils.checkNotNull(builder.retries, this, "retries");
            JsonParsingUtils.checkNotNull(builder.ipVersionPreference, this, "ipVersionPreference");
            return builder.build();
        }

        @Nonnull
        private TracerouteRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The parser must already sit on the object's START_OBJECT token. checkEqual verifies
            // this rather than advancing to it, so the caller must have called nextToken first.
            final TracerouteRequest.Builder builder = new TracerouteRequest.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // The loop steps through tokens until isInsideObject reports the object has ended.
            // Only FIELD_NAME tokens are acted on, because each value is consumed by its parser or
            // skipped before the next iteration.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) { continue; }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name onto its value, so innerToken is the value's first
                // token, such as VALUE_NULL, VALUE_NUMBER_INT or START_OBJECT.
                parser.nextToken();
                final JsonToken innerToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "protocol":
                            // Fields are handled in stream order, so a repeated field name
                            // overwrites the earlier value. The exception is an occurrence whose
                            // parse throws, which leaves the earlier value in place.
                            builder.protocol = innerToken == JsonToken.VALUE_NULL
                                ? null
                                : mtracerouteProtocolsParser.parse(parser);
                            break;
                        case "globalTimeoutMs":
                            builder.globalTimeoutMs = innerToken == JsonToken.VALUE_NULL
                                ? null
                                : mlongParser.parse(parser);
                            break;
                        case "maximumHop":
                            builder.maximumHop = innerToken == JsonToken.VALUE_NULL
                                ? null
                                : mintegerParser.parse(parser);
                            break;
                        case "hopTimeoutMs":
                            builder.hopTimeoutMs = innerToken == JsonToken.VALUE_NULL
                                ? null
                                : mlongParser.parse(parser);
                            break;
                        case "host":
                            builder.host = innerToken == JsonToken.VALUE_NULL
                                ? null
                                : mstringParser.parse(parser);
                            break;
                        case "retries":
                            builder.retries = innerToken == JsonToken.VALUE_NULL
                                ? null
                                : mintegerParser.parse(parser);
                            break;
                        case "ipVersionPreference":
                            builder.ipVersionPreference = innerToken == JsonToken.VALUE_NULL
                                ? null
                                : mtracerouteIpVersionsParser.parse(parser);
                            break;
                        default:
                            // For an unknown field, skipChildren jumps past a nested object or
                            // array; for a scalar it leaves the parser where it is. For
                            // {"extra":[1,2],"host":"h"}, the value token is START_ARRAY,
                            // skipChildren moves to the matching END_ARRAY, and the next nextToken
                            // yields the "host" FIELD_NAME.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // After a failed parse, skipChildren skips the rest of that value, but only if
                    // the parser still sits on a START_OBJECT or START_ARRAY token. The failure is
                    // then logged and the loop continues.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TracerouteRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Applies the same seven required-field checks as the tree path, once the end of the
            // object has been reached.
            JsonParsingUtils.checkNotNull(builder.protocol, this, "protocol");
            JsonParsingUtils.checkNotNull(builder.globalTimeoutMs, this, "globalTimeoutMs");
            JsonParsingUtils.checkNotNull(builder.maximumHop, this, "maximumHop");
            JsonParsingUtils.checkNotNull(builder.hopTimeoutMs, this, "hopTimeoutMs");
            JsonParsingUtils.checkNotNull(builder.host, this, "host");
            JsonParsingUtils.checkNotNull(builder.retries, this, "retries");
            JsonParsingUtils.checkNotNull(builder.ipVersionPreference, this, "ipVersionPreference");
            return builder.build();
        }

        /**
         * The long parser serves both timeout fields, and the integer parser serves both
         * maximumHop and retries. The enum parsers are built per Parser instance.
         */
        private final EnumParser<tracerouteProtocols> mtracerouteProtocolsParser = EnumParser.newParser(tracerouteProtocols.class);
        private final EnumParser<tracerouteIpVersions> mtracerouteIpVersionsParser = EnumParser.newParser(tracerouteIpVersions.class);
        private final SimpleParsers.IntegerParser mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
    }
}
