/*
 * Holds an X-Ray actions response as an immutable value: optional next-document references, a
 * required list of actions and several polling intervals. The Builder collects raw nullable
 * fields, and the private constructor wraps the nullable ones in Optional and rejects a null
 * actions list. The Parser has two entry points, a JsonNode tree and a streaming JsonParser. Each
 * opens a trace, delegates to a matching parseInternal and closes the trace in finally. Each
 * parseInternal fills a Builder field by field, reports and skips per-field contract failures,
 * then checks actionsList before building.
 */
package com.amazon.avod.xray;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * X-Ray collection of actions system response.
 */
public class XRayActionsCollection {

    /**
     * Absent when the JSON had no nextUrl or had it as null, because the constructor uses
     * Optional.fromNullable on the builder value.
     */
    @Deprecated
    public final Optional<String> nextUrl;
    public final Optional<String> uniqueReferenceId;
    /**
     * Entries come from a string-to-string map parser; absent under the same missing-or-null rule
     * as the string fields.
     */
    public final Optional<ImmutableMap<String, String>> nextDocumentUrlMap;
    /**
     * Never null on a built instance: the constructor throws NullPointerException before
     * assignment if the builder left it null.
     */
    public final ImmutableList<XRayActions> actionsList;
    /**
     * Both interval fields are 0 when the JSON omits the field, since the builder's primitive long
     * defaults to 0. A JSON null is rejected during parsing and also leaves 0.
     */
    public final long activePollingIntervalMillis;
    public final long passivePollingIntervalMillis;
    @Deprecated
    public final Optional<String> nextPath;
    @Deprecated
    public final long pollingIntervalMillis;

    /**
     * Reads each builder field once. Nullable references become Optional, so a null nextPath
     * yields Optional.absent(). Primitives are copied as they stand.
     */
    private XRayActionsCollection(@Nonnull final Builder builder) {
        this.nextUrl = Optional.fromNullable(builder.nextUrl);
        this.uniqueReferenceId = Optional.fromNullable(builder.uniqueReferenceId);
        this.nextDocumentUrlMap = Optional.fromNullable(builder.nextDocumentUrlMap);
        // This is the only constructor-level requirement; all other fields may be missing.
        this.actionsList = Preconditions.checkNotNull(builder.actionsList, "Unexpected null field: actionsList");
        this.activePollingIntervalMillis = builder.activePollingIntervalMillis;
        this.passivePollingIntervalMillis = builder.passivePollingIntervalMillis;
        this.nextPath = Optional.fromNullable(builder.nextPath);
        this.pollingIntervalMillis = builder.pollingIntervalMillis;
    }

    /**
     * Builder class for XRayActionsCollection.
     */
    public static class Builder {

        @Deprecated
        public String nextUrl;
        public String uniqueReferenceId;
        public ImmutableMap<String, String> nextDocumentUrlMap;
        /**
         * Must be set before build(), or the constructor's null check throws.
         */
        public ImmutableList<XRayActions> actionsList;
        public long activePollingIntervalMillis;
        public long passivePollingIntervalMillis;
        @Deprecated
        public String nextPath;
        @Deprecated
        public long pollingIntervalMillis;

        /**
         * Each call creates a new instance from the current field values, so one builder can be
         * adjusted and built again.
         */
        public XRayActionsCollection build() {
            return new XRayActionsCollection(this);
        }
    }

