/*
 * Holds a single integer prefetch priority and converts it to and from JSON. Generator writes it
 * as an object with one priority field. Parser reads it either from a JsonNode tree or from a
 * streaming JsonParser: both paths set Builder.priority, log and skip a value that fails to parse,
 * and call build(). Because priority is a primitive int, a document that omits it, or whose value
 * is rejected, still yields a policy with priority 0, the builder's default.
 */
package com.amazon.atv.discovery;

import com.fasterxml.jackson.core.JsonGenerator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.JacksonJsonGenerator;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PrefetchPolicy {

    /**
     * Copies the primitive without checks, so any int is accepted, including 0 and negatives.
     */
    private PrefetchPolicy(@Nonnull final Builder builder) {

        priority = builder.priority;
    }

    /**
     * The prefetch priority.
     */
    public final int priority;

    /**
     * Objects.equal boxes both ints and compares them with Integer.equals, so two policies are
     * equal exactly when their priorities match.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof PrefetchPolicy)) {
            return false;
        }

        final PrefetchPolicy otherObj = (PrefetchPolicy) other;
        return Objects.equal(priority, otherObj.priority);
    }

    /**
     * Objects.hashCode hashes a one-element array, giving 31 plus the Integer hash. For example,
     * priority 5 gives 31 + 5 = 36, not 5.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(priority);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("priority", priority)
                .toString();
    }

    /**
     * Mutable builder; priority is 0 when never assigned, and build() copies it as it stands.
     */
    public static class Builder {

        public int priority;

        @Nonnull
        public PrefetchPolicy build() {
            return new PrefetchPolicy(this);
        }
    }
    /**
     * Emits an object holding only the priority field. writeFields writes just the name and value,
     * so it can also fill an object that another generator has opened.
     */
    public static class Generator implements JacksonJsonGenerator<PrefetchPolicy> {
        @Override
        public void generate(final PrefetchPolicy prefetchPolicy, final JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(prefetchPolicy, generator);
            generator.writeEndObject();
        }

        public void writeFields(final PrefetchPolicy prefectPolicy, final JsonGenerator generator) throws IOException {
            generator.writeFieldName("priority");
            SimpleGenerators.generatePrimitiveInt(prefectPolicy.priority, generator);
        }
    }

    /**
     * Holds no field parsers; the one field is read through SimpleParsers.parsePrimitiveInt.
     */
    public static class Parser extends JacksonJsonParserBase<PrefetchPolicy> {

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
        }

        /**
         * The trace wraps the tree path and is ended in finally on both success and failure.
         */
        @Override
        @Nonnull
        public PrefetchPolicy parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTreeTraceHandle = proxy.beginTrace("PrefetchPolicy:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(parseTreeTraceHandle);
            }
        }

        @Override
        @Nonnull
        public PrefetchPolicy parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTraceHandle = proxy.beginTrace("PrefetchPolicy:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(parseTraceHandle);
            }
        }

        @Nonnull
        private PrefetchPolicy parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A root that is not a JSON object is rejected before iteration starts.
            JsonParsingUtils.throwIfNotObject(root, "PrefetchPolicy");

            final Builder builder = new Builder();

            final Iterator<String> it = root.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode childNode = root.get(fieldName);
                try {
                    switch (fieldName) {
                      case "priority":
                    	// A JSON null is raised as a contract failure and caught just below, so it
                    	// is logged and priority stays at its current value instead of the parse
                    	// failing.
                    	if (childNode.isNull()) {
                          throw new JsonContractException("primitive field priority can't be null");
                        } else {
                          builder.priority = SimpleParsers.parsePrimitiveInt(childNode);
                        }
                        break;
                      // Unknown names need no action, because tree values are independent nodes.
                      default:
                        break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "PrefetchPolicy" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after the loop, so priority may appear anywhere among the fields.
            JsonParsingUtils.checkNotNull(builder.priority, this, "priority");

            return builder.build();
        }

        @Nonnull
        private PrefetchPolicy parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The parser must stand on START_OBJECT before the loop starts reading tokens.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken cur;
            // For {"priority": 3, "extra": {"a": 1}} the loop sets priority to 3, skips the whole
            // extra object, then reaches the outer object's end.
            while (JsonValidator.isInsideObject(cur = jp.nextToken())) {
                if (cur != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Steps from the name to its value, so curToken can separate a JSON null from a
                // number handed to parsePrimitiveInt.
                jp.nextToken();
                final JsonToken curToken = jp.getCurrentToken();
                try {
                switch (fieldName) {
                  case "priority":
                	if (curToken == JsonToken.VALUE_NULL) {
                        throw new JsonContractException("primitive field priority can't be null");
                      } else {
                        builder.priority = SimpleParsers.parsePrimitiveInt(jp);
                      }
                    break;
                  default:
                    // Unknown fields are skipped whole, nested objects and arrays included, so the
                    // loop stays at field level.
                    jp.skipChildren();
                    break;
                }
                } catch (final JsonContractException e) {
                    // When the failing value opened an object or array, this moves past its end
                    // before logging, so the next pass starts at a field boundary.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "PrefetchPolicy" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.priority, this, "priority");

            return builder.build();
        }
    }
}
