/*
 * Holds an immutable record of four optional text values (location, body, title and a list of
 * actions) and converts it to and from JSON. Parser reads either a Jackson tree or a streaming
 * parser and fills a mutable Builder one key at a time. Builder.build wraps each value with
 * Optional.fromNullable, so a missing key and a key set to JSON null both end up absent. A value
 * that breaks its contract is reported through ServiceTypesProxy and left unset while the
 * remaining keys are still read. Generator writes back only the present values, so absent fields
 * vanish from the output instead of appearing as null.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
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
 * <p>Message.</p>
 */
public class Message {

    /**
     * Content location.
     */
    public final Optional<String> location;


    /**
     * Content body.
     */
    public final Optional<String> body;


    /**
     * List of actions.
     */
    public final Optional<ImmutableList<String>> actions;


    /**
     * Content title.
     */
    public final Optional<String> title;


    /**
     * Reads each builder field once and wraps it, so a null becomes an absent Optional; the new
     * Message keeps the builder's references, and reassigning a builder field afterward leaves an
     * already built Message unchanged.
     */
    private Message(final Builder builder)
    {

        this.location = Optional.fromNullable(builder.location);
        this.body = Optional.fromNullable(builder.body);
        this.actions = Optional.fromNullable(builder.actions);
        this.title = Optional.fromNullable(builder.title);

    }

    /**
     * Public mutable fields let the parsers assign values directly; any field still null when
     * build is called becomes absent, and the same builder can be built more than once.
     */
    public static class Builder
    {

        public String location;
        public String body;
        public ImmutableList<String> actions;
        public String title;


        public Message build() {
            return new Message(this);
        }

    }


    /**
     * Two messages are equal only when all four Optionals match by content, so an absent field
     * never equals a present one, not even one holding an empty string.
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Message)) {
            return false;
        }
        final Message other = (Message)obj;
        return Objects.equal(this.location, other.location)
                               && Objects.equal(this.body, other.body)
                               && Objects.equal(this.actions, other.actions)
                               && Objects.equal(this.title, other.title)
        ;

    }

    /**
     * Generates a hash code for this instance.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares, which keeps equal messages at equal
        // hash codes.
        return Objects.hashCode(
                location,
                body,
                actions,
                title
        );
    }

    /**
     * Prints each Optional as it stands, so absent fields still appear in the text.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("location", location)
                .add("body", body)
                .add("actions", actions)
                .add("title", title)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<Message> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * The token from beginTrace goes to endTrace in the finally block, so the trace is closed
         * even when parsing throws.
         */
        @Override
        @Nonnull
        public Message parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("Message:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Same tracing as the tree variant, under its own label, around the streaming parse.
         */
        @Override
        @Nonnull
        public Message parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("Message:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private Message parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Runs before a builder is made, so a node that is not an object stops the parse under
            // the name Message.
            JsonParsingUtils.throwIfNotObject(node, "Message");
            final Builder builder = new Builder();
            String fieldName;
            JsonNode fieldValue;
            // The tree allows random access, so keys are visited in the node's order and unknown
            // keys need no skipping; the default branch simply ignores them.
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                fieldName = fieldNames.next();
                fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "location":
                            // An explicit JSON null stores null, which build turns into an absent
                            // Optional, the same result as leaving the key out.
                            builder.location = (fieldValue.isNull() ? null : mstringTypeParser.parse(fieldValue));
                            break;
                        case "body":
                            builder.body = (fieldValue.isNull() ? null : mstringTypeParser.parse(fieldValue));
                            break;
                        case "actions":
                            // actions is read through a list parser built around the string
                            // parser, giving an ImmutableList of strings.
                            builder.actions = (fieldValue.isNull() ? null : mStringListParser.parse(fieldValue));
                            break;
                        case "title":
                            builder.title = (fieldValue.isNull() ? null : mstringTypeParser.parse(fieldValue));
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught: the failing field keeps whatever the
                    // builder already held and the loop moves on, while an IOException still ends
                    // the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName+" failed to parse when parsing Message so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Message parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The streaming parser must already sit on the object's opening token when this is
            // called; the check compares the current token against START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                final JsonToken token = parser.nextToken();
                // Each pass reads one token, and the loop ends once isInsideObject rejects it.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // only field names start a value to read
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name onto its value, so each value parser below starts on
                // the value's first token.
                parser.nextToken();
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    // If a key appears twice, the later value overwrites the earlier one in the
                    // builder.
                    switch (fieldName) {
                        case "location":
                            builder.location = (fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTypeParser.parse(parser));
                            break;
                        case "body":
                            builder.body = (fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTypeParser.parse(parser));
                            break;
                        case "actions":
                            builder.actions = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringListParser.parse(parser));
                            break;
                        case "title":
                            builder.title = (fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTypeParser.parse(parser));
                            break;
                        default:
                            // skipChildren passes over a whole nested object or array of an
                            // unknown key and does nothing for a scalar, so the next nextToken
                            // lands on the following field name; for
                            // {"extra":{"a":1},"title":"Hi","body":null} the inner a is never read
                            // as a field, title becomes Hi and body stays absent.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName+" failed to parse when parsing Message so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * String collection type parser. Used internally.
         */
        private final ListParser<String> mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        
        /**
         * String parser. Used internally.
         */
        private final SimpleParsers.StringParser mstringTypeParser = SimpleParsers.StringParser.INSTANCE;
            
    }

    /**
     * generate wraps writeFields in braces to produce one JSON object per Message.
     */
    public static class Generator implements JacksonJsonGenerator<Message> {

        @Override
        public void generate(final Message type, final JsonGenerator jgen) throws IOException {
            jgen.writeStartObject();
            writeFields(type, jgen);
            jgen.writeEndObject();
        }

        /**
         * Writes the present fields in the fixed order location, body, actions, title, without
         * braces, so a caller can add them to an object it has already started; an absent field is
         * left out rather than written as null, so parsing {"body":null} and generating again
         * gives {}.
         */
        public void writeFields(final Message type, final JsonGenerator jgen) throws IOException {

            if (type.location.isPresent()) {
                jgen.writeFieldName("location");
                mstringTypeGenerator.generate(type.location.get(), jgen);
            }
            if (type.body.isPresent()) {
                jgen.writeFieldName("body");
                mstringTypeGenerator.generate(type.body.get(), jgen);
            }
            // actions is written as a JSON array through the list generator built around the
            // string generator.
            if (type.actions.isPresent()) {
                jgen.writeFieldName("actions");
                mStringListGenerator.generate(type.actions.get(), jgen);
            }
            if (type.title.isPresent()) {
                jgen.writeFieldName("title");
                mstringTypeGenerator.generate(type.title.get(), jgen);
            }
        }

        /**
         * String collection type generator. Used internally.
         */
        private final ListGenerator<String> mStringListGenerator = ListGenerator.newGenerator(SimpleGenerators.StringGenerator.INSTANCE);
        
        /**
         * String generator. Used internally.
         */
        private final SimpleGenerators.StringGenerator mstringTypeGenerator = SimpleGenerators.StringGenerator.INSTANCE;
            
    }

}
