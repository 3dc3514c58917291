/*
 * Represents an explanation as a required source string and a required item id, with value
 * equality, and builds it from JSON through Parser. Both parse routes, tree and streaming, trace
 * the call and fill the public Builder fields by name, ignoring unknown fields. They then check
 * source and itemId and call build. The constructor refuses null for either field, so every
 * Explanation holds two non-null strings.
 */
package com.amazon.atv.xrayv2;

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

/** Explanation made of a source and an item ID. */
public class Explanation {

    /** Source of the explanation. */
    public final String source;

    /** Item ID of the explanation. */
    public final String itemId;

    /**
     * Preconditions.checkNotNull throws NullPointerException with the given message, so a builder
     * missing source or itemId never yields an instance; for example, a builder with source "a"
     * and itemId null fails on the second check.
     */
    private Explanation(@Nonnull final Builder builder) {
        this.source =
                Preconditions.checkNotNull(builder.source, "Unexpected null field: source");
        this.itemId =
                Preconditions.checkNotNull(builder.itemId, "Unexpected null field: itemId");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Explanation)) {
            return false;
        }

        // Both fields are non-null by construction, so Objects.equal here works as plain String
        // equality.
        final Explanation other = (Explanation)o;
        // @formatter:off
        return Objects.equal(this.source, other.source) &&
               Objects.equal(this.itemId, other.itemId)
               ;
        // @formatter:on
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two methods consistent.
        return Objects.hashCode(this.source, this.itemId);
    }

    @Override
    public String toString() {
        // @formatter:off
        return MoreObjects.toStringHelper(this)
                            .add("source", this.source)
                            .add("itemId", this.itemId)
                          .toString();
        // @formatter:on
    }

    /** Parses string-typed JSON data into identically structured POJOs. */
    public static class Parser extends JacksonJsonParserBase<Explanation> {

        /**
         * Shared singleton used for both string fields.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Wraps the tree parse in a ParseTree trace; endTrace runs in finally, so a thrown error
         * still closes the trace.
         */
        @Override
        public @Nonnull Explanation parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace(Explanation.class.getSimpleName() + ":ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Streaming variant, traced as Parse; it expects the parser to be positioned on the
         * object's START_OBJECT.
         */
        @Override
        public @Nonnull Explanation parse(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace(Explanation.class.getSimpleName() + ":Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        private @Nonnull Explanation parseInternal(final @Nonnull JsonNode node)
                throws IOException, JsonContractException {
            // Only object nodes are accepted; an array or scalar is rejected before the builder is
            // touched.
            JsonParsingUtils.throwIfNotObject(node, Explanation.class.getSimpleName());
            final Explanation.Builder builder = new Explanation.Builder();

            for (Iterator<String> fieldIt = node.fieldNames(); fieldIt.hasNext(); ) {
                final String fieldName = fieldIt.next();
                final JsonNode fieldValue = node.get(fieldName);
                // Failures are confined to one field, so a bad source still lets itemId be read.
                try {
                    switch (fieldName) {
                      case "source":
                        // A JSON null is stored as null, which the check after the loop then
                        // treats the same as a missing field.
                        builder.source =
                            fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                      case "itemId":
                        builder.itemId =
                            fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                      default:
                        // Ignoring unknown field
                      }
                } catch (JsonContractException e) {
                    // Logs the field name and continues instead of rethrowing, and the field keeps
                    // whatever value it had before.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + Explanation.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Checked only after all fields are read, so the order of fields in the JSON does not
            // matter.
            JsonParsingUtils.checkNotNull(builder.source, this, "source");
            JsonParsingUtils.checkNotNull(builder.itemId, this, "itemId");

            return builder.build();
        }

        private @Nonnull Explanation parseInternal(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Explanation.Builder builder = new Explanation.Builder();
            // The caller must leave the parser on START_OBJECT; the loop then advances one token
            // at a time.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token;
            String fieldName;
            // Tokens other than field names are skipped, since each value is consumed by the
            // string parser or by skipChildren.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                fieldName = parser.getCurrentName();
                // Steps onto the value so that both the VALUE_NULL test and the string parser read
                // it.
                token = parser.nextToken();

                try {
                    switch (fieldName) {
                      case "source":
                        builder.source =
                            token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                      case "itemId":
                        builder.itemId =
                            token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                      // skipChildren passes over an unknown nested object or array in one step; on
                      // a scalar it does nothing and the loop moves on.
                      default:
                        // Ignoring unknown field
                        parser.skipChildren();
                      }
                } catch (JsonContractException e) {
                    // Same per-field reporting as the tree route; parsing resumes with the next
                    // token.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + Explanation.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.source, this, "source");
            JsonParsingUtils.checkNotNull(builder.itemId, this, "itemId");

            return builder.build();
        }
    }

    /** Builder for {@link Explanation}. */
    @SuppressWarnings("unused")
    public static class Builder {

        /** Source of the explanation. */
        public String source;

        /** Item ID of the explanation. */
        public String itemId;

        /**
         * Leaves the null checks to the constructor, which throws if source or itemId is still
         * null.
         */
        public Explanation build() {
            return new Explanation(this);
        }
    }
}
