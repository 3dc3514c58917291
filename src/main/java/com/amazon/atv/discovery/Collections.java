/*
 * Holds one page of parsed collections: a required list of Collection entries and an optional
 * pagination action. The nested Parser reads either a Jackson tree node or a streaming JsonParser
 * into a mutable Builder, logs and skips any field that fails its contract check, and then
 * requires collectionList before calling build(). The private constructor is reachable only
 * through Builder.build(), and it throws NullPointerException when the list is null, so every
 * built instance has a non-null list.
 */
package com.amazon.atv.discovery;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collections for containing multiple collections
 */
public class Collections {
    /**
     * List of collections
     */
    @Nonnull
    public final ImmutableList<Collection> collectionList;
    /**
     * Absent when the input omits paginationLink or sends it as JSON null.
     */
    @Nonnull
    public final Optional<PaginationAction> paginationLink;

    /**
     * Constructor for Collections
     */
    private Collections(@Nonnull final Builder builder) {
        // Guava's checkNotNull throws NullPointerException with this message when the list is
        // null. An empty list, as from "collectionList": [], passes.
        this.collectionList = Preconditions.checkNotNull(builder.collectionList, "Unexpected null field: collectionList");
        this.paginationLink = Optional.fromNullable(builder.paginationLink);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(@Nullable final Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof Collections)) {
            return false;
        }

        final Collections other = (Collections)object;
        // Both fields are compared by value; the absent paginationLinks of two pages compare
        // equal.
        return Objects.equal(this.collectionList, other.collectionList)
            && Objects.equal(this.paginationLink, other.paginationLink);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pages hash equally.
        return Objects.hashCode(this.collectionList, this.paginationLink);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("collectionList", this.collectionList)
                .add("paginationLink", this.paginationLink).toString();
    }

    /**
     * Parser for {@code Collections}
     */
    public static class Parser extends JacksonJsonParserBase<Collections> {
        /**
         * Wraps Collection.Parser so that a JSON array is read one Collection per element.
         */
        private final ListParser<Collection> mCollectionListParser;
        private final PaginationAction.Parser mPaginationActionParser;

        /**
         * Creates a new instance of Parser
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mPaginationActionParser = new PaginationAction.Parser(objectMapper);
            this.mCollectionListParser = ListParser.newParser(new Collection.Parser(objectMapper));
        }

        /** {@inheritDoc} */
        @Override
        @Nonnull
        public Collections parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Separate trace labels for the tree and streaming entry points; endTrace sits in
            // finally, so a thrown parse still closes the trace.
            Object context = serviceTypesProxy.beginTrace("Collections:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(context);
            }
        }

        /** {@inheritDoc} */
        @Override
        @Nonnull
        public Collections parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object context = serviceTypesProxy.beginTrace("Collections:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(context);
            }
        }

        @Nonnull
        private Collections parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "Collections");
            final Collections.Builder builder = new Collections.Builder();

            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                // Each field has its own try, so a contract failure in paginationLink does not
                // discard an already parsed collectionList.
                try {
                    switch (fieldName) {
                        case "collectionList":
                            // An explicit null leaves collectionList null, which then fails the
                            // required check after the loop.
                            builder.collectionList = fieldValue.isNull() ? null : this.mCollectionListParser.parse(fieldValue);
                            break;
                        case "paginationLink":
                            builder.paginationLink = fieldValue.isNull() ? null : this.mPaginationActionParser.parse(fieldValue);
                            break;
                        default:
                            // Unknown fields are ignored
                            break;
                    }
                } catch (JsonContractException e) {
                    // Logs the failed field's name and carries on; the failed field keeps whatever
                    // value it had before.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Collections so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after all fields. If this check returns with a null list, build() below still
            // throws NullPointerException through the constructor's Preconditions check.
            JsonParsingUtils.checkNotNull(builder.collectionList, this, "collectionList");
            return builder.build();
        }

        @Nonnull
        private Collections parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Collections.Builder builder = new Collections.Builder();

            // The parser must be on the opening brace of this object before the first nextToken.
            JsonValidator.checkEqual(JsonToken.START_OBJECT,
                                     parser.getCurrentToken(),
                                     parser);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The name is taken before advancing, so the following nextToken leaves the parser
                // on the value that the sub-parser reads.
                final String fieldName = parser.getCurrentName();
                token = parser.nextToken();
                try {
                    switch (fieldName) {
                        case "collectionList":
                            // On VALUE_NULL no sub-parser runs; the null token is already
                            // consumed, and the list stays null for the required check.
                            builder.collectionList = token == JsonToken.VALUE_NULL
                                                     ? null
                                                     : this.mCollectionListParser.parse(parser);
                            break;
                        case "paginationLink":
                            builder.paginationLink = token == JsonToken.VALUE_NULL
                                                     ? null
                                                     : this.mPaginationActionParser.parse(parser);
                            break;
                        // skipChildren moves past an unknown object or array value, so the next
                        // field name is read correctly.
                        default:
                            // Unknown fields are skipped
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Collections so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required check as the tree path, applied after the closing token of the object.
            JsonParsingUtils.checkNotNull(builder.collectionList, this, "collectionList");
            return builder.build();
        }
    }

    /**
     * Builder for {@code Collections}
     */
    public static class Builder {
        /**
         * The builder starts with both fields null; the parser assigns them directly, and a later
         * duplicate key overwrites an earlier one.
         */
        @Nullable
        public ImmutableList<Collection> collectionList = null;
        @Nullable
        public PaginationAction paginationLink = null;

        /**
         * Creates a new Builder instance
         */
        public Builder() {
        }

        /**
         * Constructs a {@code Collections} from the {@code Builder}
         */
        @Nonnull public Collections build() {
            // build() does not check the list itself; the null check is done by the private
            // constructor.
            return new Collections(this);
        }
    }
}
