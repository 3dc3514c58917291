/*
 * A retryable error type whose only parsed content is a message, read from JSON into the message
 * field of the inherited RetryableException.Builder. There are two parse routes, one over a tree
 * node and one over a streaming parser. Both map the message field with a shared string parser,
 * ignore other fields, and build through a constructor that passes the builder up to
 * RetryableException. Each public parse is wrapped in a ServiceTypesProxy trace.
 */
package com.amazon.atv.parentalcontrols;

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
 * All state lives in RetryableException; this class adds no fields of its own.
 */
public class DependencyException extends RetryableException {
    private DependencyException(DependencyException.Builder builder) {
        super(builder);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DependencyException)) {
            return false;
        } else {
            DependencyException other = (DependencyException)o;
            // After the type check, equality is left entirely to RetryableException.equals.
            return super.equals(o);
        }
    }

    public int hashCode() {
        // Guava hashes a one-element array as 31 + super.hashCode(), so a superclass hash of 5
        // gives 36, and equal objects still get equal hashes.
        return Objects.hashCode(new Object[]{super.hashCode()});
    }

    public String toString() {
        // Prints only the class name with empty braces, DependencyException{}, and leaves out the
        // message.
        return MoreObjects.toStringHelper(this).toString();
    }

    public static class Builder extends RetryableException.Builder {
        public Builder() {
        }

        public DependencyException build() {
            return new DependencyException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DependencyException> {
        /**
         * Holds the shared StringParser.INSTANCE rather than creating a new parser for each
         * instance.
         */
        private final SimpleParsers.StringParser merrorMessageParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            this.merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        public DependencyException parse(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The finally block makes sure endTrace runs for this timer even when parsing throws.
            Object timer = stp.beginTrace("DependencyException:ParseTree");

            DependencyException result;
            try {
                result = this.parseInternal(tree);
            } finally {
                stp.endTrace(timer);
            }

            return result;
        }

        @Nonnull
        public DependencyException parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object timer = stp.beginTrace("DependencyException:Parse");

            DependencyException result;
            try {
                result = this.parseInternal(parser);
            } finally {
                stp.endTrace(timer);
            }

            return result;
        }

        @Nonnull
        private DependencyException parseInternal(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            // The tree must be an object; any field other than message is ignored.
            JsonParsingUtils.throwIfNotObject(tree, "DependencyException");
            DependencyException.Builder builder = new DependencyException.Builder();
            Iterator<String> fieldNamesIt = tree.fieldNames();

            while(fieldNamesIt.hasNext()) {
                String attributeName = fieldNamesIt.next();
                JsonNode attributeNode = tree.get(attributeName);

                try {
                    byte fieldIndex = -1;
                    // The hash narrows the name and equals confirms it; fieldIndex stays at -1 for
                    // any other name, so nothing is set.
                    switch(attributeName.hashCode()) {
                        case 954925063:
                            if (attributeName.equals("message")) {
                                fieldIndex = 0;
                            }
                        default:
                            switch(fieldIndex) {
                                case 0:
                                    // JSON null leaves message null, and no required-field check
                                    // follows, so {} builds an exception with no message.
                                    builder.message = attributeNode.isNull() ? null : this.merrorMessageParser.parse(attributeNode);
                            }
                    }
                } catch (JsonContractException e) {
                    // A failed message value is logged and parsing goes on, so the exception is
                    // still built with message left as it was.
                    ServiceTypesProxy.getInstance().exception(e, attributeName + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private DependencyException parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            DependencyException.Builder builder = new DependencyException.Builder();
            // Expects the parser on START_OBJECT; reading then consumes the whole object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while(true) {
                JsonToken attributeNameToken;
                JsonToken token;
                do {
                    if (!JsonValidator.isInsideObject(token = parser.nextToken())) {
                        return builder.build();
                    }
                } while(token != JsonToken.FIELD_NAME);

                String attributeName = parser.getCurrentName();
                // Moves onto the value so that its token type can be compared against VALUE_NULL.
                parser.nextToken();
                attributeNameToken = parser.getCurrentToken();

                try {
                    byte fieldIndex = -1;
                    switch(attributeName.hashCode()) {
                        case 954925063:
                            if (attributeName.equals("message")) {
                                fieldIndex = 0;
                            }
                        default:
                            switch(fieldIndex) {
                                case 0:
                                    builder.message = attributeNameToken == JsonToken.VALUE_NULL ? null : this.merrorMessageParser.parse(parser);
                                    break;
                                default:
                                    // Other fields are skipped: skipChildren jumps to the end of a
                                    // nested object or array, while a scalar is passed by the next
                                    // nextToken.
                                    parser.skipChildren();
                            }
                            continue;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, attributeName + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        }
    }
}
