/*
 * Models a response that wraps a required list of XRayActions together with optional string
 * fields, an optional string-to-string map and several long interval fields, and parses it from
 * JSON as a tree or as a token stream. Each public parse call opens a ServiceTypesProxy trace, and
 * its parseInternal fills a Builder by switching on field names, reporting each field's contract
 * failure and going on. After the loop only actionsList goes to JsonParsingUtils.checkNotNull. The
 * constructor wraps nullable references in Guava Optionals, so missing fields come out as
 * Optional.absent() and missing primitives as 0.
 */
package com.amazon.atv.xrayv2;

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

/** Representation of a XRayActionsCollection response object. */
public class XRayActionsCollection {
    // Object fields
    @Deprecated
    public final Optional<String> nextPath;
    /**
     * Absent when the JSON leaves the field out or gives null; Optional.fromNullable in the
     * constructor does the wrapping.
     */
    public final Optional<String> uniqueReferenceId;
    /**
     * The primitive intervals stay 0 when the field is missing or its JSON null is rejected during
     * parsing, so such a 0 looks the same as an explicit zero.
     */
    public final long activePollingIntervalMillis;
    /**
     * Absent rather than empty when the field is missing; an empty JSON object gives a present,
     * empty map.
     */
    public final Optional<ImmutableMap<String, String>> nextDocumentUrlMap;
    @Deprecated
    public final Optional<String> nextUrl;
    /**
     * The only field the constructor requires; an empty list is accepted.
     */
    public final ImmutableList<XRayActions> actionsList;
    @Deprecated
    public final long pollingIntervalMillis;
    public final long passivePollingIntervalMillis;

