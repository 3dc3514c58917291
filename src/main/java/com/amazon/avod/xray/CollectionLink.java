/*
 * Models a collection link as an immutable value: five optional strings, a required widgetId and
 * an int collectionIndex, assembled in a mutable Builder. The nested Parser fills that Builder
 * from JSON. It either iterates the keys of a JsonNode tree or walks the tokens of a streaming
 * JsonParser, and wraps each run in a ServiceTypesProxy trace. Per-field JsonContractExceptions
 * are reported to the proxy and skipped. Then widgetId and collectionIndex are checked and build()
 * is called. The constructor enforces a non-null widgetId with Preconditions.checkNotNull.
 */
package com.amazon.avod.xray;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents an xray service representation of a Collection Link object
 */
public class CollectionLink {
    /**
     * Absent keys and JSON nulls both end up as Optional.absent() in these five fields.
     */
    public final Optional<String> pageId;
    public final Optional<String> itemId;
    public final Optional<String> pageType;
    public final Optional<String> serviceToken;
    public final Optional<String> containerId;
    /**
     * The only reference field that is not wrapped in Optional, because the constructor refuses
     * null.
     */
    public final String widgetId;
    /**
     * Primitive, so a missing or null collectionIndex in the JSON leaves 0 here.
     */
    public final int collectionIndex;

