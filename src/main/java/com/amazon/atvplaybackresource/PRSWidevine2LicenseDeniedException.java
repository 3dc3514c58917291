/*
 * Defines a dependency exception for a denied Widevine 2 license, together with a JSON parser that
 * builds it. The class adds no fields. Equality and hashing defer to the parent, and construction
 * goes only through the Builder. The Parser takes either a tree node or a streaming parser and
 * fills the inherited builder fields downstreamReason, errorCode, type and message. Null values
 * become null and unknown keys are ignored. A field that fails its contract is reported through
 * ServiceTypesProxy, and parsing continues with the next field.
 */
package com.amazon.atvplaybackresource;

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

/**
 * Dependency exception for a denied Widevine 2 license.
 */
public class PRSWidevine2LicenseDeniedException extends PRSDependencyException {
    /**
     * Private constructor reached only through Builder.build(); all state is handled by the parent
     * constructor.
     */
    private PRSWidevine2LicenseDeniedException(final Builder builder) {
        super(builder);
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        
        // Rejects other types before deferring to the parent. When this object is the receiver, a
        // plain parent instance is never equal to it.
        if (!(other instanceof PRSWidevine2LicenseDeniedException)) {
            return false;
        }

        final PRSWidevine2LicenseDeniedException rhs = (PRSWidevine2LicenseDeniedException) other;
        // Equality rests wholly on the parent fields, since this class declares none.
        return super.equals(other);
    }
    
    @Override
    public int hashCode() {
        // Wraps the parent hash in a one-element Guava hash, giving 31 + super.hashCode(); a
        // parent hash of 10 gives 41. This matches equals because equal objects share the parent
        // hash.
        return Objects.hashCode(super.hashCode());
    }
    
    @Override
    public String toString() {
        // With no fields added, this prints just the simple class name and empty braces, e.g.
        // PRSWidevine2LicenseDeniedException{}.
        return MoreObjects.toStringHelper(this)
                .toString();
    }
    
    /**
     * Adds only a covariant build(); the field values are the inherited builder fields the parser
     * sets.
     */
    public static class Builder extends PRSDependencyException.Builder {
        
        /**
         * Creates an instance of {@link PRSWidevine2LicenseDeniedException}
         * @return the immutable object
         */
        @Override
        @Nonnull
        public PRSWidevine2LicenseDeniedException build() {
            return new PRSWidevine2LicenseDeniedException(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<PRSWidevine2LicenseDeniedException> {
        /**
         * Both parser fields refer to the same shared string parser instance; the error message
         * uses the second.
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public PRSWidevine2LicenseDeniedException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            // Wraps tree parsing in a trace, and the finally block ends it even when parseInternal
            // throws.
            final Object parentTrace = traceProxy.beginTrace("PRSWidevine2LicenseDeniedException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                traceProxy.endTrace(parentTrace);
            }
        }

        @Override
        @Nonnull
        public PRSWidevine2LicenseDeniedException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            final Object parentTrace = traceProxy.beginTrace("PRSWidevine2LicenseDeniedException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                traceProxy.endTrace(parentTrace);
            }
        }

        @Nonnull
        private PRSWidevine2LicenseDeniedException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Fails fast on any node that is not a JSON object.
            JsonParsingUtils.throwIfNotObject(node, "PRSWidevine2LicenseDeniedException");
            final PRSWidevine2LicenseDeniedException.Builder builder = new PRSWidevine2LicenseDeniedException.Builder();
            String name;
            JsonNode fieldValue;
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                name = fieldNames.next();
                fieldValue = node.get(name);
                try {
                    // Each case ends in continue, which goes to the next field name; names outside
                    // the four cases fall to default and are dropped.
                    switch (name) {
                        case "downstreamReason":
                            // A JSON null stores null without invoking the parser; a key that is
                            // absent leaves the builder field at its default.
                            builder.downstreamReason = (fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue));
                            continue;
                        
                        case "errorCode":
                            builder.errorCode = (fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue));
                            continue;
                        
                        case "type":
                            builder.type = (fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue));
                            continue;
                        
                        case "message":
                            builder.message = (fieldValue.isNull() ? null : this.merrorMessageParser.parse(fieldValue));
                            continue;
                        
                        default:
                            continue;
                    }
                }
                catch (JsonContractException e) {
                    // The failing field keeps its earlier value and parsing goes on; only
                    // JsonContractException is caught here, so IO errors still escape.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PRSWidevine2LicenseDeniedException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Always builds once the loop finishes, even if some or all fields failed.
            return builder.build();
        }

        @Nonnull
        private PRSWidevine2LicenseDeniedException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PRSWidevine2LicenseDeniedException.Builder builder = new PRSWidevine2LicenseDeniedException.Builder();
            // Precondition: the parser must sit on the object's start token before this call.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            String name;
            JsonToken fieldToken;
            JsonToken token;
            while (true) {
                token = parser.nextToken();
                // Leaves the loop once the validator reports that parsing has left this object.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Skips any token that is not a field name, so values are read only after their
                // name.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                name = parser.getCurrentName();
                // Advances from the name to its value; fieldToken is the value's first token.
                parser.nextToken();
                fieldToken = parser.getCurrentToken();
                try {
                    switch (name) {
                        case "downstreamReason":
                            // Example: "errorCode": null stores null, while "errorCode": "E1"
                            // reads "E1". For a duplicate key the last value wins.
                            builder.downstreamReason = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.mstringTargetParser.parse(parser));
                            continue;
                        case "errorCode":
                            builder.errorCode = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.mstringTargetParser.parse(parser));
                            continue;
                        case "type":
                            builder.type = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.mstringTargetParser.parse(parser));
                            continue;
                        case "message":
                            builder.message = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.merrorMessageParser.parse(parser));
                            continue;
                    }
                    // Reached only for unknown names. skipChildren consumes a nested object or
                    // array so the loop resumes at the next field, and it has no effect on a
                    // scalar value.
                    parser.skipChildren();
                }
                catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PRSWidevine2LicenseDeniedException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds from whatever was collected when the loop left the object.
            return builder.build();
        }
        
    }
}