    private XRayActionsCollection(final @Nonnull Builder builder) {
            nextPath = Optional.fromNullable(builder.nextPath);
            uniqueReferenceId = Optional.fromNullable(builder.uniqueReferenceId);
            activePollingIntervalMillis = builder.activePollingIntervalMillis;
            nextDocumentUrlMap = Optional.fromNullable(builder.nextDocumentUrlMap);
            nextUrl = Optional.fromNullable(builder.nextUrl);
            // build() throws a NullPointerException with this message when actionsList was never
            // set; every other field is optional or primitive.
            actionsList = Preconditions.checkNotNull(builder.actionsList, "Unexpected null field: actionsList");
            pollingIntervalMillis = builder.pollingIntervalMillis;
            passivePollingIntervalMillis = builder.passivePollingIntervalMillis;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof XRayActionsCollection)) {
            return false;
        }
        final XRayActionsCollection that = (XRayActionsCollection) object;
                // All eight fields take part, the deprecated ones included, and hashCode covers
                // the same set; Guava Optionals compare by their contents.
                return Objects.equal(this.nextPath, that.nextPath)
                        && Objects.equal(this.uniqueReferenceId, that.uniqueReferenceId)
                        && Objects.equal(this.activePollingIntervalMillis, that.activePollingIntervalMillis)
                        && Objects.equal(this.nextDocumentUrlMap, that.nextDocumentUrlMap)
                        && Objects.equal(this.nextUrl, that.nextUrl)
                        && Objects.equal(this.actionsList, that.actionsList)
                        && Objects.equal(this.pollingIntervalMillis, that.pollingIntervalMillis)
                        && Objects.equal(this.passivePollingIntervalMillis, that.passivePollingIntervalMillis);
    }

    @Override
    public int hashCode() {
                return Objects.hashCode(nextPath, uniqueReferenceId, activePollingIntervalMillis, nextDocumentUrlMap, nextUrl, actionsList, pollingIntervalMillis, passivePollingIntervalMillis);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("nextPath", nextPath)
                .add("uniqueReferenceId", uniqueReferenceId)
                .add("activePollingIntervalMillis", activePollingIntervalMillis)
                .add("nextDocumentUrlMap", nextDocumentUrlMap)
                .add("nextUrl", nextUrl)
                .add("actionsList", actionsList)
                .add("pollingIntervalMillis", pollingIntervalMillis)
                .add("passivePollingIntervalMillis", passivePollingIntervalMillis)
                .toString();
    }

    /** Fluent builder for the XRayActionsCollection object. */
    public static class Builder {
        /**
         * Builder fields are plain nullable references and primitives; the constructor, not the
         * builder, turns nulls into absent Optionals.
         */
        @Deprecated
        public String nextPath;
        public String uniqueReferenceId;
        public long activePollingIntervalMillis;
        public ImmutableMap<String, String> nextDocumentUrlMap;
        @Deprecated
        public String nextUrl;
        public ImmutableList<XRayActions> actionsList;
        @Deprecated
        public long pollingIntervalMillis;
        public long passivePollingIntervalMillis;

        /**
         * Construct a new instance of XRayActionsCollection.
         *
         * @throws NullPointerException if any required field is null.
         */
        public XRayActionsCollection build() {
            return new XRayActionsCollection(this);
        }
    }

    /** Concrete parser for the XRayActionsCollection value object. */
    public static class Parser extends JacksonJsonParserBase<XRayActionsCollection> {
        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            // The sub-parsers are built once per Parser: a ListParser over XRayActions.Parser for
            // the nested actions, a MapParser built from two StringParser instances, and the same
            // StringParser instance for the plain string fields.
            mActionsListParser = ListParser.newParser(new XRayActions.Parser(mapper));
            mSimpleStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull XRayActionsCollection parse(final @Nonnull JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Wraps the tree parse in a trace labelled ParseTree; endTrace in finally runs even
            // when parseInternal throws.
            final Object traceToken = serviceTypes.beginTrace("XRayActionsCollection:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(traceToken);
            }
        }

        @Override
        public @Nonnull XRayActionsCollection parse(final @Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The stream overload gets its own trace label and the same cleanup in finally.
            final Object traceToken = serviceTypes.beginTrace("XRayActionsCollection:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypes.endTrace(traceToken);
            }
        }

        private @Nonnull XRayActionsCollection parseInternal(
                final @Nonnull JsonNode jsonObject)
                throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonObject, "XRayActionsCollection");
            final Builder builder = new Builder();
            final Iterator<String> iter = jsonObject.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode jsonValue = jsonObject.get(fieldName);
                try {
                    // Dispatches on the exact, case-sensitive field name; a field that matches no
                    // case is ignored.
                    switch (fieldName) {
                    
                    case "nextPath":
                           // A JSON null leaves null in the builder and an absent Optional after
                           // build, the same as leaving the field out.
                           builder.nextPath = jsonValue.isNull() ? null : mStringParser.parse(jsonValue);
                           break;
                           

                    case "uniqueReferenceId":
                           builder.uniqueReferenceId = jsonValue.isNull() ? null : mStringParser.parse(jsonValue);
                           break;
                           

                    case "activePollingIntervalMillis":
                           // Null is rejected for primitives because a long cannot hold null; the
                           // catch below reports the exception and the interval keeps 0. Example:
                           // {"actionsList":[],"activePollingIntervalMillis":null,"passivePollingIntervalMillis":5000}
                           // builds with active 0 and passive 5000.
                           if (jsonValue.isNull()) {
                               throw new JsonContractException("primitive field activePollingIntervalMillis can't be null");
                           }
                           builder.activePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonValue); 
                           break;
                           

                    case "nextDocumentUrlMap":
                           // A non-null value goes whole to the map parser built from two
                           // StringParser instances; a JSON null leaves the Optional absent.
                           builder.nextDocumentUrlMap = jsonValue.isNull() ? null : mSimpleStringMapParser.parse(jsonValue);
                           break;
                           

                    case "nextUrl":
                           builder.nextUrl = jsonValue.isNull() ? null : mStringParser.parse(jsonValue);
                           break;
                           

                    case "actionsList":
                           // A JSON null leaves actionsList null, so the whole object is lost when
                           // build() throws a NullPointerException.
                           builder.actionsList = jsonValue.isNull() ? null : mActionsListParser.parse(jsonValue);
                           break;
                           

                    case "pollingIntervalMillis":
                           if (jsonValue.isNull()) {
                               throw new JsonContractException("primitive field pollingIntervalMillis can't be null");
                           }
                           builder.pollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonValue); 
                           break;
                           

                    case "passivePollingIntervalMillis":
                           if (jsonValue.isNull()) {
                               throw new JsonContractException("primitive field passivePollingIntervalMillis can't be null");
                           }
                           builder.passivePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonValue); 
                           break;
                           

                       default:
                           break;
                    }
                } catch (final JsonContractException e) {
                    // Reporting and going on keeps the other fields; if the failing field was
                    // actionsList it stays null, and the object cannot be built.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing XRayActionsCollection so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
                
            // Only actionsList is required here; the optional strings, the map and the intervals
            // are not checked, and the check waits until every field has been seen because JSON
            // keys may come in any order.
            JsonParsingUtils.checkNotNull(builder.actionsList, this, "actionsList");
            
            return builder.build();
        }

        private @Nonnull XRayActionsCollection parseInternal(
                final @Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on START_OBJECT; nextToken in the loop header then
            // steps to the first field name or to the closing brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value; the token captured next lets each branch test for
                // VALUE_NULL without consuming anything.
                jsonParser.nextToken(); // Move to value token
                final JsonToken jsonValueToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                    
                    case "nextPath":
                           // A VALUE_NULL token never reaches the string parser; the builder field
                           // stays null instead.
                           builder.nextPath = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                           break;
                           

                    case "uniqueReferenceId":
                           builder.uniqueReferenceId = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                           break;
                           

                    case "activePollingIntervalMillis":
                           // The same rule as the tree path: a VALUE_NULL primitive raises
                           // JsonContractException, the catch reports it, and the field keeps 0.
                           if (jsonValueToken == JsonToken.VALUE_NULL) {
                               throw new JsonContractException("primitive field activePollingIntervalMillis can't be null");
                           }
                           builder.activePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonParser); 
                           break;
                           

                    case "nextDocumentUrlMap":
                           builder.nextDocumentUrlMap = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mSimpleStringMapParser.parse(jsonParser);
                           break;
                           

                    case "nextUrl":
                           builder.nextUrl = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                           break;
                           

                    case "actionsList":
                           // The list parser consumes the array and each nested XRayActions object
                           // through their stream parsers, and must leave the parser on the
                           // array's closing token.
                           builder.actionsList = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mActionsListParser.parse(jsonParser);
                           break;
                           

                    case "pollingIntervalMillis":
                           if (jsonValueToken == JsonToken.VALUE_NULL) {
                               throw new JsonContractException("primitive field pollingIntervalMillis can't be null");
                           }
                           builder.pollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonParser); 
                           break;
                           

                    case "passivePollingIntervalMillis":
                           if (jsonValueToken == JsonToken.VALUE_NULL) {
                               throw new JsonContractException("primitive field passivePollingIntervalMillis can't be null");
                           }
                           builder.passivePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonParser); 
                           break;
                           

                       default:
                           // The value of an unknown field is skipped whole, so the field names
                           // inside an unrecognised nested object never reach this loop.
                           jsonParser.skipChildren(); // Skip either a single scalar value or an object.
                           break;
                    }
                } catch (final JsonContractException e) {
                    // Skips what is left of a failed container value when the parser still sits on
                    // its opening token; a scalar or a value already consumed is left as it is.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing XRayActionsCollection so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
                
            // The same required-field rule as the tree overload, so both parse paths accept and
            // reject the same actionsList inputs.
            JsonParsingUtils.checkNotNull(builder.actionsList, this, "actionsList");
            
            return builder.build();
        }

        
                /**
                 * Created once in the constructor and shared by both parseInternal overloads
                 * across calls.
                 */
                private final ListParser<XRayActions> mActionsListParser;
                private final MapParser<String, String> mSimpleStringMapParser;
                private final SimpleParsers.StringParser mStringParser;
            }
    
}
