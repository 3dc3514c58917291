/*
 * Holds an error code and a list of option strings as an immutable value, built from JSON by a
 * nested Parser that fills a public-field Builder. The Parser has two routes, a walk over a
 * JsonNode tree and a token-by-token read from a streaming JsonParser. Each route is wrapped in a
 * trace span and hands off to its own parseInternal. Both routes match field names the same way,
 * keep the last value seen for a repeated name, log a field that fails to parse and move on, and
 * check that both fields are set before build(). The private constructor rejects nulls, so every
 * instance has a non-null errorCode and options.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class CustomerTroubleshooting {
    public final String errorCode;
    public final ImmutableList<String> options;

    /**
     * Only Builder.build() reaches this constructor. Preconditions.checkNotNull throws
     * NullPointerException with the given message if either builder field is still null, so a
     * Builder with an unset field cannot produce an instance.
     */
    private CustomerTroubleshooting(Builder builder) {
        this.errorCode = Preconditions.checkNotNull(builder.errorCode, "Unexpected null field: errorCode");
        this.options = Preconditions.checkNotNull(builder.options, "Unexpected null field: options");
    }

    /**
     * Two instances are equal when errorCode and options are both equal, with the lists compared
     * element by element in order. hashCode uses the same two fields, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CustomerTroubleshooting)) {
            return false;
        }
        CustomerTroubleshooting customerTroubleshooting = (CustomerTroubleshooting) obj;
        return Objects.equal(this.errorCode, customerTroubleshooting.errorCode)
                && Objects.equal(this.options, customerTroubleshooting.options);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.errorCode, this.options);
    }

    @Override
    public String toString() {
        // Renders the simple class name with both fields, for example
        // CustomerTroubleshooting{errorCode=E1, options=[a, b]}.
        return MoreObjects.toStringHelper(this)
                .add("errorCode", this.errorCode)
                .add("options", this.options)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<CustomerTroubleshooting> {
        /**
         * Created once per Parser and reused for every parse. It reads a JSON array into an
         * ImmutableList, parsing each element with the same string parser used for errorCode.
         */
        private final ListParser<String> mcustomerTroubleshootingOptionsListParser =
                ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public CustomerTroubleshooting parse(@Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The trace opened here is closed in the finally block, so it ends whether
            // parseInternal returns or throws. The ParseTree tag separates this tree route from
            // the streaming Parse route below.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object beginTrace =
                    serviceTypesProxy.beginTrace("CustomerTroubleshooting:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Override
        @Nonnull
        public CustomerTroubleshooting parse(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object beginTrace =
                    serviceTypesProxy.beginTrace("CustomerTroubleshooting:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Nonnull
        private CustomerTroubleshooting parseInternal(@Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Rejects a node that is not an object, naming the type, before any field is read or a
            // Builder is touched.
            JsonParsingUtils.throwIfNotObject(jsonNode, "CustomerTroubleshooting");
            Builder builder = new Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldNode = jsonNode.get(fieldName);
                // Each field is parsed inside its own try, so a JsonContractException on one field
                // is logged and the loop goes on to the next. The failed field keeps whatever
                // value the builder already had, which is null if there was none.
                try {
                    // Field index: 0 = errorCode, 1 = options, anything else is ignored
                    char field = 65535;
                    // The int constant is only a quick first test; equals then confirms the exact
                    // name. A different name that reaches a matching hash still leaves field at
                    // 65535, and its value is ignored.
                    int hashCode = fieldName.hashCode();
                    if (hashCode != -1249474914) {
                        if (hashCode == 329035797 && fieldName.equals("errorCode")) {
                            field = 0;
                        }
                    } else if (fieldName.equals("options")) {
                        field = 1;
                    }
                    if (field == 0) {
                        // An explicit JSON null stores null, which the required-field check after
                        // the loop then reports. If errorCode appears twice, the later value
                        // overwrites the earlier one; the same holds for options.
                        builder.errorCode =
                                fieldNode.isNull()
                                        ? null
                                        : this.mstringParser.parse(fieldNode);
                    } else if (field == 1) {
                        builder.options =
                                fieldNode.isNull()
                                        ? null
                                        : this.mcustomerTroubleshootingOptionsListParser.parse(
                                                fieldNode);
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance()
                            .exception(
                                    e,
                                    fieldName
                                            + " failed to parse when parsing CustomerTroubleshooting so we may"
                                            + " drop this from the response (if field was required). Will try to"
                                            + " continue parsing.");
                }
            }
            // Both fields are required and are checked here with this parser and the field name
            // before build(). Without this check, the constructor would throw a plain
            // NullPointerException for a missing errorCode or options.
            JsonParsingUtils.checkNotNull(builder.errorCode, this, "errorCode");
            JsonParsingUtils.checkNotNull(builder.options, this, "options");
            return builder.build();
        }

        @Nonnull
        private CustomerTroubleshooting parseInternal(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The caller must leave the parser on this object's START_OBJECT token. From there the
            // loop advances one token at a time through the object's fields.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken nextToken = jsonParser.nextToken();
                // Each pass reads one token. Once a token is no longer inside the object, the
                // required fields are checked and the object is returned; apart from exceptions,
                // that is the loop's only exit.
                if (JsonValidator.isInsideObject(nextToken)) {
                    if (nextToken == JsonToken.FIELD_NAME) {
                        String currentName = jsonParser.getCurrentName();
                        // Moves from the field name onto its value, so the null test and the
                        // sub-parsers below start at the value token.
                        jsonParser.nextToken();
                        JsonToken currentToken = jsonParser.getCurrentToken();
                        try {
                            // Field index: 0 = errorCode, 1 = options, anything else is skipped
                            char field = 65535;
                            int hashCode = currentName.hashCode();
                            if (hashCode != -1249474914) {
                                if (hashCode == 329035797 && currentName.equals("errorCode")) {
                                    field = 0;
                                }
                            } else if (currentName.equals("options")) {
                                field = 1;
                            }
                            if (field == 0) {
                                builder.errorCode =
                                        currentToken == JsonToken.VALUE_NULL
                                                ? null
                                                : this.mstringParser.parse(jsonParser);
                            } else if (field != 1) {
                                // For an unrecognised name, skipChildren passes over a whole
                                // nested object or array, so the next nextToken lands on the
                                // following field name. For a scalar value it does nothing, and
                                // the next nextToken simply moves past it.
                                jsonParser.skipChildren();
                            } else {
                                builder.options =
                                        currentToken == JsonToken.VALUE_NULL
                                                ? null
                                                : this.mcustomerTroubleshootingOptionsListParser
                                                        .parse(jsonParser);
                            }
                        } catch (JsonContractException e) {
                            // Same per-field recovery as the tree route: the error is logged,
                            // reading continues with the next token, and the required-field check
                            // at the end decides whether the object can still be built.
                            ServiceTypesProxy.getInstance()
                                    .exception(
                                            e,
                                            currentName
                                                    + " failed to parse when parsing"
                                                    + " CustomerTroubleshooting so we may drop this from the"
                                                    + " response (if field was required). Will try to continue"
                                                    + " parsing.");
                        }
                    }
                } else {
                    JsonParsingUtils.checkNotNull(builder.errorCode, this, "errorCode");
                    JsonParsingUtils.checkNotNull(builder.options, this, "options");
                    return builder.build();
                }
            }
        }
    }

    /**
     * Mutable holder that the parsers fill field by field. It does no checking of its own, so both
     * fields must be set before build() or the constructor throws.
     */
    public static class Builder {
        public String errorCode;
        public ImmutableList<String> options;

        public CustomerTroubleshooting build() {
            return new CustomerTroubleshooting(this);
        }
    }
}
