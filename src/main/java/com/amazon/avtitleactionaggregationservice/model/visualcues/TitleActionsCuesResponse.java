/*
 * Holds the parsed cue data for one title, where every part is optional: title metadata, a list of
 * TitleActionAggregationException entries, acquisition, entitlement and title attributes. Its
 * nested Parser accepts either a Jackson tree or a streaming JsonParser and hands each recognised
 * field to a dedicated sub-parser. Results go into a mutable Builder, whose build call wraps every
 * value with Optional.fromNullable. Missing fields, JSON nulls and fields that fail their contract
 * check all end up absent. Contract failures are reported through ServiceTypesProxy while parsing
 * continues, and unrecognised fields are ignored. GetTitleActionsCuesResponse uses this parser for
 * each value of its identifier map.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avtitleactionaggregationservice.model.TitleActionAggregationException;
import com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition.Acquisition;
import com.amazon.avtitleactionaggregationservice.model.visualcues.entitlement.Entitlement;
import com.amazon.avtitleactionaggregationservice.model.visualcues.metadata.TitleMetadata;
import com.amazon.avtitleactionaggregationservice.model.visualcues.titleattributes.TitleAttributes;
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

public class TitleActionsCuesResponse {
    /** Contains metadata for the title. */
    public final Optional<TitleMetadata> titleMetadata;

    /** If there were any exceptions or errors, report diagnostic information */
    public final Optional<ImmutableList<TitleActionAggregationException>> exceptions;

    /** Contains acquisition information for the title */
    public final Optional<Acquisition> acquisition;

    /** Contains entitlement information for the title */
    public final Optional<Entitlement> entitlement;

    /** Contains information about the title. */
    public final Optional<TitleAttributes> titleAttributes;

    /**
     * Each of the five Builder values is wrapped on its own, so a response can carry exceptions
     * alongside partial data. An empty Builder gives five absent parts; for example, parsing {}
     * yields five absent Optionals.
     */
    private TitleActionsCuesResponse(@Nonnull Builder builder) {
        this.titleMetadata = Optional.fromNullable(builder.titleMetadata);
        this.exceptions = Optional.fromNullable(builder.exceptions);
        this.acquisition = Optional.fromNullable(builder.acquisition);
        this.entitlement = Optional.fromNullable(builder.entitlement);
        this.titleAttributes = Optional.fromNullable(builder.titleAttributes);
    }


    /**
     * Builder class for the TitleActionsCuesResponse
     */
    public static class Builder {
        /**
         * Assigned directly by the parser; any field still null at build time becomes absent.
         */
        public TitleMetadata titleMetadata;
        public ImmutableList<TitleActionAggregationException> exceptions;
        public Acquisition acquisition;
        public Entitlement entitlement;
        public TitleAttributes titleAttributes;

        /**
         * Each call creates a new instance with final fields from the current Builder values, so
         * the Builder can be changed and built again.
         */
        public TitleActionsCuesResponse build() {
            return new TitleActionsCuesResponse(this);
        }
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof TitleActionsCuesResponse)) {
            return false;
        }
        final TitleActionsCuesResponse other = (TitleActionsCuesResponse) object;
        // All five Optionals take part, the same set hashCode uses, so responses equal here also
        // hash alike. A present empty exceptions list is not equal to an absent one.
        return Objects.equal(titleMetadata, other.titleMetadata) &&
                Objects.equal(exceptions, other.exceptions) &&
                Objects.equal(acquisition, other.acquisition) &&
                Objects.equal(entitlement, other.entitlement) &&
                Objects.equal(titleAttributes, other.titleAttributes);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(titleMetadata, exceptions, acquisition, entitlement, titleAttributes);
    }

    @Override
    public String toString() {
        // Prints the Optional wrappers themselves, so absent parts show as Optional.absent() and
        // present ones as Optional.of(...).
        return MoreObjects.toStringHelper(this)
                .add("titleMetadata", titleMetadata)
                .add("exceptions", exceptions)
                .add("acquisition", acquisition)
                .add("entitlement", entitlement)
                .add("titleAttributes", titleAttributes)
                .toString();
    }

    /**
     * Parses a fully constructed TitleActionsCuesResponse
     */
    public static class Parser extends JacksonJsonParserBase<TitleActionsCuesResponse> {
        /**
         * All five sub-parsers are created once in the constructor from the same ObjectMapper and
         * reused across every parse call on this Parser.
         */
        private final Acquisition.Parser mAcquisitionParser;
        private final TitleMetadata.Parser mTitleMetadataParser;
        private final ListParser<TitleActionAggregationException> mExceptionListParser;
        private final Entitlement.Parser mEntitlementParser;
        private final TitleAttributes.Parser mTitleAttributesParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAcquisitionParser = new Acquisition.Parser(objectMapper);
            mTitleMetadataParser = new TitleMetadata.Parser(objectMapper);
            // Wraps TitleActionAggregationException.Parser in a ListParser to produce the
            // ImmutableList stored in exceptions.
            mExceptionListParser = ListParser.newParser(new TitleActionAggregationException.Parser(objectMapper));
            mEntitlementParser = new Entitlement.Parser(objectMapper);
            mTitleAttributesParser = new TitleAttributes.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public TitleActionsCuesResponse parse(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Uses the same begin and end pattern as the streaming overload but with its own
            // label, and the finally block ends the trace even when parsing throws.
            Object trace = serviceTypesProxy.beginTrace("TitleActionsCuesResponse:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public TitleActionsCuesResponse parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("TitleActionsCuesResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private TitleActionsCuesResponse parseInternal(@Nonnull final JsonNode root)
                throws IOException, JsonContractException {
            // A non-object root fails the whole call before any field is read. Errors inside a
            // field, by contrast, are handled field by field below.
            JsonParsingUtils.throwIfNotObject(root, "TitleActionsCuesResponse");

            final Builder mBuilder = new Builder();
            final Iterator<String> fieldIterator = root.fieldNames();

            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                // Field names from a tree object are unique, so each case runs at most once per
                // object.
                final JsonNode fieldNode = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "titleMetadata":
                            // Checking isNull first keeps JSON null away from the sub-parsers. For
                            // example, {"titleMetadata": null, "entitlement": {...}} gives an
                            // absent titleMetadata and, if the entitlement object parses, a
                            // present entitlement.
                            mBuilder.titleMetadata = fieldNode.isNull() ? null : mTitleMetadataParser.parse(fieldNode);
                            break;
                        case "exceptions":
                            mBuilder.exceptions = fieldNode.isNull() ? null : mExceptionListParser.parse(fieldNode);
                            break;
                        case "acquisition":
                            mBuilder.acquisition = fieldNode.isNull() ? null : mAcquisitionParser.parse(fieldNode);
                            break;
                        case "entitlement":
                            mBuilder.entitlement = fieldNode.isNull() ? null : mEntitlementParser.parse(fieldNode);
                            break;
                        case "titleAttributes":
                            mBuilder.titleAttributes =
                                    fieldNode.isNull() ? null : mTitleAttributesParser.parse(fieldNode);
                            break;
                        default:
                            // Currently ignoring any fields not listed
                            break;
                    }

                } catch (JsonContractException je) {
                    // Catching per field means a bad acquisition, for example, leaves acquisition
                    // null while titleMetadata, entitlement and the other fields still parse.
                    // IOException is not caught and ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(je, fieldName +
                        " failed to parse when parsing TitleActionsCuesResponse so we may drop this from " +
                        "the response (if field was required). Will try to continue parsing.");
                }
            }

            return mBuilder.build();
        }

        @Nonnull
        private TitleActionsCuesResponse parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder mBuilder = new Builder();
            final JsonToken rootToken = parser.getCurrentToken();
            // The caller must have moved the parser onto this object's START_OBJECT token before
            // calling; any other current token fails this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, rootToken, parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop exits on the first token that JsonValidator.isInsideObject rejects, and
                // tokens that pass but are not field names are passed over by the check below.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // After this step the parser sits on the value's first token (VALUE_NULL, a
                    // scalar, START_OBJECT or START_ARRAY), which is where each sub-parser begins.
                    parser.nextToken();
                    JsonToken currentToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "titleMetadata":
                                // For a null value nothing more is read, since VALUE_NULL is one
                                // token and the next loop step moves straight to the following
                                // field.
                                mBuilder.titleMetadata =
                                        currentToken == JsonToken.VALUE_NULL
                                                ? null : mTitleMetadataParser.parse(parser);
                                break;
                            case "exceptions":
                                mBuilder.exceptions =
                                        currentToken == JsonToken.VALUE_NULL
                                                ? null : mExceptionListParser.parse(parser);
                                break;
                            case "acquisition":
                                mBuilder.acquisition =
                                        currentToken == JsonToken.VALUE_NULL
                                                ? null : mAcquisitionParser.parse(parser);
                                break;
                            case "entitlement":
                                mBuilder.entitlement =
                                        currentToken == JsonToken.VALUE_NULL
                                                ? null : mEntitlementParser.parse(parser);
                                break;
                            case "titleAttributes":
                                mBuilder.titleAttributes =
                                        currentToken == JsonToken.VALUE_NULL
                                                ? null : mTitleAttributesParser.parse(parser);
                                break;
                            default:
                                // Currently ignoring any fields not listed
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException je) {
                        // Repeated keys in the stream are handled in order: a later good value
                        // replaces an earlier one, and a later failing one keeps the earlier
                        // value.
                        ServiceTypesProxy.getInstance().exception(je, fieldName +
                                " failed to parse when parsing TitleActionsCuesResponse so we may drop this from " +
                                "the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Any of the five fields that was not seen or did not parse stays null in the builder
            // and becomes absent here.
            return mBuilder.build();
        }
    }
}
