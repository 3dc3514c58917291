/*
 * Wraps an optional list of Download entries read from a JSON object's downloadActions field. Its
 * Parser reads either a Jackson tree node or a streaming JsonParser, each inside a named trace,
 * and delegates the array to a ListParser built around Download.Parser, so each element goes
 * through the same field-by-field rules as a single Download. Results pass through a mutable
 * Builder whose build() wraps the list in a Guava Optional. A missing, null or contract-failing
 * downloadActions field leaves the list absent while parsing of the enclosing object goes on.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.download;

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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class DownloadActions
{
    //download actions
    public final Optional<ImmutableList<Download>> downloadActions;

    /**
     * Optional.fromNullable turns a null builder list into absent, and a non-null list reference
     * is stored as given.
     */
    private DownloadActions(final Builder builder){
        this.downloadActions = Optional.fromNullable(builder.downloadActions);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DownloadActions)) {
            return false;
        }
        DownloadActions actions = (DownloadActions) other;
        // Two instances are equal when both lists are absent, or when both are present and equal
        // element by element in order through Download.equals.
        return Objects.equal(downloadActions, actions.downloadActions);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(downloadActions);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("downloadActions", downloadActions).toString();
    }

    public static class Parser extends JacksonJsonParserBase<DownloadActions> {
        private final ListParser<Download> mDownloadActionsListParser;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // A single Download.Parser, and so a single set of child parsers, serves every element
            // of every list this parser reads.
            mDownloadActionsListParser = ListParser.newParser(new Download.Parser(objectMapper));
        }


        @Override
        @Nonnull
        public DownloadActions parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy myServiceTypesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally pairs every beginTrace with an endTrace even when
            // parseInternal throws.
            final Object token = myServiceTypesProxy.beginTrace("DownloadActions:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                myServiceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public DownloadActions parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy myServiceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = myServiceTypesProxy.beginTrace("DownloadActions:Parse");
            try {
                return parseInternal(parser);
            } finally {
                myServiceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private DownloadActions parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The node must be an object; the switch below leaves every field other than
            // downloadActions untouched.
            JsonParsingUtils.throwIfNotObject(node, "DownloadActions");
            Builder builder = new Builder();
            Iterator<String> nodeIter = node.fieldNames();
            while (nodeIter.hasNext()) {
                String fieldName = nodeIter.next();
                JsonNode value = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "downloadActions":
                            // An explicit null skips the list parser and stores null, which gives
                            // an absent Optional after build().
                            builder.downloadActions = value.isNull() ? null : mDownloadActionsListParser.parse(value);
                            break;
                        default:
                            break;
                    }
                } catch(JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DownloadActions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }


        @Nonnull
        private DownloadActions parseInternal(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            Builder builder = new Builder();

            // Requires the caller to have positioned the parser on this object's START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                // nextToken() advances into the object; stop once it is no longer inside it.
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                // Any token other than a field name is skipped without reading a value.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                String fieldName = parser.getCurrentName();
                // Steps onto the value so that the list parser starts at the array's opening token
                // and the null test can see VALUE_NULL.
                token = parser.nextToken();
                try {
                    switch(fieldName) {
                        case "downloadActions":
                            builder.downloadActions = token == JsonToken.VALUE_NULL ? null : mDownloadActionsListParser.parse(parser);
                            break;
                        default:
                            // Consumes an unknown field's whole nested value so the loop resumes
                            // at this object's next field name.
                            parser.skipChildren();
                            break;
                    }
                } catch(JsonContractException jce){
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DownloadActions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /**
     * A builder responsible for creating {@link DownloadActions} by declarative fashion.
     */
    public static class Builder {
        /**
         * The parsers set this directly, and leaving it null makes the list absent after build().
         */
        public ImmutableList<Download> downloadActions;

        /**
         * Builds an immutable {@link DownloadActions}.
         *
         * @return an instance of {@link DownloadActions}
         */
        public DownloadActions build() {
            // Returns a new DownloadActions on each call, built from the builder's current list.
            return new DownloadActions(this);
        }
    }

}