    private CollectionLink(final Builder builder) {
        this.pageId = Optional.fromNullable(builder.pageId);
        this.itemId = Optional.fromNullable(builder.itemId);
        this.pageType = Optional.fromNullable(builder.pageType);
        this.serviceToken = Optional.fromNullable(builder.serviceToken);
        this.containerId = Optional.fromNullable(builder.containerId);
        // Throws NullPointerException with this message when widgetId is null. A Builder without
        // widgetId therefore cannot be built, whether the Parser uses it or other code does.
        this.widgetId = Preconditions.checkNotNull(builder.widgetId, "Unexpected null field: widgetId");
        this.collectionIndex = builder.collectionIndex;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof CollectionLink)) {
            return false;
        }

        final CollectionLink other = (CollectionLink)o;
        // Compares all seven fields, the same set hashCode uses, so equal links always produce
        // equal hashes.
        return Objects.equal(this.pageId, other.pageId)
                && Objects.equal(this.itemId, other.itemId)
                && Objects.equal(this.pageType, other.pageType)
                && Objects.equal(this.serviceToken, other.serviceToken)
                && Objects.equal(this.containerId, other.containerId)
                && Objects.equal(this.widgetId, other.widgetId)
                && Objects.equal(this.collectionIndex, other.collectionIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pageId, itemId, pageType, serviceToken, containerId, widgetId, collectionIndex);
    }

    @Override
    public String toString() {
        // Optional fields print as Optional.of(...) or Optional.absent(), which shows whether each
        // string was present.
        return MoreObjects.toStringHelper(this)
                .add("pageId", pageId)
                .add("itemId", itemId)
                .add("pageType", pageType)
                .add("serviceToken", serviceToken)
                .add("containerId", containerId)
                .add("widgetId", widgetId)
                .add("collectionIndex", collectionIndex)
                .toString();
    }

    /**
     * Builder class for constructing instances of {@link CollectionLink}.
     */
    public static class Builder {
        /**
         * The Parser assigns these fields one by one, and later assignments overwrite earlier
         * ones, so for a repeated key the last value parsed wins. collectionIndex defaults to 0
         * and the strings default to null.
         */
        public String containerId;
        public String itemId;
        public int collectionIndex;
        public String serviceToken;
        public String pageId;
        public String pageType;
        public String widgetId;

        /**
         * Forwards straight to the constructor, which is the only place widgetId is enforced;
         * every other field accepts null.
         */
        public CollectionLink build() {
            return new CollectionLink(this);
        }
    }

    /**
     * Parser for {@link CollectionLink}
     */
    public static class Parser extends JacksonJsonParserBase<CollectionLink> {
        /**
         * One shared string parser serves every string field in both parse paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Standard Constructor
         * @param objectMapper Object Mapper to use
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public CollectionLink parse(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace is returned to endTrace in the finally block, so the trace
            // closes even when parsing throws.
            final Object opaque = proxy.beginTrace("CollectionLink:ParseTree");

            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(opaque);
            }
        }

        @Nonnull
        @Override
        public CollectionLink parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same trace pairing for the streaming entry point, under its own trace name.
            final Object opaque = proxy.beginTrace("CollectionLink:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(opaque);
            }
        }

        @Nonnull
        private CollectionLink parseInternal(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            // Rejects non-object input before any Builder is created.
            JsonParsingUtils.throwIfNotObject(root, "CollectionLink");

            final Builder builder = new Builder();
            // Visits every key of the object; root.get then fetches that key's value node.
            final Iterator<String> fieldIterator = root.fieldNames();

            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = root.get(fieldName);
                try {
                    // Switches on the name's hash, then confirms with equals inside each case, so
                    // a name that only shares a hash assigns nothing. Names that match no case are
                    // ignored without error.
                    switch (fieldName.hashCode()) {
                        case 207632764:
                            if (fieldName.equals("containerId")) {
                                builder.containerId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case -1178662002:
                            if (fieldName.equals("itemId")) {
                                builder.itemId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case 1039989972:
                            if (fieldName.equals("collectionIndex")) {
                                // A null cannot be stored in an int, so it becomes a contract
                                // error that the catch logs. Example: {"widgetId": "w",
                                // "collectionIndex": null} leaves collectionIndex at 0 and goes on
                                // to build with widgetId "w".
                                if (fieldValue.isNull()) {
                                    throw new JsonContractException("primitive field collectionIndex can't be null");
                                }
                                // A non-integer value fails inside parsePrimitiveInt, and that
                                // failure reaches the same per-field catch.
                                builder.collectionIndex = SimpleParsers.parsePrimitiveInt(fieldValue);
                            }
                            break;
                        case 349760580:
                            if (fieldName.equals("serviceToken")) {
                                builder.serviceToken = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case -995752950:
                            if (fieldName.equals("pageId")) {
                                builder.pageId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case 859473513:
                            if (fieldName.equals("pageType")) {
                                builder.pageType = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case -1399201153:
                            if (fieldName.equals("widgetId")) {
                                // A JSON null stores null here. That passes this step, but it
                                // leaves a Builder the constructor will reject, because widgetId
                                // must not be null.
                                builder.widgetId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Failures are handled per field: the error goes to the proxy and iteration
                    // continues with the next key. IOException is not caught and still ends the
                    // parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "CollectionLink" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after every key has been read, so it judges the final Builder state, including
            // overwrites from repeated keys.
            JsonParsingUtils.checkNotNull(builder.widgetId, this, "widgetId");
            JsonParsingUtils.checkNotNull(builder.collectionIndex, this, "collectionIndex");

            return builder.build();
        }

        @Nonnull
        private CollectionLink parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; tokens are
            // consumed from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);


            // Each pass advances one token, and only FIELD_NAME tokens are handled. The loop ends
            // once JsonValidator.isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps onto the value, so nextToken holds the value's token for the null
                    // checks below.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();
                    try {
                        // This branch matches names with a plain String switch instead of hashes.
                        switch (fieldName) {
                            case "containerId":
                                builder.containerId =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "itemId":
                                builder.itemId =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "collectionIndex":
                                if (nextToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field collectionIndex can't be null");
                                }
                                builder.collectionIndex = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "serviceToken":
                                builder.serviceToken =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "pageId":
                                builder.pageId =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "pageType":
                                builder.pageType =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "widgetId":
                                builder.widgetId =
                                        nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // Unknown keys are still consumed. skipChildren passes over a
                                // nested object or array and does nothing for a scalar, keeping
                                // the stream on field boundaries.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Skips any remaining nested content of the failed value first, so the
                        // next pass starts at the following field.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "CollectionLink" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same post-loop checks as the tree path, so both entry points enforce the same
            // required fields.
            JsonParsingUtils.checkNotNull(builder.widgetId, this, "widgetId");
            JsonParsingUtils.checkNotNull(builder.collectionIndex, this, "collectionIndex");

            return builder.build();
        }
    }
}
