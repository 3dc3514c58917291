/*
 * Holds an X-Ray fragment made of polling actions, a string parameter map and an optional
 * first-page action, with version and the other shared state in XRayFragmentBase. Parser reads a
 * fragment from a JSON tree or a token stream, tracing each call, and fills a Builder one key at a
 * time. A field that throws a JsonContractException is logged and left unset. parameters and
 * version must be non-null once every key has been read. Generator writes only this class's fields
 * into a JSON object that the caller has already opened.
 */
package com.amazon.avod.xray;

import com.amazon.atv.xrayv2.Action;
import com.amazon.atv.xrayv2.NavigationalActionBase;
import com.amazon.atv.xrayv2.PollingAction;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapGenerator;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * X-Ray fragment of the "Swift" version: the polling actions, the parameters and the action that
 * loads the first page. parameters and version are required; the other two become
 * Optional.absent() when the builder leaves them null.
 */
public class XRaySwiftFragment extends XRayFragmentBase {
    /**
     * Never null itself; it is absent when the builder held no polling action list.
     */
    public final Optional<ImmutableList<PollingAction>> pollingApiActions;
    /**
     * Required: the constructor throws NullPointerException with the message below if the builder
     * left it null.
     */
    public final ImmutableMap<String, String> parameters;
    public final Optional<NavigationalActionBase> initialPageLoadAction;

    // protected: use the Builder (the live fragment extends it)
    protected XRaySwiftFragment(final Builder builder) {
        super(builder);
        // A null list becomes Optional.absent(), while an empty list stays present and empty. The
        // generator keeps the two apart by writing an empty array only for the present one.
        this.pollingApiActions = Optional.fromNullable(builder.pollingApiActions);
        this.parameters = Preconditions.checkNotNull(builder.parameters, "Unexpected null field: parameters");
        this.initialPageLoadAction = Optional.fromNullable(builder.initialPageLoadAction);
    }

    /**
     * Adds this class's three fields to the base comparison. Optional compares presence and
     * content, so two fragments that both lack a page-load action match on that field.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof XRaySwiftFragment)) {
            return false;
        }

        final XRaySwiftFragment other = (XRaySwiftFragment) o;

        return super.equals(o)
                && Objects.equal(this.pollingApiActions, other.pollingApiActions)
                && Objects.equal(this.parameters, other.parameters)
                && Objects.equal(this.initialPageLoadAction, other.initialPageLoadAction);
    }

    @Override
    public int hashCode() {
        // Folds the base hash together with the same three fields that equals compares, so equal
        // fragments hash alike.
        return Objects.hashCode(super.hashCode(), pollingApiActions, parameters, initialPageLoadAction);
    }

    @Override
    public String toString() {
        // Lists only this class's fields; base state such as version is not printed.
        return MoreObjects.toStringHelper(this)
                .add("pollingApiActions", pollingApiActions)
                .add("parameters", parameters)
                .add("initialPageLoadAction", initialPageLoadAction)
                .toString();
    }

    /**
     * Writes only the fields declared in this class; absent optionals are left out.
     */
    public static class Generator extends XRayFragmentBase.Generator {
        /**
         * One Action.Generator writes both the polling actions and the page-load action, since it
         * is called with both kinds of value.
         */
        private final Action.Generator mActionGenerator = new Action.Generator();
        /**
         * Writes the parameters map, with each value going through the string generator.
         */
        private final MapGenerator<String, String> mParameterMapGenerator =
                MapGenerator.newGenerator(String.class, SimpleGenerators.StringGenerator.INSTANCE);

        /**
         * Writes field names and values but never the enclosing braces, so the caller must already
         * have started the JSON object. The field order is always pollingApiActions, then
         * parameters, then initialPageLoadAction.
         */
        public void writeFields(@Nonnull final XRaySwiftFragment object, @Nonnull final JsonGenerator jgen) throws IOException {
            if (object.pollingApiActions.isPresent()) {
                // A present but empty list still writes "pollingApiActions" with an empty array.
                // An absent list writes nothing at all.
                jgen.writeFieldName("pollingApiActions");
                jgen.writeStartArray();
                for (final PollingAction action : object.pollingApiActions.get()) {
                    mActionGenerator.generate(action, jgen);
                }
                jgen.writeEndArray();
            }

            // Always written, because the constructor guarantees parameters is non-null. An empty
            // map still produces the field.
            jgen.writeFieldName("parameters");
            mParameterMapGenerator.generate(object.parameters, jgen);

            // Absent means the field is left out entirely; the generator never writes a JSON null
            // for it.
            if (object.initialPageLoadAction.isPresent()) {
                jgen.writeFieldName("initialPageLoadAction");
                mActionGenerator.generate(object.initialPageLoadAction.get(), jgen);
            }
        }
    }

