/*
 * Holds a response with two optional parts, xrayActions and pollingAction, and builds it from
 * JSON. Builder fields are public and unchecked, and the private constructor wraps each in a Guava
 * Optional, so an unset value becomes absent rather than null. Parser reads either a Jackson tree
 * node or a streaming JsonParser, dispatching on field name into a fresh Builder and logging a
 * field's JsonContractException through ServiceTypesProxy before moving on. There is no
 * required-field check, so an empty object parses to an instance with both parts absent. The
 * public parse methods wrap the private parseInternal overloads in a begin/end trace pair.
 */
package com.amazon.dv.xray.game.runtime.service.generated;

import com.amazon.atv.xrayv2.PollingAction;
import com.amazon.atv.xrayv2.XRayActionsCollection;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * X-Ray Game Runtime Service's GetGameTabOutput shape
 *
 */
public class GetGameTabOutput
{

    /**
     * private constructor used by builder
     */
    private GetGameTabOutput(@Nonnull final GetGameTabOutput.Builder builder) {
        // Optional.fromNullable turns a null Builder field into an absent Optional, so the public
        // fields themselves are never null; a Builder with nothing set gives two absent values.
        xrayActions = Optional.fromNullable(builder.xrayActions);
        pollingAction = Optional.fromNullable(builder.pollingAction);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(obj instanceof GetGameTabOutput)) {
            return false;
        }

        final GetGameTabOutput other = (GetGameTabOutput) obj;
        // Optional equality compares presence and then the held values, so two instances with both
        // parts absent are equal.
        return Objects.equal(xrayActions, other.xrayActions) && Objects.equal(pollingAction, other.pollingAction);
    }

    @Override
    public int hashCode() {
        // Hashes the same two Optionals that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(xrayActions, pollingAction);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("xrayActions", xrayActions).add("pollingAction", pollingAction).toString();
    }

    /**
     * XRayActionsCollection Identifier.
     */
    public final Optional<XRayActionsCollection> xrayActions;

    /**
     * PollingAction Identifier.
     */
    public final Optional<PollingAction> pollingAction;

    /**
     * GetGameTabOutput builder
     */
    public static class Builder
    {
        /**
         * XRayActionsCollection Identifier.
         */
        public XRayActionsCollection xrayActions;

        /**
         * PollingAction Identifier.
         */
        public PollingAction pollingAction;

        public Builder() {
        }

        /**
         * build
         *
         * @return GetGameTabOutput
         */
        @Nonnull
        public GetGameTabOutput build() {
            // The constructor reads the Builder's fields once into final fields, so changing the
            // Builder afterwards does not affect an instance already built.
            return new GetGameTabOutput(this);
        }
    }

    /**
     * GetGameTabOutput JSON parser
     */
    public static class Parser extends JacksonJsonParserBase<GetGameTabOutput>
    {
        /**
         * xrayActions's parser
         */
        private final XRayActionsCollection.Parser mXRayActionsCollectionParser;

        /**
         * pollingAction's parser
         */
        private final PollingAction.Parser mPollingActionParser;

        /**
         * Constructor for the parser, rootNodeParser cannot be null
         */
        public Parser(@Nonnull final ObjectMapper rootNodeParser) {
            super(rootNodeParser);
            // Both nested parsers are built on the same root ObjectMapper passed to this parser.
            mPollingActionParser = new PollingAction.Parser(rootNodeParser);
            mXRayActionsCollectionParser = new XRayActionsCollection.Parser(rootNodeParser);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public GetGameTabOutput parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace is handed back to endTrace in the finally block, so the
            // trace is closed even when parseInternal throws.
            final Object token = proxy.beginTrace("GetGameTabOutput:ParseTree");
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
        public GetGameTabOutput parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("GetGameTabOutput:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Parse the content of the {@link JsonNode} into a {@link GetGameTabOutput}.
         */
        @Nonnull
        private GetGameTabOutput parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "GetGameTabOutput");

            final GetGameTabOutput.Builder builder = new GetGameTabOutput.Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    // A field name with no matching case is ignored; the tree is already fully
                    // read, so unlike the streaming path nothing has to be skipped.
                    switch (fieldName) {
                        case "xrayActions":
                            XRayActionsCollection xrayActions = null;
                            // A JSON null leaves the Builder field null, which the constructor
                            // turns into an absent Optional.
                            if (!fieldNode.isNull()) {
                                xrayActions = mXRayActionsCollectionParser.parse(fieldNode);
                            }
                            builder.xrayActions = xrayActions;
                            break;
                        case "pollingAction":
                            PollingAction pollingAction = null;
                            if (!fieldNode.isNull()) {
                                pollingAction = mPollingActionParser.parse(fieldNode);
                            }
                            builder.pollingAction = pollingAction;
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A part whose nested parse fails is only logged and stays absent, while the
                    // other part is still read; for example a malformed xrayActions next to a
                    // valid pollingAction yields xrayActions absent and pollingAction present.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetGameTabOutput so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }


            // Nothing is checked before build(), so any subset of the two parts, including none,
            // produces an instance.
            return builder.build();
        }

        /**
         * Parse the content of the {@link JsonParser} into a {@link GetGameTabOutput}.
         */
        @Nonnull
        private GetGameTabOutput parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final GetGameTabOutput.Builder builder = new GetGameTabOutput.Builder();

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
                        case "xrayActions":
                            XRayActionsCollection xrayActions = null;
                            // VALUE_NULL is a single token, so leaving it in place is enough for
                            // the next nextToken to reach the following field; the part then ends
                            // up absent.
                            if (currentValueToken != JsonToken.VALUE_NULL) {
                                xrayActions = mXRayActionsCollectionParser.parse(p);
                            }
                            builder.xrayActions = xrayActions;
                            break;
                        case "pollingAction":
                            PollingAction pollingAction = null;
                            if (currentValueToken != JsonToken.VALUE_NULL) {
                                pollingAction = mPollingActionParser.parse(p);
                            }
                            // A repeated key overwrites the Builder field, so the last occurrence
                            // wins; a pollingAction object followed by "pollingAction": null
                            // leaves that part absent.
                            builder.pollingAction = pollingAction;
                            break;
                        // skipChildren moves past a whole object or array value and does nothing
                        // on a scalar, so the next nextToken lands on the following field name.
                        default:
                            // Skip over all fields we don't know about
                            p.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // After a failed part, skipChildren skips the value only if the parser still
                    // sits on its opening token; the failure is then logged and the loop goes on
                    // with the next token.
                    p.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetGameTabOutput so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
