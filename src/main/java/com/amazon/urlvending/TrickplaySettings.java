/*
 * Carries a single boolean flag read from JSON, through a Parser that reads a Jackson tree or a
 * stream like the other response types. The flag is a primitive rather than an Optional. A missing
 * key therefore leaves it false, and a JSON null is rejected with a JsonContractException, which
 * is logged and also leaves it false.
 */
package com.amazon.urlvending;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TrickplaySettings {
    /**
     * Cannot tell a missing value from an explicit false: both give false.
     */
    public final boolean supportsTrickplay;

    /**
     * Copies the Builder's boolean, which is false unless the parser set it.
     */
    private TrickplaySettings(@Nonnull final TrickplaySettings.Builder builder) {
        this.supportsTrickplay = builder.supportsTrickplay;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TrickplaySettings)) {
            return false;
        }
        final TrickplaySettings other = (TrickplaySettings) obj;
        // Objects.equal autoboxes both booleans before comparing them, so this is a plain value
        // comparison.
        return Objects.equal(supportsTrickplay, other.supportsTrickplay);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(supportsTrickplay);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("supportsTrickplay", supportsTrickplay).toString();
    }
    
    /**
     * Mutable holder; because the field is a primitive it starts false rather than null, and build
     * never yields an absent value.
     */
    public static class Builder
    {
        public boolean supportsTrickplay;
        
        public TrickplaySettings build() {
            return new TrickplaySettings(this);
        }
    }

    /**
     * Has no sub-parsers or state beyond what the base class holds, since the one field is read
     * with a static helper.
     */
    public static class Parser extends JacksonJsonParserBase<TrickplaySettings> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public TrickplaySettings parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final String parseTreeTraceKey = "TrickplaySettings:ParseTree";
            // Starts a trace for the tree parse and closes it in the finally block whatever
            // happens.
            final Object traceToken = serviceTypesProxy.beginTrace(parseTreeTraceKey);
            try {
                return this.parseInternal(jsonNode);
            }
            finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }
        
        @Override
        @Nonnull
        public TrickplaySettings parse(@Nonnull final JsonParser trickplaySettingsParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final String parseTraceKey = "TrickplaySettings:Parse";
            final Object traceToken = serviceTypesProxy.beginTrace(parseTraceKey);
            try {
                return this.parseInternal(trickplaySettingsParser);
            }
            finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }
        
        @Nonnull
        private TrickplaySettings parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A non-object node throws to the caller, because this check is outside the per-field
            // try.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TrickplaySettings");
            final Builder builder = new Builder();
            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String entityName = iterator.next();
                final JsonNode json = jsonNode.get(entityName);
                try {
                    final String s = entityName;
                    // Hash dispatch confirmed by equals; any other name is ignored on the tree
                    // path.
                    switch (s.hashCode()) {
                        case -876940573: {
                            if (!s.equals("supportsTrickplay")) {
                                break;
                            }
                            // A primitive cannot hold null, so null is treated as a contract error
                            // instead of being stored. The catch below logs it. For
                            // {"supportsTrickplay": null}, the result has supportsTrickplay false.
                            if (json.isNull()) {
                                throw new JsonContractException("primitive field supportsTrickplay can't be null");
                            }
                            // Reads the boolean through SimpleParsers; a JsonContractException
                            // from it is logged below and leaves the flag at its previous value.
                            builder.supportsTrickplay = SimpleParsers.parsePrimitiveBoolean(json);
                            break;
                        }
                    }
                }
                catch (JsonContractException jce) {
                    // Logs the failure and keeps parsing the remaining fields instead of failing
                    // the whole object.
                    ServiceTypesProxy.getInstance().exception(jce, entityName +" failed to parse when parsing TrickplaySettings so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Always returns an instance; an empty object gives supportsTrickplay false.
            return builder.build();
        }

        @Nonnull
        private TrickplaySettings parseInternal(@Nonnull final JsonParser trickplaySettingsParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the stream to sit on START_OBJECT before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, trickplaySettingsParser.getCurrentToken(),
                    trickplaySettingsParser);
            // Advances one token per pass while JsonValidator.isInsideObject accepts it; non-name
            // tokens are passed over just below.
            while (JsonValidator.isInsideObject(trickplaySettingsParser.nextToken())) {
                if (trickplaySettingsParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String entityName = trickplaySettingsParser.getCurrentName();
                // Steps onto the value so the null test and the boolean reader both see the value
                // token, not the name.
                trickplaySettingsParser.nextToken();
                final JsonToken valueToken = trickplaySettingsParser.getCurrentToken();
                try {
                    final String s = entityName;
                    switch (s.hashCode()) {
                        case -876940573: {
                            if (!s.equals("supportsTrickplay")) {
                                break;
                            }
                            // Same null rule as the tree path: an explicit null is reported, and
                            // the flag stays false unless an earlier key had set it.
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field supportsTrickplay can't be null");
                            }
                            // The boolean reader consumes the value token, so the case continues
                            // past skipChildren.
                            builder.supportsTrickplay = SimpleParsers.parsePrimitiveBoolean(trickplaySettingsParser);
                            continue;
                        }
                        // Unknown names break out to skipChildren, which jumps over a nested
                        // object or array and leaves a scalar alone.
                        default: {
                            break;
                        }
                    }
                    // Unknown field: skip its value
                    trickplaySettingsParser.skipChildren();
                }
                catch (JsonContractException jce) {
                    // Logs the failing field and continues with the next token, so one bad value
                    // does not stop the parse.
                    ServiceTypesProxy.getInstance().exception(jce, entityName +" failed to parse when parsing TrickplaySettings so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns once the loop reaches this object's end, with supportsTrickplay false if it
            // was never set.
            return builder.build();
        }
    }
}
