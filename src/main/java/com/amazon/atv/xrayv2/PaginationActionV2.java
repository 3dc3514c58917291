/*
 * Models a pagination action that adds an optional pagination type to the fields handled by
 * PaginationActionBase, and converts it to and from JSON. The constructor is private and is called
 * from Builder.build(), which turns a null paginationType into an absent Optional. Parser fills a
 * Builder from either a JSON tree or a streaming Jackson parser, one field at a time. A field that
 * fails its contract is logged and skipped, and after all fields are read api, type and version
 * are checked before the object is built. Generator writes paginationType only when it is present.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * An action used to paginate and append to the itemsV2 in an ItemsV2
 * 
 */
public class PaginationActionV2 extends PaginationActionBase {

    /**
     * The type of pagination the caller wants, possible values: 'widgets' and 'items'.
     */
    @Nonnull
    public final Optional<PaginationType> paginationType;

    private PaginationActionV2(@Nonnull final Builder builder) {
        super(builder);
        // A null builder value becomes Optional.absent(), so this field itself is never null and
        // callers test isPresent() instead of comparing with null.
        this.paginationType = Optional.fromNullable(builder.paginationType);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PaginationActionV2)) {
            return false;
        }
        final PaginationActionV2 other = (PaginationActionV2)obj;
        // Base-class equality is combined with paginationType, so two actions that differ only in
        // paginationType (ITEMS against absent, say) are unequal; hashCode below mixes the same
        // two parts so that equal objects hash alike.
        return super.equals(obj)
            && Objects.equal(this.paginationType, other.paginationType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            super.hashCode(),
            this.paginationType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("paginationType", paginationType)
            .toString();
    }



    /**
     * Builder for constructing immutable {@link PaginationActionV2} instances. This
     * is used instead of a constructor with many arguments.
     * 
     */
    public static class Builder extends PaginationActionBase.Builder {
        public PaginationActionV2 build() {
            // The builder's paginationType is read at this moment, so reassigning it on the
            // builder afterwards does not change the instance returned here.
            return new PaginationActionV2(this);
        }

        /**
         * The type of pagination the caller wants, possible values: 'widgets' and 'items'.
         */
        public PaginationType paginationType;
    }

    /**
     * A parser that constructs a {@link PaginationActionV2} object from a Jackson type (@link JsonParser}.
     * This parser is composite and parses the entire object. As a result, the current token for the
     * Jackson parser must be pointing to {@link JsonToken#START_OBJECT}.
     * 
     */
    public static class Parser extends JacksonJsonParserBase<PaginationActionV2> {

        /**
         * Sole constructor.
         * @param mapper is the {@link ObjectMapper} instance to use.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Each sub-parser is created once here and reused for every parse call on this Parser;
            // the list parser hands each element to a SubstitutionParameter parser built on the
            // same mapper.
            this.mSubstitutionParameterListParser = ListParser.newParser(new SubstitutionParameter.Parser(mapper));
            this.mStringMapParser = MapParser.newParser(
                SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mAnalyticsParser = new Analytics.Parser(mapper);
            this.mActionTypeParser = EnumParser.newParser(ActionType.class);
            this.mPaginationTypeParser = EnumParser.newParser(PaginationType.class);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a {@link PaginationActionV2} from a JSON tree node, wrapped in a trace.
         */
        @Override
        @Nonnull
        public PaginationActionV2 parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PaginationActionV2:ParseTree");
            // endTrace sits in finally so the trace opened above is closed even when parsing
            // throws IOException or JsonContractException.
            try {
                return parseInternal(node);
            }
            finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parses a {@link PaginationActionV2} from a streaming Jackson parser, wrapped in a trace.
         */
        @Override
        @Nonnull
        public PaginationActionV2 parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PaginationActionV2:Parse");
            // Same trace bracketing as the tree overload, under its own label.
            try {
                return parseInternal(parser);
            }
            finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private PaginationActionV2 parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A non-object node is rejected before the field loop, which reads named fields only.
            JsonParsingUtils.throwIfNotObject(node, "PaginationActionV2");
            final PaginationActionV2.Builder builder = new PaginationActionV2.Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode treeNode = node.get(fieldName);
                try {
                    // Each recognised field goes through its own parser, and a JSON null leaves
                    // the builder field null without calling that parser, except for version,
                    // which must be a non-null int; names not listed fall into the empty default
                    // and are ignored.
                    switch (fieldName) {
                    case "parameters":
                        builder.parameters = !treeNode.isNull() ? this.mStringMapParser.parse(treeNode) : null;
                        break;
                    case "analytics":
                        builder.analytics = !treeNode.isNull() ?
                            this.mAnalyticsParser.parse(treeNode) : null;
                        break;
                    case "substitutionParameters":
                        builder.substitutionParameters = !treeNode.isNull() ?
                            this.mSubstitutionParameterListParser.parse(treeNode) : null;
                        break;
                    case "type":
                        builder.type = !treeNode.isNull() ?
                            this.mActionTypeParser.parse(treeNode) : null;
                        break;
                    case "text":
                        builder.text = !treeNode.isNull() ?
                            this.mStringParser.parse(treeNode) : null;
                        break;
                    case "version":
                        if (treeNode.isNull()) {
                            // Thrown inside the try, so it lands in the catch below: it is logged,
                            // the loop moves on, and version stays unset for the check after the
                            // loop.
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(treeNode);
                        break;
                    case "api":
                        builder.api = !treeNode.isNull() ?
                            this.mStringParser.parse(treeNode) : null;
                        break;
                    case "paginationType":
                        builder.paginationType = !treeNode.isNull() ?
                            this.mPaginationTypeParser.parse(treeNode) : null;
                        break;
                    default:
                    }
                }
                catch (final JsonContractException e) {
                    // A contract failure in one field is reported and swallowed so the remaining
                    // fields still parse; that field keeps whatever the builder held before it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PaginationActionV2"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after every field is read, so one that was absent,
            // null or failed to parse is caught here; for example {"api":"a","version":2} reaches
            // the type check with type still null. paginationType, text, parameters, analytics and
            // substitutionParameters are never checked.
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private PaginationActionV2 parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final PaginationActionV2.Builder builder = new PaginationActionV2.Builder();
            // The streaming parser must already sit on this object's START_OBJECT; this overload
            // does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop ends as soon as JsonValidator.isInsideObject reports that the token
                // stream has left this object.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    // Only field names start a case; any other token at this level is passed over.
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name to its value, so every case below starts on the
                // value's first token, which is the token the null checks inspect.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "parameters":
                        builder.parameters = currentToken != JsonToken.VALUE_NULL ?
                            this.mStringMapParser.parse(parser)
                            : null;
                        break;
                    case "analytics":
                        builder.analytics = currentToken != JsonToken.VALUE_NULL ?
                            this.mAnalyticsParser.parse(parser)
                            : null;
                        break;
                    case "substitutionParameters":
                        builder.substitutionParameters = currentToken != JsonToken.VALUE_NULL ?
                            this.mSubstitutionParameterListParser.parse(parser)
                            : null;
                        break;
                    case "type":
                        builder.type = currentToken != JsonToken.VALUE_NULL ?
                            this.mActionTypeParser.parse(parser)
                            : null;
                        break;
                    case "text":
                        builder.text = currentToken != JsonToken.VALUE_NULL ?
                            this.mStringParser.parse(parser)
                            : null;
                        break;
                    case "version":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        // As in the tree overload, a null version throws into the catch and
                        // version stays unset.
                        builder.version = SimpleParsers.parsePrimitiveInt(parser);
                        break;
                    case "api":
                        builder.api = currentToken != JsonToken.VALUE_NULL ?
                            this.mStringParser.parse(parser)
                            : null;
                        break;
                    case "paginationType":
                        builder.paginationType = currentToken != JsonToken.VALUE_NULL ?
                            this.mPaginationTypeParser.parse(parser)
                            : null;
                        break;
                    default:
                        // An unknown field's value is skipped whole, so an object or array value's
                        // nested tokens are not read as fields of this object; for a scalar value
                        // skipChildren does nothing.
                        parser.skipChildren();
                        break;
                    }
                }
                catch (final JsonContractException e) {
                    // skipChildren moves past the value only when the parser is still on its
                    // START_OBJECT or START_ARRAY; for a null version it does nothing before the
                    // failure is logged.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PaginationActionV2"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.api, this, "api");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        /**
         * These parsers are built once in the constructor and shared by both parse overloads; each
         * parse creates its own Builder, so no per-parse state is kept in these fields.
         */
        private final ListParser<SubstitutionParameter> mSubstitutionParameterListParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final EnumParser<ActionType> mActionTypeParser;
        private final EnumParser<PaginationType> mPaginationTypeParser;
        private final SimpleParsers.StringParser mStringParser;
    }

    

    /**
     * A Jackson generator for type <a href="PaginationActionV2">PaginationActionV2</a>.
     * 
     */
    public static class Generator extends PaginationActionBase.Generator {
        /**
         * @param actionBase to be generate into JSON
         * @param g is the Jackson {@link JsonGenerator}.
         * @throws IOException if anything goes wrong.
         */
        public void writeFields(@Nonnull final PaginationActionV2 actionBase,
                @Nonnull final JsonGenerator g) throws IOException {
            // An absent paginationType writes no field at all rather than a JSON null; when
            // present, the field name is written first and mPaginationTypeGenerator then writes
            // the enum value, for example ITEMS.
            if (actionBase.paginationType.isPresent()) {
                g.writeFieldName("paginationType");
                this.mPaginationTypeGenerator.generate(actionBase.paginationType.get(), g);
            }
        }
        /**
         * One enum generator per Generator instance, reused on each writeFields call.
         */
        private final EnumGenerator<PaginationType> mPaginationTypeGenerator
                = EnumGenerator.newGenerator(PaginationType.class);
    }

}
