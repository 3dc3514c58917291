/*
 * Models a person item (name, id, optional biography, roles and image) on top of the fields
 * inherited from Item, and builds it from JSON. Parser offers two entry points, a JsonNode tree
 * and a streaming JsonParser. Both wrap the work in a trace span, fill a mutable Builder field by
 * field, and log and skip any field whose value breaks the contract. After the loop both check the
 * required fields. Builder.build hands the collected values to the private constructor, which
 * rejects a null name or id and wraps the optional fields in Guava Optionals.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A person.
 */
public class Person
    extends Item
{
    /**
     * The person's name.
     */
    public final String name;
    /**
     * The person's ID.
     */
    public final String id;
    /**
     * The person's biography.
     */
    public final Optional<Biography> biography;
    /**
     * The person's roles.
     */
    public final Optional<ImmutableList<Role>> roles;
    /**
     * The person's image.
     */
    public final Optional<String> image;

    /**
     * Only Builder.build reaches this constructor. super(builder) copies the inherited Item fields
     * first. A null name or id throws NullPointerException with the given message, while null
     * optional fields become Optional.absent(), so the public fields themselves are never null.
     */
    private Person(@Nonnull final Builder builder)
    {
        super(builder);
        this.name = Preconditions.checkNotNull(builder.name, "Unexpected null field: name");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.biography = Optional.fromNullable(builder.biography);
        this.roles = Optional.fromNullable(builder.roles);
        this.image = Optional.fromNullable(builder.image);
    }

    /**
     * Equality covers the inherited Item state through super.equals plus all five Person fields.
     * Two persons with the same name but different ids are therefore unequal.
     */
    @Override
    public boolean equals(final Object that)
    {
        if (that == this) {
            return true;
        }

        if (!(that instanceof Person))
        {
            return false;
        }

        final Person thatPerson = (Person) that;
        return super.equals(that)
                 && Objects.equal(this.name, thatPerson.name)
                 && Objects.equal(this.id, thatPerson.id)
                 && Objects.equal(this.biography, thatPerson.biography)
                 && Objects.equal(this.roles, thatPerson.roles)
                 && Objects.equal(this.image, thatPerson.image)
        ;
    }

    /**
     * Hashes the same fields that equals compares, including super.hashCode(), so equal persons
     * hash alike.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(
            super.hashCode(),
            name,
            id,
            biography,
            roles,
            image
        );
    }

    /**
     * Prints only the Person-level fields. The inherited Item fields (type, version, analytics and
     * so on) do not appear in the output.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("name", name)
            .add("id", id)
            .add("biography", biography)
            .add("roles", roles)
            .add("image", image)
            .toString();
    }

    /**
     * A JSON object parser for {@link Person Persons}
     */
    public static class Parser
        extends JacksonJsonParserBase<Person>
    {
        /**
         * Sub-parsers are built once per Parser instance in the constructor and reused on every
         * parse call, in both the tree and the streaming paths.
         */
        private final Biography.Parser mBiographyParser;
        private final ListParser<Role> mRoleListParser;
        private final EnumParser<ItemType> mItemTypeParser;
        private final MapParser<String,String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mBiographyParser = new Biography.Parser(objectMapper);
            // Roles are read as a JSON array of Role enum names. The list parser delegates each
            // element to an enum parser.
            mRoleListParser = ListParser.newParser(
                EnumParser.newParser(Role.class)
            );
            mItemTypeParser = EnumParser.newParser(ItemType.class);
            // Metadata is read as a JSON object whose keys and values are both strings.
            mStringMapParser = MapParser.newParser(
                SimpleParsers.StringParser.INSTANCE,
                SimpleParsers.StringParser.INSTANCE
            );
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }


        /**
         * Tree entry point. Opens a "Person:ParseTree" trace and closes it in finally, so the span
         * ends even when parseInternal throws.
         */
        @Override
        @Nonnull
        public Person parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object instrumentationToken = serviceTypesProxy.beginTrace("Person:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(instrumentationToken);
            }
        }

        /**
         * Streaming entry point, with the same trace bracketing under the "Person:Parse" label.
         */
        @Override
        @Nonnull
        public Person parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object instrumentationToken = serviceTypesProxy.beginTrace("Person:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(instrumentationToken);
            }
        }
        
        @Nonnull
        private Person parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            // Rejects non-object input before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "Person");

            final Builder builder = new Builder();

            // Walks the object's own field names. Names that no case matches fall to the default
            // branch and are ignored, so extra fields in the JSON do no harm.
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext();) {
                final String fieldName = iter.next();
                final JsonNode jsonField = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "version":
                            // Version is read as a primitive int, so a JSON null is refused
                            // outright instead of being stored. The catch below logs this, version
                            // stays unset, and the required-field check after the loop then sees
                            // it missing.
                            if (jsonField.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jsonField);
                            break;
                        case "type":
                            // A JSON null leaves the builder field null. For optional fields that
                            // becomes an absent Optional, and for required ones it is caught by
                            // the checks after the loop.
                            builder.type = jsonField.isNull() ? null : mItemTypeParser.parse(jsonField);
                            break;
                        case "analytics":
                            builder.analytics = jsonField.isNull() ? null : mAnalyticsParser.parse(jsonField);
                            break;
                        case "metadata":
                            builder.metadata = jsonField.isNull() ? null : mStringMapParser.parse(jsonField);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = jsonField.isNull() ? null : mStringParser.parse(jsonField);
                            break;
                        case "name":
                            builder.name = jsonField.isNull() ? null : mStringParser.parse(jsonField);
                            break;
                        case "id":
                            builder.id = jsonField.isNull() ? null : mStringParser.parse(jsonField);
                            break;
                        case "biography":
                            builder.biography = jsonField.isNull() ? null : mBiographyParser.parse(jsonField);
                            break;
                        case "roles":
                            builder.roles = jsonField.isNull() ? null : mRoleListParser.parse(jsonField);
                            break;
                        case "image":
                            builder.image = jsonField.isNull() ? null : mStringParser.parse(jsonField);
                            break;
                        default:
                            break;
                    }
                } catch(JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Person so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every field has been visited, so the order of
            // keys in the JSON does not matter.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.name, this, "name");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");

            // Builds the Person from the collected values. The constructor runs its own null
            // checks on name and id.
            return builder.build();
        }

        @Nonnull
        private Person parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            // The caller must leave the parser on the object's START_OBJECT token, and this method
            // reads forward from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            String fieldName = null;
            // Reads one token per iteration for as long as JsonValidator.isInsideObject accepts
            // it.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only FIELD_NAME tokens start work here. The value tokens are consumed by the
                // sub-parsers or by skipChildren.
                if (token == JsonToken.FIELD_NAME) {
                    fieldName = parser.getCurrentName();
                    // After this call, token is the value's first token, which is what the null
                    // checks below test and where each sub-parser starts reading.
                    token = parser.nextToken(); // Move to value

                    try {
                        switch (fieldName) {
                            case "version":
                                if (token == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                // A repeated key simply overwrites the earlier value here and in
                                // the cases below. The last occurrence in the stream wins.
                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "type":
                                builder.type = token == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(parser);
                                break;
                            case "analytics":
                                builder.analytics = token == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                                break;
                            case "metadata":
                                builder.metadata = token == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(parser);
                                break;
                            case "debugAttributes":
                                builder.debugAttributes = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "name":
                                builder.name = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "id":
                                builder.id = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "biography":
                                builder.biography = token == JsonToken.VALUE_NULL ? null : mBiographyParser.parse(parser);
                                break;
                            case "roles":
                                builder.roles = token == JsonToken.VALUE_NULL ? null : mRoleListParser.parse(parser);
                                break;
                            case "image":
                                builder.image = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // For an unknown field whose value is an object or array,
                                // skipChildren jumps to its matching end token, so the next
                                // nextToken lands on the following field name. For a scalar value
                                // it does nothing, since the value is already a single token.
                                parser.skipChildren();
                                break;
                        }
                    } catch(JsonContractException e) {
                        // Same log-and-continue handling as the tree path. The field keeps its
                        // earlier builder value.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Person so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same required-field checks as the tree path, run once the whole object has been
            // read.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.name, this, "name");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");

            return builder.build();
        }
    }

    /**
     * A builder for {@link Person}
     */
    public static class Builder
        extends Item.Builder
    {
        /**
         * Fields are public and mutable so that Parser can assign them directly while reading.
         * None are checked until build is called.
         */
        public String name;
        public String id;
        public Biography biography;
        public ImmutableList<Role> roles;
        public String image;

        public Builder() {
        }

        /**
         * Invoked by {@link Parser} to create a new {@link Person} instance.
         *
         * @return a new {@link Person}
         */
        @Nonnull
        public Person build()
        {
            // Passes this builder to the private constructor, which throws if name or id is still
            // null.
            return new Person(this);
        }
    }
}
