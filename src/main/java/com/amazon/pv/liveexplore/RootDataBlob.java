/*
 * Holds the top level of a JSON response: a list of Component items plus a CdnUpdateConfig, both
 * required. Parser reads it from either a JSON tree or a streaming JsonParser. Both routes pass
 * each field to a processField switch that fills one Builder, handing the items array to a
 * ListParser wrapping Component.Parser and the config object to CdnUpdateConfig.Parser. Both
 * fields are then checked before build. A field whose own parse throws JsonContractException is
 * reported and left unset, so a bad items array shows up at the required-field check rather than
 * stopping the loop.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Both fields are final and set only from a Builder, and items is an ImmutableList, so the
 * component list cannot be altered through this object.
 */
public class RootDataBlob {
    @Nonnull
    public final ImmutableList<Component> items;
    @Nonnull
    public final CdnUpdateConfig cdnUpdateConfig;

    /**
     * Preconditions.checkNotNull throws NullPointerException naming the field. Items is checked
     * first, so a Builder missing both fields reports items.
     */
    private RootDataBlob(@Nonnull final Builder builder) {
        this.items = Preconditions.checkNotNull(builder.items, "Unexpected null field: items");
        this.cdnUpdateConfig = Preconditions.checkNotNull(builder.cdnUpdateConfig, "Unexpected null field: cdnUpdateConfig");
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RootDataBlob)) {
            return false;
        }
        RootDataBlob that = (RootDataBlob)obj;
        // List equality depends on order, so two blobs with the same components in a different
        // order are unequal.
        return Objects.equal(this.items, that.items)
                && Objects.equal(this.cdnUpdateConfig, that.cdnUpdateConfig);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.items, this.cdnUpdateConfig);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("items", this.items)
                .add("cdnUpdateConfig", this.cdnUpdateConfig)
                .toString();
    }

    /**
     * Fields start null, and build may be called repeatedly, each call creating a new RootDataBlob
     * from the current values.
     */
    public static class Builder {
        @Nullable
        public ImmutableList<Component> items;
        @Nullable
        public CdnUpdateConfig cdnUpdateConfig;

        public Builder() {
        }

        @Nonnull
        public RootDataBlob build() {
            return new RootDataBlob(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<RootDataBlob> {
        private final ListParser<Component> mComponentListParser;
        private final CdnUpdateConfig.Parser mCdnUpdateConfigParser;

        /**
         * <p>Creates a parser for a JSON object of a RootDataBlob instance.</p>
         *
         * @param mapper A Jackson ObjectMapper object
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // The Component parser is wrapped once in a ListParser, so every element of the items
            // array is parsed by the same Component.Parser.
            this.mComponentListParser = ListParser.newParser(new Component.Parser(mapper));
            this.mCdnUpdateConfigParser = new CdnUpdateConfig.Parser(mapper);
        }

        @Override
        @Nonnull
        public RootDataBlob parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it on both success and failure; the streaming
            // overload below does the same under its own name.
            Object trace = serviceTypesProxy.beginTrace("RootDataBlob:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public RootDataBlob parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("RootDataBlob:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private RootDataBlob parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Non-object nodes are rejected up front. Fields are then visited in node order, and
            // names other than items and cdnUpdateConfig pass through processField without effect.
            JsonParsingUtils.throwIfNotObject(jsonNode, "RootDataBlob");
            Builder builder = new Builder();
            for (final Iterator<String> iter = jsonNode.fieldNames(); iter.hasNext(); ) {
                final String fieldName = iter.next();
                final JsonNode hostNode = jsonNode.get(fieldName);
                try {
                    processField(builder, fieldName, hostNode);
                } catch (JsonContractException nse) {
                    ServiceTypesProxy.getInstance().exception(nse, fieldName + " failed to parse when parsing RootDataBlob so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run after all fields have been tried. For example, an object holding
            // only an empty items array reaches the second check with cdnUpdateConfig still null.
            JsonParsingUtils.checkNotNull(builder.items, this, "items");
            JsonParsingUtils.checkNotNull(builder.cdnUpdateConfig, this, "cdnUpdateConfig");
            return builder.build();
        }

        @Nonnull
        private RootDataBlob parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The parser must already be on the object's START_OBJECT token. The loop then reads
            // tokens until JsonValidator.isInsideObject rejects one, acting only on FIELD_NAME
            // tokens.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken(); // move to the value-part of the field name token
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    processField(builder, fieldName, currentToken, parser);
                } catch (JsonContractException nse) {
                    ServiceTypesProxy.getInstance().exception(nse, fieldName + " failed to parse when parsing RootDataBlob so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.items, this, "items");
            JsonParsingUtils.checkNotNull(builder.cdnUpdateConfig, this, "cdnUpdateConfig");
            return builder.build();
        }

        /**
         * An explicit null assigns null, so the later required check sees it the same way as a
         * missing field. No default case is needed because tree nodes need no skipping.
         */
        private void processField(@Nonnull final Builder builder, @Nonnull final String fieldName, @Nonnull final JsonNode hostNode) throws IOException, JsonContractException {
            switch (fieldName) {
                case "items": {
                    builder.items = hostNode.isNull() ? null : this.mComponentListParser.parse(hostNode);
                    break;
                }
                case "cdnUpdateConfig": {
                    builder.cdnUpdateConfig = hostNode.isNull() ? null : this.mCdnUpdateConfigParser.parse(hostNode);
                    break;
                }
            }
        }

        private void processField(@Nonnull final Builder builder, @Nonnull final String fieldName, @Nonnull final JsonToken currentToken, @Nonnull final JsonParser parser) throws IOException, JsonContractException {
            switch (fieldName) {
                case "items": {
                    builder.items = currentToken == JsonToken.VALUE_NULL ? null : this.mComponentListParser.parse(parser);
                    break;
                }
                case "cdnUpdateConfig": {
                    builder.cdnUpdateConfig = currentToken == JsonToken.VALUE_NULL ? null : this.mCdnUpdateConfigParser.parse(parser);
                    break;
                }
                // Unknown fields are skipped with skipChildren, so a nested object or array is
                // passed over whole and the next nextToken lands on the following field name or
                // the end of the object.
                default: {
                    parser.skipChildren();
                }
            }
        }
    }
}
