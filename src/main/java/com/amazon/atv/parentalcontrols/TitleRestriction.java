/*
 * Holds an immutable title restriction made of three required enum values (type, reason, action)
 * and builds it from JSON. The nested Builder collects values in public mutable fields, and
 * build() hands itself to a private constructor that rejects any null. The nested Parser reads
 * either a JsonNode tree or a streaming JsonParser and fills a fresh Builder on each call, field
 * by field. A field whose value fails to parse is logged and skipped, and all three fields are
 * checked before the object is built. Each public parse call runs inside a trace that is opened
 * first and closed in a finally block.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

public class TitleRestriction {

    public final TitleRestrictionType type;

    public final RestrictionReason reason;

    public final RestrictableAction action;

    /**
     * Every field is required, so a built instance never holds a null. Preconditions.checkNotNull
     * throws NullPointerException with the given message at the first null it finds, checking
     * reason, then action, then type.
     */
    private TitleRestriction(@Nonnull Builder builder) {
        this.reason = Preconditions.checkNotNull(builder.reason, "Unexpected null field: reason");
        this.action = Preconditions.checkNotNull(builder.action, "Unexpected null field: action");
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TitleRestriction)) {
            return false;
        }
        final TitleRestriction other = (TitleRestriction) obj;
        // Two restrictions are equal when all three enum values match. hashCode below hashes the
        // same three fields, so equal instances hash alike.
        return Objects.equal(this.reason, other.reason) &&
               Objects.equal(this.action, other.action) &&
               Objects.equal(this.type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.reason, this.action, this.type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                           .add("reason", this.reason)
                           .add("action", this.action)
                           .add("type", this.type)
                           .toString();
    }

    /**
     * Mutable holder with public fields and no checks of its own; all validation happens in the
     * constructor that build() calls. build() does not reset the fields, so one Builder can
     * produce several equal instances.
     */
    public static class Builder {

        public TitleRestrictionType type;

        public RestrictionReason reason;

        public RestrictableAction action;

        /**
         * Builds an instance of {@code TitleRestriction}.
         */
        public TitleRestriction build() {
            return new TitleRestriction(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<TitleRestriction> {

        /**
         * One enum parser per field type, created once for each Parser instance and reused across
         * every parse call.
         */
        private final com.amazon.avod.util.json.EnumParser<com.amazon.atv.parentalcontrols.RestrictionReason> mrestrictionReasonParser =
                com.amazon.avod.util.json.EnumParser.newParser(com.amazon.atv.parentalcontrols.RestrictionReason.class);

        private final com.amazon.avod.util.json.EnumParser<com.amazon.atv.parentalcontrols.TitleRestrictionType> mtitleRestrictionTypeParser =
                com.amazon.avod.util.json.EnumParser.newParser(com.amazon.atv.parentalcontrols.TitleRestrictionType.class);

        private final com.amazon.avod.util.json.EnumParser<com.amazon.atv.parentalcontrols.RestrictableAction> mrestrictableActionParser =
                com.amazon.avod.util.json.EnumParser.newParser(com.amazon.atv.parentalcontrols.RestrictableAction.class);

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public TitleRestriction parse(@Nonnull final JsonNode node) throws IOException, com.amazon.avod.util.json.JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The token returned by beginTrace must be passed back to endTrace. The finally block
            // closes the trace even when parsing throws.
            final Object endParseTree = serviceTypes.beginTrace("TitleRestriction:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(endParseTree);
            }
        }

        @Nonnull
        @Override
        public TitleRestriction parse(@Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object endParse = serviceTypes.beginTrace("TitleRestriction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(endParse);
            }
        }

        @Nonnull
        private TitleRestriction parseInternal(@Nonnull final com.fasterxml.jackson.databind.JsonNode node) throws IOException, com.amazon.avod.util.json.JsonContractException {
            // Rejects a non-object node up front, so fieldNames below is only walked on an object.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(node, "TitleRestriction");
            final com.amazon.atv.parentalcontrols.TitleRestriction.Builder builder = new com.amazon.atv.parentalcontrols.TitleRestriction.Builder();
            final java.util.Iterator<String> fieldNamesIt = node.fieldNames();

            while(fieldNamesIt.hasNext()) {
                final String fieldName = fieldNamesIt.next();
                final com.fasterxml.jackson.databind.JsonNode fieldVal = node.get(fieldName);
                try {
                    // A field name matching no case is ignored. A JSON null stores null
                    // explicitly, which the required checks after the loop then reject.
                    switch(fieldName) {
                        case "reason":
                            builder.reason = fieldVal.isNull() ? null : mrestrictionReasonParser.parse(fieldVal);
                            break;
                        case "action":
                            builder.action = fieldVal.isNull() ? null : mrestrictableActionParser.parse(fieldVal);
                            break;
                        case "type":
                            builder.type = fieldVal.isNull() ? null : mtitleRestrictionTypeParser.parse(fieldVal);
                            break;
                    }
                } catch (com.amazon.avod.util.json.JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing TitleRestriction so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // Don't add parsed data to builders that has failed the parsing
                }
            }
            // These checks run after the loop because fields may arrive in any order. A field that
            // is missing, null or failed is caught here, before build() is reached.
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.reason, this, "reason");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.action, this, "action");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        @Nonnull
        private TitleRestriction parseInternal(@Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            final com.amazon.atv.parentalcontrols.TitleRestriction.Builder builder = new com.amazon.atv.parentalcontrols.TitleRestriction.Builder();

            // Precondition: the caller must leave the parser on the object's START_OBJECT token.
            // The loop then advances token by token until isInsideObject reports that the object
            // has ended.
            com.amazon.avod.util.json.JsonValidator.checkEqual(com.fasterxml.jackson.core.JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (com.fasterxml.jackson.core.JsonToken token = parser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only a FIELD_NAME token starts a field, so any other token reached here is
                // passed over.
                if (token != com.fasterxml.jackson.core.JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the name to its value, so the null test and the enum parser both see
                // the value token.
                parser.nextToken();
                final com.fasterxml.jackson.core.JsonToken fieldVal = parser.getCurrentToken();

                try {
                    switch(fieldName) {
                        case "reason":
                            // If a key appears twice, the later value overwrites the earlier one
                            // in the builder.
                            builder.reason = fieldVal == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : mrestrictionReasonParser.parse(parser);
                            break;
                        case "action":
                            builder.action = fieldVal == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : mrestrictableActionParser.parse(parser);
                            break;
                        case "type":
                            builder.type = fieldVal == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : mtitleRestrictionTypeParser.parse(parser);
                            break;
                        default:
                            // Skips the value of an unknown field, including a whole nested object
                            // or array. Without this, the inner field names would be read as
                            // fields of this object.
                            parser.skipChildren();
                    }
                } catch (com.amazon.avod.util.json.JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing TitleRestriction so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // Don't add parsed data to builders that has failed the parsing
                }
            }
            // The same three required checks as the tree path, so both inputs enforce the same
            // fields.
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.reason, this, "reason");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.action, this, "action");
            com.amazon.avod.util.json.JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }
}
