/*
 * Holds two optional strings for a subscription, a logo and a description, as an immutable value,
 * and builds it from JSON through a tree path or a streaming token path. Both paths write into a
 * Builder whose plain String fields start as null. The constructor wraps each field in a Guava
 * Optional, so a missing key, an explicit JSON null and a value that fails to parse all end up
 * absent. Per-field parse errors are reported through ServiceTypesProxy, and the remaining fields
 * are still read.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * description: Definition of Subscription treatment information
 * typeDefinition: {
 *     logo:nullable<string>
 *     description:nullable<string>
 * }
 */
public class SubscriptionTreatment {

    /**
     * Logo
     */
    public final Optional<String> logo;

    /**
     * Description
     */
    public final Optional<String> description;

    /**
     * Optional.fromNullable turns a null builder field into Optional.absent(), so the public
     * fields themselves are never null: {"logo":"x"} gives logo Optional.of("x") and description
     * absent.
     */
    private SubscriptionTreatment(@Nonnull final Builder builder) {
        this.logo = Optional.fromNullable(builder.logo);
        this.description = Optional.fromNullable(builder.description);
    }

    /**
     * Compares the two Optionals by value; absent equals absent, so two instances with neither
     * field set are equal.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SubscriptionTreatment)) {
            return false;
        }
        final SubscriptionTreatment otherObj = (SubscriptionTreatment) obj;
        return Objects.equal(this.logo, otherObj.logo)
                && Objects.equal(this.description, otherObj.description);
    }

    /**
     * Hashes the same two Optionals that equals compares, keeping hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.logo, this.description);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("logo", this.logo)
            .add("description", this.description)
            .toString();
    }


    /**
     * Parser that attempts to parse JSON into an instance of this domain pojo.
     */
    public static class Parser extends JacksonJsonParserBase<SubscriptionTreatment> {

        // Basic String parsing
        private final SimpleParsers.StringParser mbasicStringParser =
            SimpleParsers.StringParser.INSTANCE;

        /**
         * Only passes the mapper to the base class; the string parser field refers to the shared
         * INSTANCE rather than a per-parser object.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Tree entry point: traces the call and ends the trace in finally, whether or not
         * parseInternal throws.
         */
        @Override
        @Nonnull
        public SubscriptionTreatment parse(@Nonnull final    JsonNode node) throws
        IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("SubscriptionTreatment:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Streaming entry point with its own trace name; otherwise the same begin/finally-end
         * shape as the tree entry.
         */
        @Override
        @Nonnull
        public SubscriptionTreatment parse(@Nonnull final    JsonParser parser) throws
        IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("SubscriptionTreatment:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private SubscriptionTreatment parseInternal(@Nonnull final    JsonNode node)
        throws IOException, JsonContractException {
            // Non-object input is rejected before the loop and outside the per-field catch, so
            // that failure is not swallowed here.
            JsonParsingUtils.throwIfNotObject(node, "SubscriptionTreatment");
            final Builder builder = new Builder();
            final Iterator<String> iter = node.fieldNames();
            String fieldName = null;
            JsonNode fieldNode = null;
            while(iter.hasNext()) {
                fieldName = iter.next();
                fieldNode = node.get(fieldName);
                try {
                    // Keys other than the two handled here fall through the switch and are
                    // ignored, since the tree needs no skipping.
                    switch(fieldName) {
                        case "logo" : {
                            // Unlike a primitive field, an explicit JSON null is accepted here: it
                            // sets the builder field to null, which the constructor turns into an
                            // absent Optional.
                            if (!(fieldNode.isNull())) {
                                builder.logo = this.mbasicStringParser.parse(fieldNode);
                            } else {
                                builder.logo = null;
                            }
                            break;
                        }
                        case "description" : {
                            if (!(fieldNode.isNull())) {
                                builder.description =
                                    this.mbasicStringParser.parse(fieldNode);
                            } else {
                                builder.description = null;
                            }
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing " +
                            "SubscriptionTreatment so we may drop this from the " +
                            "response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private SubscriptionTreatment parseInternal(@Nonnull final    JsonParser parser)
        throws IOException,   JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the parser must already be on the object's opening brace when this
            // runs.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while(JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field-name tokens start work; any other token met between fields is stepped
                // over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Steps onto the value so the null check below sees that value's token.
                parser.nextToken();
                JsonToken nToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "logo" : {
                            // Keys are applied in stream order, so with a repeated key the last
                            // one wins, including a later null clearing an earlier string:
                            // {"logo":"a","logo":null} ends with logo absent.
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.logo = this.mbasicStringParser.parse(parser);
                            } else {
                                builder.logo = null;
                            }
                            break;
                        }
                        case "description" : {
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.description =
                                    this.mbasicStringParser.parse(parser);
                            } else {
                                builder.description = null;
                            }
                            break;
                        }
                        // Skips the whole nested value of an unrecognised key so its inner fields
                        // are not mistaken for this object's own.
                        default: {
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of a failing object or array value while the parser is still
                    // on its opening token, so the next loop pass lands on the next field name;
                    // for scalars it does nothing.
                    parser.skipChildren();
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing " +
                            "SubscriptionTreatment so we may drop this from the " +
                            "response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }
            return builder.build();
        }
   }

    /**
     * Builder
     */
    public static class Builder {
        /**
         * Null until set; null means absent on the built object.
         */
        public String logo;

        public String description;

        /**
         * Each call creates a fresh instance from the builder's current field values.
         */
        public SubscriptionTreatment build() {
            return new SubscriptionTreatment(this);
        }
    }
}
