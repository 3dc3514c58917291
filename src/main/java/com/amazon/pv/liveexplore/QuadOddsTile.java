/*
 * Holds an immutable tile made of four required oddsTileComponent values (tlOddsTile, trOddsTile,
 * brOddsTile, blOddsTile) plus an optional CardContentAccessibility, and builds it from JSON.
 * Parser offers a JsonNode tree path and a streaming JsonParser path. Both fill a mutable Builder
 * key by key, hand nested objects to one shared oddsTileComponent.Parser or to a
 * CardContentAccessibility.Parser, then check the four component fields and call build. Each entry
 * point runs inside a ServiceTypesProxy trace closed in a finally block. A nested object that
 * fails its contract is reported and left unset, so the failure surfaces at the final checks
 * rather than inside the loop.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

public class QuadOddsTile {

    @Nonnull
    public final Optional<CardContentAccessibility> accessibility;

    @Nonnull
    public final oddsTileComponent tlOddsTile;

    @Nonnull
    public final oddsTileComponent trOddsTile;

    @Nonnull
    public final oddsTileComponent brOddsTile;

    @Nonnull
    public final oddsTileComponent blOddsTile;

    /**
     * Only accessibility may be absent; each of the four component fields must be non-null, or
     * Preconditions.checkNotNull throws NullPointerException naming it.
     */
    private QuadOddsTile(Builder builder) {
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.tlOddsTile = Preconditions.checkNotNull(builder.tlOddsTile, "Unexpected null field: tlOddsTile");
        this.trOddsTile = Preconditions.checkNotNull(builder.trOddsTile, "Unexpected null field: trOddsTile");
        this.brOddsTile = Preconditions.checkNotNull(builder.brOddsTile, "Unexpected null field: brOddsTile");
        this.blOddsTile = Preconditions.checkNotNull(builder.blOddsTile, "Unexpected null field: blOddsTile");
    }


    /**
     * Equal only when accessibility and each of the four components match by their own equals,
     * position by position, so swapping tlOddsTile and trOddsTile gives an unequal tile.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof QuadOddsTile)) {
            return false;
        }
        QuadOddsTile that = (QuadOddsTile) obj;
        return Objects.equal(this.accessibility, that.accessibility) &&
                Objects.equal(this.tlOddsTile, that.tlOddsTile) &&
                Objects.equal(this.trOddsTile, that.trOddsTile) &&
                Objects.equal(this.brOddsTile, that.brOddsTile) &&
                Objects.equal(this.blOddsTile, that.blOddsTile);
    }

    /**
     * Hashes the same five fields that equals compares, in the same order.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(accessibility, tlOddsTile, trOddsTile, brOddsTile, blOddsTile);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("accessibility", accessibility)
                .add("tlOddsTile", tlOddsTile)
                .add("trOddsTile", trOddsTile)
                .add("brOddsTile", brOddsTile)
                .add("blOddsTile", blOddsTile)
                .toString();
    }

    /**
     * Unchecked holder filled by the parsers; the null checks happen only in build().
     */
    public static class Builder {
        public CardContentAccessibility accessibility;

        public oddsTileComponent tlOddsTile;

        public oddsTileComponent trOddsTile;

        public oddsTileComponent brOddsTile;

        public oddsTileComponent blOddsTile;

        public Builder() {
        }

        public QuadOddsTile build() {
            return new QuadOddsTile(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<QuadOddsTile> {
        /**
         * One component parser serves all four positions; it is created in the constructor with
         * the same ObjectMapper and reused for every tile.
         */
        private final oddsTileComponent.Parser moddsTileComponentParser;

        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.moddsTileComponentParser = new oddsTileComponent.Parser(objectMapper);
            this.mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public QuadOddsTile parse(@Nonnull final JsonNode topNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The handle is ended in the finally block, so the trace closes even when
            // parseInternal throws.
            final Object handle = serviceTypesProxy.beginTrace("QuadOddsTile:ParseTree");
            try {
                return parseInternal(topNode);
            } finally {
                serviceTypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private QuadOddsTile parseInternal(@Nonnull final JsonNode topNode) throws IOException, JsonContractException {
            // Fails fast on a non-object node; otherwise each key of topNode is visited once.
            JsonParsingUtils.throwIfNotObject(topNode, "QuadOddsTile");

            final Builder builder = new Builder();

            Iterator<String> fieldNames = topNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Example: a node holding tlOddsTile, trOddsTile and brOddsTile but no blOddsTile
                // reads the three, then fails at the blOddsTile check below.
                final JsonNode node = topNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "accessibility":
                            // An explicit null maps to null without invoking the nested parser,
                            // the same as omitting the key.
                            builder.accessibility = (node.isNull()) ? null : mCardContentAccessibilityParser.parse(node);
                            break;
                        case "tlOddsTile":
                            builder.tlOddsTile = (node.isNull()) ? null : moddsTileComponentParser.parse(node);
                            break;
                        case "trOddsTile":
                            builder.trOddsTile = (node.isNull()) ? null : moddsTileComponentParser.parse(node);
                            break;
                        case "brOddsTile":
                            builder.brOddsTile = (node.isNull()) ? null : moddsTileComponentParser.parse(node);
                            break;
                        case "blOddsTile":
                            builder.blOddsTile = (node.isNull()) ? null : moddsTileComponentParser.parse(node);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException jce) {
                    // A failing nested component is logged and skipped; its field stays null, so
                    // the required-field checks below still catch it.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing QuadOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }

            // All four components are checked through JsonParsingUtils before build(), whose
            // constructor would otherwise throw NullPointerException; accessibility is not checked
            // because it is optional.
            JsonParsingUtils.checkNotNull(builder.tlOddsTile, this, "tlOddsTile");
            JsonParsingUtils.checkNotNull(builder.trOddsTile, this, "trOddsTile");
            JsonParsingUtils.checkNotNull(builder.brOddsTile, this, "brOddsTile");
            JsonParsingUtils.checkNotNull(builder.blOddsTile, this, "blOddsTile");

            return builder.build();
        }

        @Nonnull
        @Override
        public QuadOddsTile parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypesProxy.beginTrace("QuadOddsTile:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private QuadOddsTile parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the parser sits on this tile's START_OBJECT token, which the caller or
            // the enclosing parser's nextToken must have reached.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;
            // Token loop: stops at the first token isInsideObject rejects and ignores anything
            // other than FIELD_NAME at this level.
            while (true) {
                token = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if(token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Moves onto the value, so each nested parser starts on the value's first token.
                token = jsonParser.nextToken();

                final JsonToken currentToken = jsonParser.getCurrentToken();

                try {
                    // The loop depends on each nested parse consuming its whole value, so that the
                    // next nextToken returns the following key or the closing token; a repeated
                    // key overwrites the earlier result.
                    switch (fieldName) {
                        case "accessibility":
                            builder.accessibility = (currentToken == JsonToken.VALUE_NULL ) ? null : mCardContentAccessibilityParser.parse(jsonParser);
                            break;
                        case "tlOddsTile":
                            builder.tlOddsTile = (currentToken == JsonToken.VALUE_NULL ) ? null : moddsTileComponentParser.parse(jsonParser);
                            break;
                        case "trOddsTile":
                            builder.trOddsTile = (currentToken == JsonToken.VALUE_NULL ) ? null : moddsTileComponentParser.parse(jsonParser);
                            break;
                        case "brOddsTile":
                            builder.brOddsTile = (currentToken == JsonToken.VALUE_NULL ) ? null : moddsTileComponentParser.parse(jsonParser);
                            break;
                        case "blOddsTile":
                            builder.blOddsTile = (currentToken == JsonToken.VALUE_NULL ) ? null : moddsTileComponentParser.parse(jsonParser);
                            break;
                        default:
                            // Unknown keys are skipped whole: skipChildren moves an object or
                            // array value to its matching end and leaves scalars alone.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException jce) {
                    // Same recovery as the tree path: log the failure, leave the field unset, and
                    // keep reading.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing QuadOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }

            // Same required checks as the tree path, applied once the loop has left the object.
            JsonParsingUtils.checkNotNull(builder.tlOddsTile, this, "tlOddsTile");
            JsonParsingUtils.checkNotNull(builder.trOddsTile, this, "trOddsTile");
            JsonParsingUtils.checkNotNull(builder.brOddsTile, this, "brOddsTile");
            JsonParsingUtils.checkNotNull(builder.blOddsTile, this, "blOddsTile");

            return builder.build();
        }
    }
}
