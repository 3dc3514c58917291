/*
 * Pairs a required restriction reason with a required restriction type, both enum constants, and
 * reads them from JSON through the nested Parser. Each public parse wraps the matching tree or
 * streaming parseInternal in a ServiceTypesProxy trace. Both paths read "reason" and "type" with
 * EnumParser, store JSON null as unset and skip other keys. A per-field JsonContractException is
 * reported to the proxy without stopping the loop. Afterwards, each path hands both fields to
 * JsonParsingUtils.checkNotNull, so a missing, null or unparseable required field is reported by
 * the parser rather than left to the constructor.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A restriction with the reason why the content is restricted and the type of restriction.
 */
public class LinearRestriction {

    /**
     * This is the reason this content is restricted.
     */
    public final RestrictionReason reason;

    /**
     * The type of restriction.
     */
    public final TitleRestrictionType type;

    /**
     * Code that uses the Builder directly gets a NullPointerException naming the field when reason
     * or type was never set; the parser checks both fields before it reaches here.
     */
    private LinearRestriction(final LinearRestriction.Builder builder) {
        reason = Preconditions.checkNotNull(builder.reason, "Unexpected null field: reason");
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LinearRestriction)) {
            return false;
        }
        final LinearRestriction other = (LinearRestriction) obj;
        // Enum constants compare by identity, so two restrictions are equal exactly when both
        // reason and type match.
        return Objects.equal(reason, other.reason)
                && Objects.equal(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(reason, type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("reason", reason)
                .add("type", type)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<LinearRestriction> {

        /**
         * Built once per Parser from the enum class and reused for every reason value read.
         */
        private final EnumParser<RestrictionReason> restrictionReasonParser = EnumParser
                .newParser(RestrictionReason.class);
        
        private final EnumParser<TitleRestrictionType> titleRestrictionTypeParser = EnumParser
                .newParser(TitleRestrictionType.class);

        public Parser(final @Nonnull ObjectMapper fasterXmlMapper) {
            super(fasterXmlMapper);
        }

        @Nonnull
        @Override
        public LinearRestriction parse(final @Nonnull JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("LinearRestriction:ParseTree");
            try {

                return parseInternal(json);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public LinearRestriction parse(final @Nonnull JsonParser json) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("LinearRestriction:Parse");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private LinearRestriction parseInternal(final @Nonnull JsonNode json) throws IOException,
                JsonContractException{
            // Rejects a non-object node before the loop; this check sits outside the try, so its
            // failure reaches the caller.
            JsonParsingUtils.throwIfNotObject(json, "LinearRestriction");
            final LinearRestriction.Builder builder = new LinearRestriction.Builder();

            final Iterator<String> keyIter = json.fieldNames();
            while (keyIter.hasNext()) {
                final String key = keyIter.next();
                final JsonNode valueNode = json.get(key);

                try {
                    switch (key) {
                        case "reason":
                            // For an object whose "reason" is null, reason stays null here and the
                            // checkNotNull after the loop then rejects the object.
                            builder.reason = valueNode.isNull() ? null : restrictionReasonParser.parse(valueNode);
                            break;
                        case "type":
                            builder.type = valueNode.isNull() ? null : titleRestrictionTypeParser.parse(valueNode);
                            break;
                        default:
                            // fall through, ignoring extraneous fields
                    }
                } catch (JsonContractException e) {
                    // A failed value leaves that field null and parsing moves on to the next key;
                    // for reason or type, the loss is then caught by the required-field checks
                    // after the loop.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when " +
                            "parsing LinearRestriction so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            // Runs only after every key has been read, so key order in the object does not matter;
            // each check gets this parser and the field name for its report.
            JsonParsingUtils.checkNotNull(builder.reason, this, "reason");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }

        @Nonnull
        private LinearRestriction parseInternal(final @Nonnull JsonParser json) throws IOException,
                JsonParseException, JsonContractException {
            final LinearRestriction.Builder builder = new LinearRestriction.Builder();

            // The stream must already sit on START_OBJECT; the caller has to advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);

            while (JsonValidator.isInsideObject(json.nextToken())) {
                if (json.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = json.getCurrentName();

                // Steps onto the value token, so the VALUE_NULL test and EnumParser see the value
                // rather than the field name.
                json.nextToken();
                final JsonToken jsonToken = json.getCurrentToken();

                try {

                    switch (key) {
                        case "reason":
                            builder.reason = (jsonToken == JsonToken.VALUE_NULL) ? null : restrictionReasonParser
                                    .parse(json);
                            break;
                        case "type":
                            builder.type = (jsonToken == JsonToken.VALUE_NULL) ? null : titleRestrictionTypeParser
                                    .parse(json);
                            break;
                        // Skips any nested structure under an unknown key, so its contents are not
                        // read as fields of this object.
                        default:
                            // fall through, ignoring extraneous fields
                            json.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when " +
                            "parsing LinearRestriction so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            // The same required-field checks as the tree path, made once the stream has left the
            // object.
            JsonParsingUtils.checkNotNull(builder.reason, this, "reason");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }
    }

    /**
     * Mutable holder filled by the parsers; build throws NullPointerException through the
     * constructor when reason or type is still null.
     */
    public static class Builder {
        public RestrictionReason reason;

        public TitleRestrictionType type;

        public LinearRestriction build() {
            return new LinearRestriction(this);
        }
    }
}
