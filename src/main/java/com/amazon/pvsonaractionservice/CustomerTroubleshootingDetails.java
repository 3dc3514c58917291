/*
 * Holds a required list of instruction strings and an optional hyperlink string as an immutable
 * value, built from JSON by a nested Parser that fills a public-field Builder. The Parser reads
 * either a JsonNode tree or a streaming JsonParser, wraps each route in a trace span and delegates
 * to a matching parseInternal. Each parseInternal recognises two field names, keeps the last value
 * of a repeated name, logs and passes over a field that fails to parse, and checks only
 * instructions before build(). A missing or null hyperlink becomes Optional.absent() rather than
 * an error.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class CustomerTroubleshootingDetails {
    /**
     * Absent whenever the builder held no hyperlink, for example when the key was missing, was
     * JSON null, or failed to parse with no earlier value.
     */
    public final Optional<String> customerServiceHyperlink;
    public final ImmutableList<String> instructions;

    /**
     * Only instructions is mandatory. Preconditions throws NullPointerException if it is null,
     * while Optional.fromNullable turns a null hyperlink into Optional.absent().
     */
    private CustomerTroubleshootingDetails(Builder builder) {
        this.instructions =
                Preconditions.checkNotNull(builder.instructions, "Unexpected null field: instructions");
        this.customerServiceHyperlink = Optional.fromNullable(builder.customerServiceHyperlink);
    }

    /**
     * Equality and hashCode both use the two fields. An absent hyperlink equals only another
     * absent one, while Optional.of("x") equals Optional.of("x").
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CustomerTroubleshootingDetails)) {
            return false;
        }
        CustomerTroubleshootingDetails customerTroubleshootingDetails =
                (CustomerTroubleshootingDetails) obj;
        return Objects.equal(this.instructions, customerTroubleshootingDetails.instructions)
                && Objects.equal(
                        this.customerServiceHyperlink, customerTroubleshootingDetails.customerServiceHyperlink);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.instructions, this.customerServiceHyperlink);
    }

    @Override
    public String toString() {
        // Produces output such as CustomerTroubleshootingDetails{instructions=[a],
        // customerServiceHyperlink=Optional.absent()}.
        return MoreObjects.toStringHelper(this)
                .add("instructions", this.instructions)
                .add("customerServiceHyperlink", this.customerServiceHyperlink)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<CustomerTroubleshootingDetails> {
        /**
         * Created once per Parser and reused. It reads a JSON array into an ImmutableList of
         * strings, parsing each element with the same string parser used for the hyperlink.
         */
        private final ListParser<String> mcustomerTroubleshootingDetailsInstructionsListParser =
                ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public CustomerTroubleshootingDetails parse(@Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The finally block closes the trace even when parseInternal throws. The ParseTree tag
            // marks this tree route, and Parse marks the streaming route below.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object beginTrace =
                    serviceTypesProxy.beginTrace("CustomerTroubleshootingDetails:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Override
        @Nonnull
        public CustomerTroubleshootingDetails parse(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object beginTrace = serviceTypesProxy.beginTrace("CustomerTroubleshootingDetails:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Nonnull
        private CustomerTroubleshootingDetails parseInternal(@Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Fails fast on any node that is not a JSON object, before a Builder is created.
            JsonParsingUtils.throwIfNotObject(jsonNode, "CustomerTroubleshootingDetails");
            Builder builder = new Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldNode = jsonNode.get(fieldName);
                // A JsonContractException is caught per field, so one bad value is logged and the
                // remaining fields are still read. The failed field keeps its previous builder
                // value, or null.
                try {
                    // Field index: 0 = instructions, 1 = customerServiceHyperlink, anything else is ignored
                    char field = 65535;
                    // The int constant only narrows the candidates; equals confirms the exact
                    // name. A non-matching name leaves field at 65535, so its value is dropped.
                    int hashCode = fieldName.hashCode();
                    if (hashCode != -686279377) {
                        if (hashCode == 757376421 && fieldName.equals("instructions")) {
                            field = 0;
                        }
                    } else if (fieldName.equals("customerServiceHyperlink")) {
                        field = 1;
                    }
                    if (field == 0) {
                        // An explicit null clears instructions, and the required check after the
                        // loop then reports it. A later duplicate key overwrites an earlier value.
                        builder.instructions =
                                fieldNode.isNull()
                                        ? null
                                        : this.mcustomerTroubleshootingDetailsInstructionsListParser.parse(
                                                fieldNode);
                    } else if (field == 1) {
                        // Null is allowed here and ends up as Optional.absent(), so no check
                        // follows for this field.
                        builder.customerServiceHyperlink =
                                fieldNode.isNull() ? null : this.mstringParser.parse(fieldNode);
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance()
                            .exception(
                                    e,
                                    fieldName
                                            + " failed to parse when parsing CustomerTroubleshootingDetails so we"
                                            + " may drop this from the response (if field was required). Will try"
                                            + " to continue parsing.");
                }
            }
            // Only instructions is verified before build(). The hyperlink may stay null because
            // the constructor wraps it in an Optional instead of rejecting it.
            JsonParsingUtils.checkNotNull(builder.instructions, this, "instructions");
            return builder.build();
        }

        @Nonnull
        private CustomerTroubleshootingDetails parseInternal(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The caller must position the parser on the object's START_OBJECT token. Each loop
            // pass then reads the next token from there.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken nextToken = jsonParser.nextToken();
                // Any token still inside the object is handled below. The first token outside it
                // triggers the required check and the return, which is the loop's only normal
                // exit.
                if (JsonValidator.isInsideObject(nextToken)) {
                    if (nextToken == JsonToken.FIELD_NAME) {
                        String currentName = jsonParser.getCurrentName();
                        // Steps from the field name onto its value, so the VALUE_NULL test and the
                        // sub-parsers see the value token.
                        jsonParser.nextToken();
                        JsonToken currentToken = jsonParser.getCurrentToken();
                        try {
                            // Field index: 0 = instructions, 1 = customerServiceHyperlink, anything else is skipped
                            char field = 65535;
                            int hashCode = currentName.hashCode();
                            if (hashCode != -686279377) {
                                if (hashCode == 757376421 && currentName.equals("instructions")) {
                                    field = 0;
                                }
                            } else if (currentName.equals("customerServiceHyperlink")) {
                                field = 1;
                            }
                            if (field == 0) {
                                builder.instructions =
                                        currentToken == JsonToken.VALUE_NULL
                                                ? null
                                                : this.mcustomerTroubleshootingDetailsInstructionsListParser
                                                        .parse(jsonParser);
                            } else if (field != 1) {
                                // An unknown field's nested object or array is skipped in full,
                                // keeping the parser aligned on the next field name. A scalar
                                // needs no skip, because the following nextToken moves past it.
                                jsonParser.skipChildren();
                            } else {
                                // A VALUE_NULL token leaves the hyperlink null, which later
                                // becomes Optional.absent(). Any other token is read as a string.
                                builder.customerServiceHyperlink =
                                        currentToken == JsonToken.VALUE_NULL
                                                ? null
                                                : this.mstringParser.parse(jsonParser);
                            }
                        } catch (JsonContractException e) {
                            // The error is logged and reading resumes with the next token. A
                            // failed instructions field is then caught by the required check at
                            // the end.
                            ServiceTypesProxy.getInstance()
                                    .exception(
                                            e,
                                            currentName
                                                    + " failed to parse when parsing"
                                                    + " CustomerTroubleshootingDetails so we may drop this from the"
                                                    + " response (if field was required). Will try to continue"
                                                    + " parsing.");
                        }
                    }
                } else {
                    JsonParsingUtils.checkNotNull(builder.instructions, this, "instructions");
                    return builder.build();
                }
            }
        }
    }

    /**
     * Mutable holder that the parsers fill field by field. Only instructions must be set before
     * build(); customerServiceHyperlink may be left null.
     */
    public static class Builder {
        public String customerServiceHyperlink;
        public ImmutableList<String> instructions;

        public CustomerTroubleshootingDetails build() {
            return new CustomerTroubleshootingDetails(this);
        }
    }
}
