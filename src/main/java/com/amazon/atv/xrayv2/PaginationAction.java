/*
 * Represents a pagination action that adds no fields of its own to PaginationActionBase, and reads
 * one from JSON either as a parsed JsonNode tree or from a streaming JsonParser. Both parse entry
 * points wrap their work in a ServiceTypesProxy trace and delegate to a matching parseInternal.
 * parseInternal fills a Builder field by field, then checks that api, type and version were set
 * before calling build. A field that breaks its contract is reported to the proxy and skipped
 * rather than aborting the whole object. The Builder only adds build(), since every field it sets
 * is inherited from the PaginationActionBase.Builder and Action.Builder chain.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PaginationAction extends PaginationActionBase {
    /**
     * Private so instances are made only through Builder.build(); copying the builder's fields and
     * the null check on api happen in the base constructors.
     */
    private PaginationAction(Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        // An object of any other class, including another PaginationActionBase subclass, is
        // unequal here even if its shared fields match.
        if (!(obj instanceof PaginationAction)) {
            return false;
        }

        PaginationAction other = (PaginationAction) obj;

        // With no extra fields, equality is whatever PaginationActionBase decides: the inherited
        // action fields plus parameters, api and substitutionParameters.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the single base hash value, so objects that are equal under equals get equal
        // codes, though the number differs from super.hashCode().
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added, so the result is just the class name and empty braces, e.g.
        // PaginationAction{}.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Builder extends PaginationActionBase.Builder {
        public PaginationAction build() {
            return new PaginationAction(this);
        }
    }

    /**
     * Holds one child parser per kind of field value, built once in the constructor and reused for
     * every object parsed; the same ObjectMapper is passed on to the nested SubstitutionParameter
     * and Analytics parsers.
     */
    public static class Parser extends JacksonJsonParserBase<PaginationAction> {
        private final ListParser<SubstitutionParameter> mSubstitutionParameterListParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final EnumParser<ActionType> mActionTypeParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mSubstitutionParameterListParser = ListParser.newParser(new SubstitutionParameter.Parser(mapper));
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mAnalyticsParser = new Analytics.Parser(mapper);
            mActionTypeParser = EnumParser.newParser(ActionType.class);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public PaginationAction parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally so it ends even when parsing throws.
            final Object metricsKey = proxy.beginTrace("PaginationAction:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(metricsKey);
            }
        }

        @Nonnull
        @Override
        public PaginationAction parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object metricsKey = proxy.beginTrace("PaginationAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(metricsKey);
            }
        }

        @Nonnull
        private PaginationAction parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node up front; after this, each field name of the node is
            // visited once, in the node's iteration order.
            JsonParsingUtils.throwIfNotObject(node, "PaginationAction");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    // Switching on the name's String hash code narrows the name to one case, and
                    // the equals check inside guards against another name with the same hash. On a
                    // mismatch, control falls through the following cases, whose equals checks
                    // also fail, so an unrecognised name sets nothing.
                    switch (fieldName.hashCode()) {
                        case -1693017210: if (fieldName.equals("analytics")) {
                            // A JSON null leaves the optional field null instead of calling the
                            // child parser; every field except version follows this rule.
                            builder.analytics = fieldNode.isNull() ? null : mAnalyticsParser.parse(fieldNode);
                            break;
                        }
                        case 3556653: if (fieldName.equals("text")) {
                            builder.text = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        }
                        case 96794: if (fieldName.equals("api")) {
                            builder.api = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        }
                        case 458736106: if (fieldName.equals("parameters")) {
                            builder.parameters = fieldNode.isNull() ? null : mStringMapParser.parse(fieldNode);
                            break;
                        }
                        case 3575610: if (fieldName.equals("type")) {
                            builder.type = fieldNode.isNull() ? null : mActionTypeParser.parse(fieldNode);
                            break;
                        }
                        case -1118713657: if (fieldName.equals("substitutionParameters")) {
                            builder.substitutionParameters = fieldNode.isNull() ? null : mSubstitutionParameterListParser.parse(fieldNode);
                            break;
                        }
                        case 351608024: if (fieldName.equals("version")) {
                            // version has no null form, so an explicit null throws. The catch
                            // below reports it and version stays unset, so for
                            // {"api":"x","version":null} the check after the loop is what flags
                            // version.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing PaginationAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after every field has been read, so a required
            // field that was absent or failed inside the loop is caught here.
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private PaginationAction parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; the loop then
            // advances one token at a time until the object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a field name starts a field; any other token reached at this level is
                // passed over.
                if(parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken(); // advance to field value
                final JsonToken fieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName.hashCode()) {
                        case -1693017210: if (fieldName.equals("analytics")) {
                            // Null is detected from the value token itself, so no child parser
                            // runs for a JSON null; as in the tree version, only version treats
                            // null as an error.
                            builder.analytics = fieldToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                            break;
                        }
                        case 3556653: if (fieldName.equals("text")) {
                            builder.text = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        }
                        case 96794: if (fieldName.equals("api")) {
                            builder.api = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        }
                        case 458736106: if (fieldName.equals("parameters")) {
                            builder.parameters = fieldToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(parser);
                            break;
                        }
                        case 3575610: if (fieldName.equals("type")) {
                            builder.type = fieldToken == JsonToken.VALUE_NULL ? null : mActionTypeParser.parse(parser);
                            break;
                        }
                        case -1118713657: if (fieldName.equals("substitutionParameters")) {
                            builder.substitutionParameters = fieldToken == JsonToken.VALUE_NULL ? null : mSubstitutionParameterListParser.parse(parser);
                            break;
                        }
                        case 351608024: if (fieldName.equals("version")) {
                            if (fieldToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        }
                        // Unknown names, and names whose hash matched but whose equals check
                        // failed, end here. skipChildren consumes a nested object or array value
                        // whole, so its inner field names are not mistaken for this object's
                        // fields, and it does nothing for a scalar value.
                        default: {
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing PaginationAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field checks as the tree version, run once the END_OBJECT token has
            // ended the loop.
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }

    /**
     * Writes nothing, since PaginationAction has no fields beyond the ones
     * PaginationActionBase.Generator writes; the base generator calls this after writing those
     * shared fields.
     */
    public static class Generator extends PaginationActionBase.Generator {
        public void writeFields(final PaginationAction object, final JsonGenerator generator) throws IOException {

        }
    }
}
