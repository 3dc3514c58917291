/*
 * Immutable value type for a JSON object holding a required string id, an optional
 * string-to-string properties map and an optional BlueprintItemType, with a public-field Builder
 * and a Jackson-based Parser. Each Parser.parse overload wraps its parseInternal in a
 * ServiceTypesProxy trace that is opened first and closed in finally. parseInternal collects the
 * recognised fields into a Builder, logs and skips any field whose parse throws
 * JsonContractException, then checks that id was set before building. The constructor checks id a
 * second time, so calling Builder.build directly without an id throws NullPointerException.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Blueprint {
    /**
     * Absent when properties was missing, explicitly null, or failed to parse and was only logged.
     */
    public final Optional< ImmutableMap< String, String > > properties;
    /**
     * Never null in a built Blueprint: the constructor rejects null with a NullPointerException
     * carrying the message "Unexpected null field: id".
     */
    public final String id;
    public final Optional< BlueprintItemType > blueprintItemType;

    private Blueprint(final Builder builder) {
        this.properties = Optional.fromNullable(builder.properties);
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.blueprintItemType = Optional.fromNullable(builder.blueprintItemType);
    }

    /**
     * All three fields must match, with Optional comparing contents; hashCode combines the same
     * three fields so equal blueprints hash alike.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Blueprint)) {
            return false;
        }
        final Blueprint that = (Blueprint)obj;
        return Objects.equal(this.properties, that.properties)
            && Objects.equal(this.id, that.id)
            && Objects.equal(this.blueprintItemType, that.blueprintItemType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.properties, this.id, this.blueprintItemType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("properties", this.properties)
            .add("id", this.id)
            .add("blueprintItemType", this.blueprintItemType)
        .toString();
    }

    /**
     * Each build call makes a new Blueprint from the current field values; with id still null it
     * throws instead of returning.
     */
    public static class Builder {
        public ImmutableMap< String, String > properties;
        public String id;
        public BlueprintItemType blueprintItemType;

        public Blueprint build() {
            return new Blueprint(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase< Blueprint > {

        /**
         * Built once per Parser at field initialisation; the map parser uses the shared
         * StringParser.INSTANCE for both keys and values, the same instance held in mStringParser.
         */
        private final EnumParser< BlueprintItemType > mBlueprintItemTypeParser = EnumParser.newParser(BlueprintItemType.class);
        private final MapParser< String, String > mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Traced under a separate name from the streaming overload so the two input paths can be
         * told apart; endTrace still runs in finally when the id check throws.
         */
        @Override
        @Nonnull
        public Blueprint parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("Blueprint:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Blueprint parse(@Nonnull final com.fasterxml.jackson.core.JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("Blueprint:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Reads fields in the tree's order; any name other than the three known ones is ignored.
         */
        @Nonnull
        private Blueprint parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "Blueprint");
            final Builder builder = new Builder();

            final Iterator< String > fields = tree.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode fieldData = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "properties":
                            builder.properties = (fieldData.isNull() 
                                                    ? null
                                                    : this.mStringMapParser.parse(fieldData));
                            break;
                        case "id":
                            // An explicit JSON null clears the field, so "id": null leaves
                            // builder.id null and trips the check after the loop.
                            builder.id = (fieldData.isNull() 
                                                    ? null
                                                    : this.mStringParser.parse(fieldData));
                            break;
                        case "blueprintItemType":
                            builder.blueprintItemType = (fieldData.isNull() 
                                                    ? null
                                                    : this.mBlueprintItemTypeParser.parse(fieldData));
                            break;
                        default: break;
                    }
                } catch (final JsonContractException e) {
                    final String warningError = String.format("%s failed to parse when parsing Blueprint so we may drop this " +
                        "from the response (if field was required). Will try to continue parsing.", fieldName);
                    ServiceTypesProxy.getInstance().exception(e, warningError);
                }
            }
            // Runs only after every field has been read because id may appear anywhere in the
            // object; a missing, null or failed id is reported here with the field name, before
            // the constructor's own check is reached.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            return builder.build();
        }

        /**
         * Streaming overload with the same field handling as the tree version: it must start on
         * START_OBJECT and reads tokens until isInsideObject reports the end of the object.
         */
        @Nonnull
        private Blueprint parseInternal(@Nonnull final com.fasterxml.jackson.core.JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Advances to the value token so the VALUE_NULL test and the sub-parsers see
                    // the value, not the field name.
                    jp.nextToken();
                    final JsonToken fieldToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "properties":
                                builder.properties = (fieldToken == JsonToken.VALUE_NULL
                                                        ? null
                                                        : this.mStringMapParser.parse(jp));
                                break;
                            case "id":
                                builder.id = (fieldToken == JsonToken.VALUE_NULL
                                                        ? null
                                                        : this.mStringParser.parse(jp));
                                break;
                            case "blueprintItemType":
                                builder.blueprintItemType = (fieldToken == JsonToken.VALUE_NULL
                                                        ? null
                                                        : this.mBlueprintItemTypeParser.parse(jp));
                                break;
                            // skipChildren consumes an unknown nested object or array whole so its
                            // inner names are not read as Blueprint fields; on a scalar it does
                            // nothing.
                            default: jp.skipChildren(); break;
                        }
                    } catch (final JsonContractException e) {
                        // When the parser still sits on the start of an object or array,
                        // skipChildren moves past it so the loop resumes at the next field.
                        jp.skipChildren();
                        final String warningError = String.format("%s failed to parse when parsing Blueprint so we may drop " +
                            "this from the response (if field was required). Will try to continue parsing.", fieldName);
                        ServiceTypesProxy.getInstance().exception(e, warningError);
                    }
                }
            }
            // Repeated id members each overwrite builder.id, so this checks the last value read.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            return builder.build();
        }
    }

}
