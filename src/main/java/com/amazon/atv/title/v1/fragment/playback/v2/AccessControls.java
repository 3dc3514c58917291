/*
 * Turns a JSON object that holds a PIN length and a list of content restrictions into an immutable
 * AccessControls value, from either a Jackson tree node or a streaming JsonParser. Both paths set
 * a mutable Builder for each recognised field and finish with build, which wraps each nullable
 * field in an Optional. The restriction list is read by a ListParser that hands each element to
 * Restriction.Parser. A JsonContractException from either field is logged and the remaining fields
 * are still parsed. Each public parse call runs inside a profiler trace that is closed in a
 * finally block.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Value type compared, hashed and printed on both of its fields; instances never change after
 * construction.
 */
public class AccessControls {
    /**
     * The number of digits in the PIN . This optional field will be present only if the
     * length is known.
     */
    public final Optional<Integer> pinLength;
    /**
     * A list of content restrictions. See documentation on
     * Restriction for details.
     */
    public final Optional<ImmutableList<Restriction>> restrictions;

    /**
     * Null builder fields become Optional.absent(), so a missing or null key stays distinguishable
     * from a key that is present.
     */
    private AccessControls(Builder builder) {
        this.pinLength = Optional.fromNullable(builder.pinLength);
        this.restrictions = Optional.fromNullable(builder.restrictions);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccessControls)) {
            return false;
        }
        final AccessControls other = (AccessControls) obj;
        // Equal when both Optionals match; the restriction lists compare element by element
        // through the list's own equals.
        return Objects.equal(this.pinLength, other.pinLength)
                 && Objects.equal(this.restrictions, other.restrictions)
                ;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances always hash alike.
        return Objects.hashCode(pinLength, restrictions);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pinLength", pinLength)
                .add("restrictions", restrictions)
                .toString();
    }

    // ================================ Builder class =====================================
    public static class Builder {
        /**
         * Left null unless a parser assigns them; building an untouched Builder gives two absent
         * Optionals.
         */
        public Integer pinLength;
        public ImmutableList<Restriction> restrictions;

        /**
         * Each call wraps the builder's current fields in a new instance.
         */
        public AccessControls build() {
            return new AccessControls(this);
        }
    }

    // ================================ Parser class =====================================
    public static class Parser extends JacksonJsonParserBase<AccessControls> {

        /**
         * Created once per Parser with the same ObjectMapper and reused for every restrictions
         * array; the integer parser is a shared singleton.
         */
        private final ListParser<Restriction> mRestrictionListParser;
        private final SimpleParsers.IntegerParser mNullableIntegerParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mRestrictionListParser = ListParser.newParser(new Restriction.Parser(mapper));
            mNullableIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        }

        @Override
        public @Nonnull AccessControls parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy _profiler = ServiceTypesProxy.getInstance();
            // Ending the trace in finally keeps beginTrace and endTrace paired even when parsing
            // throws.
            final Object _timerToken = _profiler.beginTrace("AccessControls:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                _profiler.endTrace(_timerToken);
            }
        }

        @Override
        public @Nonnull AccessControls parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy _profiler = ServiceTypesProxy.getInstance();
            final Object _timerToken = _profiler.beginTrace("AccessControls:Parse");
            try {
                return parseInternal(parser);
            } finally {
                _profiler.endTrace(_timerToken);
            }
        }

        private @Nonnull AccessControls parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Fails before the field loop when the node is not an object. That exception is
            // outside the try block and goes up to the caller.
            JsonParsingUtils.throwIfNotObject(node, "AccessControls");
            final Builder builder = new Builder();

            for(final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldPropertyName = it.next();
                final JsonNode fieldValueNode = node.get(fieldPropertyName);
                try {
                    // Keys other than pinLength and restrictions match no case and are ignored on
                    // the tree path.
                    switch(fieldPropertyName) {
                        case "pinLength": {
                            // A JSON null gives absent, while {"pinLength": 4} gives pinLength
                            // present and holding 4.
                            builder.pinLength = fieldValueNode.isNull() ? null
                                        : mNullableIntegerParser.parse(fieldValueNode);
                            break;
                                }

                        case "restrictions": {
                            // A failure inside the list parser throws out of this assignment, so
                            // builder.restrictions keeps its earlier value, which is null unless
                            // set before, and ends up absent.
                            builder.restrictions = fieldValueNode.isNull() ? null
                                        : mRestrictionListParser.parse(fieldValueNode);
                            break;
                                }

                    }
                } catch(final JsonContractException ex) {
                    // Logs the failing field name and goes on with the next field; an IOException
                    // is not caught and ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldPropertyName
                            +" failed to parse when parsing AccessControls so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // For example, {"restrictions": null, "pinLength": 4} builds pinLength present and
            // restrictions absent.
            return builder.build();
        }

        private @Nonnull AccessControls parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Checks that START_OBJECT is at the current token pointed by the parser (without advancing the parser)
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Loops through the object's fields, skipping the children of unknown ones
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                // Tokens other than FIELD_NAME at this point do not start a field and are passed
                // over.
                if(parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldPropertyName = parser.getCurrentName();
                // Advances the parser past the field name - to the start of the field value
                parser.nextToken();
                // Read once after advancing, so the null checks below see the value's token rather
                // than the field name.
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch(fieldPropertyName) {
                        case "pinLength": {
                            builder.pinLength = fieldValueToken == JsonToken.VALUE_NULL ? null
                                        : mNullableIntegerParser.parse(parser);
                            break;
                                }

                        case "restrictions": {
                            // A value that is not null is handed to the list parser while the
                            // parser stands on the value's first token.
                            builder.restrictions = fieldValueToken == JsonToken.VALUE_NULL ? null
                                        : mRestrictionListParser.parse(parser);
                            break;
                                }

                        // Unknown keys are skipped: for an object or array value, skipChildren
                        // moves to the matching end token; scalars need no skipping.
                        default:
                            // For unknown properties, we skip any potential children
                            parser.skipChildren();
                            break;
                    }
                } catch(final JsonContractException ex) {
                    // After a failure, skipChildren moves past the rest of a structured value only
                    // if the parser still stands on its start token; otherwise it does nothing.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldPropertyName
                            +" failed to parse when parsing AccessControls so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // A repeated key overwrites the earlier builder value, because each case assigns
            // without condition.
            return builder.build();
        }
    }
}
