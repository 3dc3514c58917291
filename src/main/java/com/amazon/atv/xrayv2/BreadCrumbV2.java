/*
 * Immutable breadcrumb model that adds a required list of Action crumbs to BreadCrumbBase, with a
 * parser that builds it from a Jackson JsonNode tree or a streaming JsonParser. Both parse paths
 * fill a Builder key by key, read crumbs through a list parser of Action, and read version as a
 * primitive int. A key whose value breaks its contract is reported and passed over, and crumbs is
 * then required before build is called.
 */
package com.amazon.atv.xrayv2;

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

/**
 * Only crumbs is added here; version comes from BreadCrumbBase's builder.
 */
public class BreadCrumbV2 extends BreadCrumbBase {

    @Nonnull
    public final ImmutableList<Action> crumbs;

    /**
     * Private, so instances come only from Builder.build; a null crumbs list fails with
     * NullPointerException.
     */
    private BreadCrumbV2(@Nonnull Builder builder) {
        super(builder);
        crumbs = Preconditions.checkNotNull(builder.crumbs, "Unexpected null field: crumbs");
    }

    /**
     * Public mutable fields with no checks until build; each build call produces a new instance.
     */
    public static class Builder extends BreadCrumbBase.Builder {

        public ImmutableList<Action> crumbs;

        public BreadCrumbV2 build() {
            return new BreadCrumbV2(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BreadCrumbV2)) {
            return false;
        }
        BreadCrumbV2 rhs = (BreadCrumbV2) obj;
        // Equal only when BreadCrumbBase's fields match and the crumbs lists are equal element by
        // element in order.
        return super.equals(obj)
                && Objects.equal(crumbs, rhs.crumbs);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(),
                crumbs);
    }

    @Override
    public String toString() {
        // Shows only crumbs; BreadCrumbBase's fields are not listed.
        return MoreObjects.toStringHelper(this)
                .add("crumbs", crumbs)
                .toString();
    }

    /**
     * Parser for {@link BreadCrumbV2}.
     */
    public static class Parser extends JacksonJsonParserBase<BreadCrumbV2> {

        private final ListParser<Action> mActionListParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            // One Action parser is wrapped in a list parser and reused for every crumbs array.
            mActionListParser = ListParser.newParser(new Action.Parser(mapper));
        }

        @Override
        @Nonnull
        public BreadCrumbV2 parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally whether parsing returns or throws.
            final Object trace = proxy.beginTrace("BreadCrumbV2:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public BreadCrumbV2 parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("BreadCrumbV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private BreadCrumbV2 parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "BreadCrumbV2");
            final BreadCrumbV2.Builder builder = new BreadCrumbV2.Builder();
            final Iterator<String> iter = node.fieldNames();
            while (iter.hasNext()) {
                final String key = iter.next();
                final JsonNode value = node.get(key);
                try {
                    switch (key) {
                        case "crumbs":
                            // A JSON null leaves crumbs null, which the check after the loop then
                            // meets.
                            builder.crumbs = (value.isNull()) ? null : mActionListParser.parse(value);
                            continue;
                        case "version":
                            // A null version becomes a contract error that the catch reports.
                            // version is not among the checks after the loop, so a missing or null
                            // version does not stop build.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(value);
                            continue;
                        default:
                            // unknown keys are ignored
                    }
                } catch (JsonContractException e)  {
                    // Reports the failed key and goes on with the rest, so a bad version alone
                    // does not lose the crumbs.
                    ServiceTypesProxy.getInstance().exception(e,
                            key + " failed to parse when parsing BreadCrumbV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // crumbs is the only field checked after the loop, and the constructor rejects a null
            // list as well.
            JsonParsingUtils.checkNotNull(builder.crumbs, this, "crumbs");
            return builder.build();
        }

        @Nonnull
        private BreadCrumbV2 parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final BreadCrumbV2.Builder builder = new BreadCrumbV2.Builder();
            // Precondition: the parser must already sit on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Advances from the field name to its value before the null test and child
                // parsing.
                token = parser.nextToken();
                try {
                    switch (key) {
                        case "crumbs":
                            builder.crumbs = (token == JsonToken.VALUE_NULL)
                                    ? null
                                    : mActionListParser.parse(parser);
                            continue;
                        case "version":
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            continue;
                        default:
                            // unknown fields are skipped
                    }
                    // Runs only for unknown keys. Example: in {"meta":[1,2],"crumbs":[...]} this
                    // jumps from START_ARRAY to END_ARRAY, so the loop's next token is the
                    // "crumbs" name rather than the numbers inside the array.
                    parser.skipChildren();
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            key+" failed to parse when parsing BreadCrumbV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.crumbs, this, "crumbs");
            return builder.build();
        }
    }
}