    /**
     * Parses JSON into an XRayActionsCollection object.
     */
    public static class Parser extends JacksonJsonParserBase<XRayActionsCollection> {
        /**
         * The three sub-parsers are created once per Parser and reused by both parse paths for
         * every document.
         */
        private final ListParser<XRayActions> mActionsListParser;
        private final MapParser<String, String> mSimpleStringMapParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // Each element of actionsList is parsed by XRayActions.Parser using the same
            // ObjectMapper as this parser.
            this.mActionsListParser = ListParser.newParser(new XRayActions.Parser(objectMapper));
            this.mSimpleStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    SimpleParsers.StringParser.INSTANCE);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree-based entry point. The trace token is ended in finally, so the trace closes even
         * when parsing throws.
         */
        @Override
        public @Nonnull
        XRayActionsCollection parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            Object token = serviceTypes.beginTrace("XRayActionsCollection:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(token);
            }
        }

        /**
         * Streaming entry point. The parser must already be on the object's START_OBJECT token,
         * which parseInternal verifies.
         */
        @Override
        public @Nonnull XRayActionsCollection parse(final @Nonnull JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            Object token = serviceTypes.beginTrace("XRayActionsCollection:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypes.endTrace(token);
            }
        }

        private @Nonnull XRayActionsCollection parseInternal(final @Nonnull JsonNode node)
                throws IOException, JsonContractException {
            // Rejects a non-object node before any builder field is touched.
            JsonParsingUtils.throwIfNotObject(node, "XRayActionsCollection");
            Builder builder = new Builder();

            // Visits fields in document order. Names not matched by the switch fall to default and
            // are ignored.
            Iterator<String> iter = node.fieldNames();
            while (iter.hasNext()) {
                String fieldName = iter.next();
                JsonNode next = node.get(fieldName);
                try {
                    switch(fieldName) {
                    case "nextUrl":
                        // A JSON null is stored as null, so "nextUrl": null gives the same
                        // Optional.absent() as a missing field.
                        builder.nextUrl = !next.isNull() ?
                                mStringParser.parse(next)
                                : null;
                        break;
                    case "uniqueReferenceId":
                        builder.uniqueReferenceId = !next.isNull() ?
                                mStringParser.parse(next)
                                : null;
                        break;
                    case "nextDocumentUrlMap":
                        builder.nextDocumentUrlMap = !next.isNull() ?
                                mSimpleStringMapParser.parse(next)
                                : null;
                        break;
                    case "actionsList":
                        builder.actionsList = !next.isNull() ?
                                mActionsListParser.parse(next)
                                : null;
                        break;
                    // A primitive long cannot represent null, so null is treated as a contract
                    // error instead of being silently read as 0. The catch below then leaves the
                    // builder value at 0.
                    case "activePollingIntervalMillis":
                        if (next.isNull()) {
                            throw new JsonContractException(
                                    "primitive field activePollingIntervalMillis can't be null");
                        }
                        builder.activePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(next);
                        break;
                    case "passivePollingIntervalMillis":
                        if (next.isNull()) {
                            throw new JsonContractException(
                                    "primitive field passivePollingIntervalMillis can't be null");
                        }
                        builder.passivePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(next);
                        break;
                    case "nextPath":
                        builder.nextPath = !next.isNull() ?
                                mStringParser.parse(next)
                                : null;
                        break;
                    case "pollingIntervalMillis":
                        if (next.isNull()) {
                            throw new JsonContractException("primitive field pollingIntervalMillis can't be null");
                        }
                        builder.pollingIntervalMillis = SimpleParsers.parsePrimitiveLong(next);
                        break;
                    // The tree is already fully materialised, so an unknown field needs no
                    // consuming, unlike the streaming path.
                    default:
                        break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, and per field, so one bad field does
                    // not discard the rest. For example, "passivePollingIntervalMillis": null is
                    // reported here, the field stays 0, and the loop moves on. IOException still
                    // propagates.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing XRayActionsCollection so we may drop this from the"
                            + " response (if field was required). Will try to continue parsing.");
                }
            }

            // actionsList is required
            JsonParsingUtils.checkNotNull(builder.actionsList, this, "actionsList");

            // Reached only after the actionsList check, so a missing, null or failed actionsList
            // surfaces there rather than as the constructor's NullPointerException.
            return builder.build();
        }

        private @Nonnull XRayActionsCollection parseInternal(final @Nonnull JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Ensures the stream is positioned at the start of an object before the field loop
            // advances it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Advances token by token until the object closes. Tokens that are not field names are
            // skipped so that only name/value pairs are handled.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jp.getCurrentName();
                // Moves onto the value so that the null check and the sub-parsers all start at the
                // value token.
                jp.nextToken();
                JsonToken token = jp.getCurrentToken();
                try {
                    switch(fieldName) {
                    case "nextUrl":
                        builder.nextUrl = token != JsonToken.VALUE_NULL ?
                                mStringParser.parse(jp)
                                : null;
                        break;
                    case "uniqueReferenceId":
                        builder.uniqueReferenceId = token != JsonToken.VALUE_NULL ?
                                mStringParser.parse(jp)
                                : null;
                        break;
                    case "nextDocumentUrlMap":
                        builder.nextDocumentUrlMap = token != JsonToken.VALUE_NULL ?
                                mSimpleStringMapParser.parse(jp)
                                : null;
                        break;
                    case "actionsList":
                        builder.actionsList = token != JsonToken.VALUE_NULL ?
                                mActionsListParser.parse(jp)
                                : null;
                        break;
                    case "activePollingIntervalMillis":
                        if (token == JsonToken.VALUE_NULL) {
                            throw new JsonContractException(
                                    "primitive field activePollingIntervalMillis can't be null");
                        }
                        builder.activePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jp);
                        break;
                    case "passivePollingIntervalMillis":
                        if (token == JsonToken.VALUE_NULL) {
                            throw new JsonContractException(
                                    "primitive field passivePollingIntervalMillis can't be null");
                        }
                        builder.passivePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jp);
                        break;
                    case "nextPath":
                        builder.nextPath = token != JsonToken.VALUE_NULL ?
                                mStringParser.parse(jp)
                                : null;
                        break;
                    case "pollingIntervalMillis":
                        if (token == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field pollingIntervalMillis can't be null");
                        }
                        builder.pollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jp);
                        break;
                    default:
                        // Consumes any nested object or array of an unknown field. Without it, the
                        // loop would read the inner field names as if they belonged to this
                        // object.
                        jp.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Same per-field recovery as the tree path. A failure inside a sub-parser may
                    // leave the stream mid-value, and the loop resumes from wherever the parser
                    // stopped.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing XRayActionsCollection so we may drop this from the"
                            + " response (if field was required). Will try to continue parsing.");
                }
            }

            // actionsList is required
            JsonParsingUtils.checkNotNull(builder.actionsList, this, "actionsList");

            return builder.build();
        }
    }

    /**
     * Value equality over all eight fields, deprecated ones included. Optional fields compare by
     * contents, so two instances that both lack nextUrl are equal on that field.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof XRayActionsCollection)) {
            return false;
        }

        final XRayActionsCollection response = (XRayActionsCollection)obj;

        return Objects.equal(nextUrl, response.nextUrl)
                && Objects.equal(uniqueReferenceId, response.uniqueReferenceId)
                && Objects.equal(nextDocumentUrlMap, response.nextDocumentUrlMap)
                && Objects.equal(actionsList, response.actionsList)
                && Objects.equal(activePollingIntervalMillis, response.activePollingIntervalMillis)
                && Objects.equal(passivePollingIntervalMillis, response.passivePollingIntervalMillis)
                && Objects.equal(nextPath, response.nextPath)
                && Objects.equal(pollingIntervalMillis, response.pollingIntervalMillis);
    }

    @SuppressWarnings("deprecation")
    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal instances always produce
        // equal hash codes.
        return Objects.hashCode(nextUrl, uniqueReferenceId, nextDocumentUrlMap, actionsList,
                activePollingIntervalMillis, passivePollingIntervalMillis, nextPath, pollingIntervalMillis);
    }

    @SuppressWarnings("deprecation")
    @Override
    public String toString() {
        // Lists every field, including deprecated ones. Optional values print in their wrapped
        // form, such as Optional.absent(), rather than as the bare value.
        return MoreObjects.toStringHelper(this)
                .add("nextUrl", nextUrl)
                .add("uniqueReferenceId", uniqueReferenceId)
                .add("nextDocumentUrlMap", nextDocumentUrlMap)
                .add("actionsList", actionsList)
                .add("activePollingIntervalMillis", activePollingIntervalMillis)
                .add("passivePollingIntervalMillis", passivePollingIntervalMillis)
                .add("nextPath", nextPath)
                .add("pollingIntervalMillis", pollingIntervalMillis)
                .toString();
    }
}
