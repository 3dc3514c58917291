/*
 * Holds a pair of required strings, filterKey and widgetId, read from JSON and immutable once
 * built. A caller fills the public fields of Builder and calls build(), whose constructor rejects
 * null in either field. Parser has two entry points, one over a Jackson tree and one over a
 * streaming JsonParser. Each opens a ServiceTypesProxy trace, delegates to a matching
 * parseInternal, and closes the trace in a finally block. Both parseInternal variants copy the
 * known fields into a fresh Builder, log per-field contract failures and keep going, then check
 * both required values before building.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Client-side model representing a filter key navigation link
 */
public class NavigationFilterLink {

    public final String filterKey;
    public final String widgetId;

    /**
     * Preconditions.checkNotNull throws NullPointerException with the given message, so a Builder
     * with either field unset fails here rather than producing a half-filled link.
     */
    private NavigationFilterLink(final Builder builder) {
        filterKey = Preconditions.checkNotNull(builder.filterKey, "Unexpected null field: filterKey");
        widgetId = Preconditions.checkNotNull(builder.widgetId, "Unexpected null field: widgetId");
    }

    /**
     * Mutable staging object with public fields and no checks of its own; the same instance can be
     * built more than once, and each build() re-checks its current values through the constructor.
     */
    public static class Builder {

        public String filterKey;
        public String widgetId;

        public NavigationFilterLink build() {
            return new NavigationFilterLink(this);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NavigationFilterLink)) {
            return false;
        }
        final NavigationFilterLink that = (NavigationFilterLink) obj;
        // Two links are equal only when both strings match, and hashCode uses the same two fields,
        // so equal links hash alike.
        return Objects.equal(filterKey, that.filterKey) &&
                Objects.equal(widgetId, that.widgetId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(filterKey, widgetId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("filterKey", filterKey)
                .add("widgetId", widgetId)
                .toString();
    }

    /**
     * {@link Parser} for the {@link NavigationFilterLink} object.
     */
    public static class Parser extends JacksonJsonParserBase<NavigationFilterLink> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param objectMapper The ObjectMapper to use to parse the document.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public NavigationFilterLink parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Ending the trace in finally closes it whether parsing returns or throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("NavigationFilterLink:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public NavigationFilterLink parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("NavigationFilterLink:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private NavigationFilterLink parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Rejects anything but a JSON object before iterating, so an array or scalar never
            // reaches the field loop.
            JsonParsingUtils.throwIfNotObject(jsonNode, "NavigationFilterLink");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String currFieldName = fieldNames.next();
                final JsonNode currField = jsonNode.get(currFieldName);
                try {
                    // Unknown field names fall to default and are ignored; a JSON null stores
                    // null, which leaves that required field for the checks after the loop to
                    // flag.
                    switch (currFieldName) {
                        case "filterKey":
                            builder.filterKey = currField.isNull() ? null : mStringParser.parse(currField);
                            break;
                        case "widgetId":
                            builder.widgetId = currField.isNull() ? null : mStringParser.parse(currField);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logging instead of rethrowing lets the remaining fields still be read; the
                    // failed field keeps whatever the builder already held, null if it was never
                    // set.
                    ServiceTypesProxy.getInstance().exception(e, currFieldName + " failed to parse when parsing NavigationFilterLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after every field has been seen, so a required field that was
            // missing, null or failed to parse is checked here before build().
            JsonParsingUtils.checkNotNull(builder.filterKey, this, "filterKey");
            JsonParsingUtils.checkNotNull(builder.widgetId, this, "widgetId");

            return builder.build();
        }

        @Nonnull
        private NavigationFilterLink parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must already have moved the parser onto the object's START_OBJECT token;
            // the loop reads from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Consume via a single iterator
            for (JsonToken t = parser.nextToken(); JsonValidator.isInsideObject(t); t = parser.nextToken()) {

                if (t == JsonToken.FIELD_NAME) {
                    final String name = parser.getCurrentName();
                    // Moves from the field name to its value, which is the token the switch and
                    // the null test inspect.
                    parser.nextToken();

                    final JsonToken currToken = parser.getCurrentToken();
                    try {
                        // A repeated field name overwrites the earlier value, since each case
                        // simply reassigns the builder field.
                        switch (name) {
                            case "filterKey":
                                builder.filterKey = currToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "widgetId":
                                builder.widgetId = currToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // skipChildren jumps past a nested object or array value and does
                                // nothing for a scalar, so the loop's next nextToken lands on the
                                // following field name.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // If the failed value began an object or array, skipChildren moves past
                        // its matching end so parsing resumes at the next field instead of inside
                        // the bad value.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing NavigationFilterLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            JsonParsingUtils.checkNotNull(builder.filterKey, this, "filterKey");
            JsonParsingUtils.checkNotNull(builder.widgetId, this, "widgetId");

            return builder.build();
        }
    }
}
