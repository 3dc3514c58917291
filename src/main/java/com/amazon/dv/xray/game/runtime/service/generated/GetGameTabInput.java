/*
 * Holds a request with two required fields, payload and locale, and builds it from JSON. Callers
 * fill a Builder, whose public fields go unchecked until build() passes it to the private
 * constructor, which rejects a null in either field. Parser reads either a Jackson tree node or a
 * streaming JsonParser. Both paths dispatch on field name into a fresh Builder, log a field's
 * JsonContractException through ServiceTypesProxy and keep going, then check both required fields
 * before calling build(). The public parse methods only wrap the private parseInternal overloads
 * in a begin/end trace pair.
 */
package com.amazon.dv.xray.game.runtime.service.generated;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload;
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
 * X-Ray Game Runtime Service's GetGameTabInput shape
 *
 */
public class GetGameTabInput
{

    /**
     * private constructor used by builder
     */
    private GetGameTabInput(@Nonnull final GetGameTabInput.Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message when the field
        // is null, so build() on a Builder with either field unset fails here; the Parser runs its
        // own required-field check before it reaches this point.
        payload = Preconditions.checkNotNull(builder.payload, "Unexpected null field: payload");
        locale = Preconditions.checkNotNull(builder.locale, "Unexpected null field: locale");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(obj instanceof GetGameTabInput)) {
            return false;
        }

        final GetGameTabInput other = (GetGameTabInput) obj;
        // Both fields are non-null once constructed, so Objects.equal ends up comparing payload
        // and locale with their own equals methods.
        return Objects.equal(payload, other.payload) && Objects.equal(locale, other.locale);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(payload, locale);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("payload", payload).add("locale", locale).toString();
    }

    /**
     * GetGameTabInputPayload Identifier.
     */
    public final GetGameTabInputPayload payload;

    /**
     * Locale of the device.
     */
    public final java.lang.String locale;

    /**
     * GetGameTabInput builder
     */
    public static class Builder
    {
        /**
         * GetGameTabInputPayload Identifier.
         */
        public GetGameTabInputPayload payload;

        /**
         * Locale of the device.
         */
        public java.lang.String locale;

        public Builder() {
        }

        /**
         * build
         *
         * @return GetGameTabInput
         */
        @Nonnull
        public GetGameTabInput build() {
            // The constructor reads the Builder's fields once into final fields, so changing the
            // Builder afterwards does not affect an instance already built, and the same Builder
            // can be used for another build().
            return new GetGameTabInput(this);
        }
    }

    /**
     * GetGameTabInput JSON parser
     */
    public static class Parser extends JacksonJsonParserBase<GetGameTabInput>
    {
        /**
         * payload's parser
         */
        private final GetGameTabInputPayload.Parser mGetGameTabInputPayloadParser;

        /**
         * locale's parser
         */
        private final SimpleParsers.StringParser mStringValueParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Constructor for the parser, rootNodeParser cannot be null
         */
        public Parser(@Nonnull final ObjectMapper rootNodeParser) {
            super(rootNodeParser);
            // The nested payload parser is built on the same root ObjectMapper passed to this
            // parser.
            mGetGameTabInputPayloadParser = new GetGameTabInputPayload.Parser(rootNodeParser);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public GetGameTabInput parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace is handed back to endTrace in the finally block, so the
            // trace is closed even when parseInternal throws.
            final Object token = proxy.beginTrace("GetGameTabInput:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public GetGameTabInput parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("GetGameTabInput:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Parse the content of the {@link JsonNode} into a {@link GetGameTabInput}.
         */
        @Nonnull
        private GetGameTabInput parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "GetGameTabInput");

            final GetGameTabInput.Builder builder = new GetGameTabInput.Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    // A field name with no matching case is ignored; the tree is already fully
                    // read, so unlike the streaming path nothing has to be skipped.
                    switch (fieldName) {
                        case "payload":
                            GetGameTabInputPayload payload = null;
                            // A JSON null leaves the field null, which then fails the
                            // required-field check after the loop; for example {"payload": null,
                            // "locale": "en-US"} is rejected there.
                            if (!fieldNode.isNull()) {
                                payload = mGetGameTabInputPayloadParser.parse(fieldNode);
                            }
                            builder.payload = payload;
                            break;
                        case "locale":
                            String locale = null;
                            if (!fieldNode.isNull()) {
                                locale = mStringValueParser.parse(fieldNode);
                            }
                            builder.locale = locale;
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A field whose nested parse fails is only logged. The loop moves on to the
                    // next name and the Builder field stays null, so a failed required field is
                    // still caught by the check below.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetGameTabInput so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Confirm that the required fields have all been initialized.
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            // Required fields are checked only after every name has been read, so payload and
            // locale may appear in either order.
            JsonParsingUtils.checkNotNull(builder.locale, this, "locale");

            return builder.build();
        }

        /**
         * Parse the content of the {@link JsonParser} into a {@link GetGameTabInput}.
         */
        @Nonnull
        private GetGameTabInput parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final GetGameTabInput.Builder builder = new GetGameTabInput.Builder();

            // The caller must already have moved the parser onto the object's opening token; the
            // loop reads from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);

            // As long as we are inside the object, just keep iterating
            while (JsonValidator.isInsideObject(p.nextToken())) {
                final JsonToken currentToken = p.getCurrentToken();

                // Most of the time we should be looking at a field name, when we're not we continue looking for field names
                if (currentToken != JsonToken.FIELD_NAME) {
                    // Any token that is not a field name is passed over until the object ends.
                    continue;
                }
                final String fieldName = p.getCurrentName();

                // advance to the field's argument value, which may be an object with more (possibly nested) fields.
                p.nextToken();

                // After the advance the parser sits on the value's first token, which is the
                // position the nested parsers are handed.
                final JsonToken currentValueToken = p.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "payload":
                            GetGameTabInputPayload payload = null;
                            // VALUE_NULL is a single token, so leaving it in place is enough for
                            // the next nextToken to reach the following field.
                            if (currentValueToken != JsonToken.VALUE_NULL) {
                                payload = mGetGameTabInputPayloadParser.parse(p);
                            }
                            builder.payload = payload;
                            break;
                        case "locale":
                            String locale = null;
                            if (currentValueToken != JsonToken.VALUE_NULL) {
                                locale = mStringValueParser.parse(p);
                            }
                            // A repeated key overwrites the Builder field, so the last occurrence
                            // wins; {"locale":"en","locale":null} ends with locale null and fails
                            // the check below.
                            builder.locale = locale;
                            break;
                        // skipChildren moves past a whole object or array value and does nothing
                        // on a scalar, so the next nextToken lands on the following field name.
                        default:
                            // Skip over all fields we don't know about
                            p.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // After a failed field, skipChildren skips the value only if the parser still
                    // sits on its opening token; the failure is then logged and the loop goes on
                    // with the next token.
                    p.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetGameTabInput so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Confirm that the required fields have all been initialized.
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            JsonParsingUtils.checkNotNull(builder.locale, this, "locale");

            return builder.build();
        }
    }
}
