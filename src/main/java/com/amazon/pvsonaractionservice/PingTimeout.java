/*
 * Holds a host's IP string and a ping's elapsed time in milliseconds as an immutable value with
 * two required fields, and converts it to and from JSON. Parser reads either a Jackson tree or a
 * streaming JsonParser into the mutable Builder. It reports any field that fails to parse through
 * ServiceTypesProxy and moves on, then checks that both fields are set before calling build().
 * Generator writes the same two field names that Parser accepts. Instances are created only
 * through Builder.build(), because the constructor is private.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents the IP of a host, and the elapsed time for a ping response
 */
public class PingTimeout {
    public final Long elapsedMs;
    public final String hostIp;

    /**
     * Guava checkNotNull throws NullPointerException with the given message when the builder left
     * a field null, so a constructed PingTimeout never holds null. hostIp is checked first, so a
     * builder missing both fields reports hostIp.
     */
    private PingTimeout(Builder builder) {
        hostIp = Preconditions.checkNotNull(builder.hostIp, "Unexpected null field: hostIp");
        elapsedMs = Preconditions.checkNotNull(builder.elapsedMs, "Unexpected null field: elapsedMs");
    }

    /**
     * Compares both fields by value with Objects.equal; null or any object that is not a
     * PingTimeout fails the instanceof test and returns false.
     */
    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof PingTimeout)) {
            return false;
        }
        final PingTimeout thatObj = (PingTimeout) that;
        return Objects.equal(this.hostIp, thatObj.hostIp) &&
               Objects.equal(this.elapsedMs, thatObj.elapsedMs);
    }

    /**
     * Hashes the same two fields that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.hostIp,
                this.elapsedMs);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("hostIp", hostIp)
                .add("elapsedMs", elapsedMs)
                .toString();
    }

    /**
     * Writes an object as {"hostIp":...,"elapsedMs":...}, always in that field order.
     */
    public static class Generator implements JacksonJsonGenerator<PingTimeout> {
        private final SimpleGenerators.StringGenerator mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.LongGenerator mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;

        @Override
        public void generate(final PingTimeout obj, final JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(obj, generator);
            generator.writeEndObject();
        }

        /**
         * Writes only the two name/value pairs without braces, so a caller that has already opened
         * an object can append them; generate adds the start and end around it.
         */
        public void writeFields(final PingTimeout obj, final JsonGenerator generator) throws IOException {
            generator.writeFieldName("hostIp");
            mstringGenerator.generate(obj.hostIp, generator);
            generator.writeFieldName("elapsedMs");
            mlongGenerator.generate(obj.elapsedMs, generator);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PingTimeout> {
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        @Override
        @Nonnull
        public PingTimeout parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace opened here is closed in finally, so it ends whether parseInternal returns
            // or throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PingTimeout:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }
        @Override
        @Nonnull
        public PingTimeout parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            // Uses the same trace pairing as the tree overload, under its own label.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PingTimeout:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        @Nonnull
        private PingTimeout parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is an object before any field is read or the builder is
            // touched.
            JsonParsingUtils.throwIfNotObject(node, "PingTimeout");
            final Builder builder = new Builder();
            final Iterator<String> fields = node.fieldNames();
            while (fields.hasNext()) {
                final String name = fields.next();
                final JsonNode value = node.get(name);
                try {
                    // This first switch only filters names: known names break through to the
                    // assignment switch, while any other name hits continue, which in Java applies
                    // to the enclosing while loop and skips to the next field.
                    switch(name) {
                        case "hostIp":
                            {
                                break;
                            }
                        case "elapsedMs":
                            {
                                break;
                            }
                        default:
                            {
                                continue;
                            }
                    }
                    switch(name) {
                        case "hostIp":
                            // A JSON null stores null without calling the parser, and the
                            // required-field check after the loop then sees it as unset.
                            builder.hostIp = ((value.isNull()) ? null : (mstringParser.parse(value)));
                            break;
                        case "elapsedMs":
                            builder.elapsedMs = ((value.isNull()) ? null : (mlongParser.parse(value)));
                            break;
                    }
                } catch (JsonContractException e) {
                    // A field whose value fails to parse is reported and left as it was in the
                    // builder, and the loop goes on to the remaining fields.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PingTimeout so we "
                            + "may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after all fields are seen, so field order in the JSON does not matter. For
            // example, {"elapsedMs":12,"hostIp":"h","x":1} yields hostIp "h" and elapsedMs 12 with
            // x ignored, while leaving out hostIp leaves it null for this check.
            JsonParsingUtils.checkNotNull(builder.hostIp, this, "hostIp");
            JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
            return builder.build();
        }
        @Nonnull
        private PingTimeout parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on the object's START_OBJECT token; the loop then
            // advances one token at a time.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves from the FIELD_NAME token onto its value, so the parsers below and
                    // skipChildren start at the value.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "hostIp":
                                // If a name appears twice, the later value overwrites the earlier
                                // one.
                                builder.hostIp = ((currentToken != JsonToken.VALUE_NULL) ? (mstringParser.parse(jp)) : null);
                                break;
                            case "elapsedMs":
                                builder.elapsedMs = ((currentToken != JsonToken.VALUE_NULL) ? (mlongParser.parse(jp)) : null);
                                break;
                            default:
                                // skipChildren jumps past a nested object or array under an
                                // unknown name, so its inner tokens are not read as this object's
                                // fields; a scalar needs no skipping.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PingTimeout so we "
                                + "may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required-field check as the tree path.
            JsonParsingUtils.checkNotNull(builder.hostIp, this, "hostIp");
            JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
            return builder.build();
        }
    }

    /**
     * Mutable holder that the parsers fill field by field. It does no validation itself, so
     * calling build() while a field is null throws from the constructor.
     */
    public static class Builder {
        public String hostIp;
        public Long elapsedMs;

        public PingTimeout build() {
            return new PingTimeout(this);
        }
    }
}