    public static class Parser extends JacksonJsonParserBase<XRaySwiftFragment> {
        private final ListParser<PollingAction> mPollingApiActionsParser;
        private final MapParser<String, String> mXRayParameterMapParser;
        private final NavigationalActionBase.Parser mNavigationalActionBaseParser;
        /**
         * Parses "version" into the FragmentVersion field that the builder inherits.
         */
        private final EnumParser<FragmentVersion> mFragmentVersionParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The list parser hands each element of "pollingApiActions" to PollingAction.Parser.
            this.mPollingApiActionsParser = ListParser.newParser(new PollingAction.Parser(objectMapper));
            this.mXRayParameterMapParser =
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mNavigationalActionBaseParser = new NavigationalActionBase.Parser(objectMapper);
            this.mFragmentVersionParser = EnumParser.newParser(FragmentVersion.class);
        }

        @Nonnull
        @Override
        public XRaySwiftFragment parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("XRaySwiftFragment:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public XRaySwiftFragment parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("XRaySwiftFragment:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private XRaySwiftFragment parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Arrays and scalars are rejected before any key is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "XRaySwiftFragment");

            final XRaySwiftFragment.Builder builder = new XRaySwiftFragment.Builder();

            final Iterator<String> fieldNameIterator = rootNode.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode value = rootNode.get(fieldName);
                try {
                    // Keys other than these four are ignored. break ends the switch, and the loop
                    // then moves on to the next key.
                    switch (fieldName) {
                        case "initialPageLoadAction":
                            builder.initialPageLoadAction = value.isNull() ? null : mNavigationalActionBaseParser.parse(value);
                            break;
                        case "version":
                            // version is a reference field here, so a JSON null is stored as null
                            // and then rejected by the check after the loop instead of being
                            // thrown inside it.
                            builder.version = value.isNull() ? null : mFragmentVersionParser.parse(value);
                            break;
                        case "pollingApiActions":
                            builder.pollingApiActions = value.isNull() ? null : mPollingApiActionsParser.parse(value);
                            break;
                        case "parameters":
                            builder.parameters = value.isNull() ? null : mXRayParameterMapParser.parse(value);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught. The failed field stays null and the
                    // loop continues with the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing XRaySwiftFragment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after every key has been read, so a missing, null or failed parameters or
            // version is rejected here. pollingApiActions and initialPageLoadAction may stay null
            // and become absent in the constructor.
            JsonParsingUtils.checkNotNull(builder.parameters, this, "parameters");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        @Nonnull
        private XRaySwiftFragment parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final XRaySwiftFragment.Builder builder = new XRaySwiftFragment.Builder();

            // The stream must be on the fragment's START_OBJECT when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken nextToken;
            while (JsonValidator.isInsideObject(nextToken = jsonParser.nextToken())) {
                // Only a field name starts a field; any other token inside the object is passed
                // over.
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Steps onto the value, so the token read next decides whether the value is a JSON
                // null before any child parser sees it.
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "initialPageLoadAction":
                            builder.initialPageLoadAction =
                                    valueToken == JsonToken.VALUE_NULL ? null : mNavigationalActionBaseParser.parse(jsonParser);
                            break;
                        case "version":
                            builder.version =
                                    valueToken == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(jsonParser);
                            break;
                        case "pollingApiActions":
                            builder.pollingApiActions =
                                    valueToken == JsonToken.VALUE_NULL ? null : mPollingApiActionsParser.parse(jsonParser);
                            break;
                        case "parameters":
                            builder.parameters =
                                    valueToken == JsonToken.VALUE_NULL ? null : mXRayParameterMapParser.parse(jsonParser);
                            break;
                        default:
                            // For unknown keys, skipChildren passes over a whole object or array
                            // value so that its inner field names are not read as this fragment's.
                            // On a scalar value it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing XRaySwiftFragment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same two fields are required as in the tree form, so both input forms reject the
            // same missing values.
            JsonParsingUtils.checkNotNull(builder.parameters, this, "parameters");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }

    /**
     * The fields are public and nullable. The parsers assign them directly, and build() applies
     * the null rules in the constructor.
     */
    public static class Builder extends XRayFragmentBase.Builder {
        public ImmutableList<PollingAction> pollingApiActions;
        public ImmutableMap<String, String> parameters;
        public NavigationalActionBase initialPageLoadAction;

        /**
         * Throws NullPointerException from the constructor when parameters is still null.
         */
        public XRaySwiftFragment build() {
            return new XRaySwiftFragment(this);
        }
    }
}
