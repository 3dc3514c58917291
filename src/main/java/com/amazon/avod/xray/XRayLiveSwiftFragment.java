/*
 * Holds the polling and fragment-map settings of a live X-Ray fragment and converts them to and
 * from JSON. Parser reads either a JsonNode tree or a streaming JsonParser into a public mutable
 * Builder, field by field, and Builder.build() turns that into an immutable instance whose
 * nullable reference fields become Optionals. Generator writes this class's six fields back out,
 * skipping absent Optionals but always writing the three long fields. Both parse paths log and
 * skip a field that breaks its contract, and check parameters and version only after the whole
 * object has been read.
 */
package com.amazon.avod.xray;

import com.amazon.atv.xrayv2.NavigationalActionBase;
import com.amazon.atv.xrayv2.PollingAction;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListGenerator;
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder through the private constructor; equals and hashCode include
 * superclass state plus this class's six fields, while toString lists only the six.
 */
public class XRayLiveSwiftFragment extends XRaySwiftFragment {

    /**
     * Deprecated, yet it is still parsed, written and compared; absent when the input omitted it
     * or gave null.
     */
    @Deprecated
    public final Optional<String> url;

    /**
     * Deprecated; it is 0 when the input omitted it or its value failed to parse, because the
     * builder's long starts at 0 and is left untouched.
     */
    @Deprecated
    public final long pollingInterval;

    /**
     * Absent, not empty, when the input omitted liveFragmentMap or gave it as null.
     */
    public final Optional<ImmutableMap<String, XrayLiveFragmentMapEntry>> liveFragmentMap;
    /**
     * Always written by Generator, even when 0; a JSON null for it is refused and logged, which
     * leaves 0.
     */
    public final long activePollingIntervalMillis;
    /**
     * Kept in input order; absent rather than an empty list when missing or null.
     */
    public final Optional<ImmutableList<String>> cdnNamePreferenceList;
    public final long passivePollingIntervalMillis;

    /**
     * Runs the superclass constructor first, then wraps each nullable builder reference in
     * Optional.fromNullable, so these fields are never null; the longs are copied as they are.
     */
    private XRayLiveSwiftFragment(Builder builder) {
        super(builder);
        this.liveFragmentMap = Optional.fromNullable(builder.liveFragmentMap);
        this.activePollingIntervalMillis = builder.activePollingIntervalMillis;
        this.cdnNamePreferenceList = Optional.fromNullable(builder.cdnNamePreferenceList);
        this.passivePollingIntervalMillis = builder.passivePollingIntervalMillis;
        this.url = Optional.fromNullable(builder.url);
        this.pollingInterval = builder.pollingInterval;
    }

    /**
     * Requires the instanceof check and super.equals, then compares all six subclass fields;
     * Objects.equal boxes the longs but still compares them by value.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof XRayLiveSwiftFragment)) {
            return false;
        }

        XRayLiveSwiftFragment that = (XRayLiveSwiftFragment) obj;

        return super.equals(obj)
                && Objects.equal(this.liveFragmentMap, that.liveFragmentMap)
                && Objects.equal(this.activePollingIntervalMillis, that.activePollingIntervalMillis)
                && Objects.equal(this.cdnNamePreferenceList, that.cdnNamePreferenceList)
                && Objects.equal(this.passivePollingIntervalMillis, that.passivePollingIntervalMillis)
                && Objects.equal(this.url, that.url)
                && Objects.equal(this.pollingInterval, that.pollingInterval);
    }

    /**
     * Combines super.hashCode() with the same six fields that equals compares, so equal instances
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), liveFragmentMap, activePollingIntervalMillis,
                cdnNamePreferenceList, passivePollingIntervalMillis, url, pollingInterval);
    }

    /**
     * Only this class's fields appear; superclass state is left out of the text.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("liveFragmentMap", liveFragmentMap)
                .add("activePollingIntervalMillis", activePollingIntervalMillis)
                .add("cdnNamePreferenceList", cdnNamePreferenceList)
                .add("passivePollingIntervalMillis", passivePollingIntervalMillis)
                .add("url", url)
                .add("pollingInterval", pollingInterval)
                .toString();
    }

    /**
     * writeFields emits name/value pairs into an object that is already open; it writes no braces
     * itself.
     */
    public static class Generator extends XRaySwiftFragment.Generator {
        /**
         * Each helper generator is built once per Generator and reused for every write.
         */
        private final ListGenerator<String> mSimpleStringListGenerator =
                ListGenerator.newGenerator(SimpleGenerators.StringGenerator.INSTANCE);
        private final MapGenerator<String, XrayLiveFragmentMapEntry> mXRayLiveFragmentMapGenerator =
                MapGenerator.newGenerator(String.class, new XrayLiveFragmentMapEntry.Generator());
        private final SimpleGenerators.StringGenerator mStringGenerator =
                SimpleGenerators.StringGenerator.INSTANCE;

        /**
         * An absent Optional produces no key at all rather than a JSON null. The three long fields
         * are always written, so an unset pollingInterval goes out as 0.
         */
        public void writeFields(@Nonnull XRayLiveSwiftFragment object, @Nonnull JsonGenerator jgen) throws IOException {
            if (object.liveFragmentMap.isPresent()) {
                jgen.writeFieldName("liveFragmentMap");
                mXRayLiveFragmentMapGenerator.generate(object.liveFragmentMap.get(), jgen);
            }

            // Written unconditionally, so after a round trip a stored 0 can't be told apart from a
            // field that was never set.
            jgen.writeFieldName("activePollingIntervalMillis");
            SimpleGenerators.generatePrimitiveLong(object.activePollingIntervalMillis, jgen);

            if (object.cdnNamePreferenceList.isPresent()) {
                jgen.writeFieldName("cdnNamePreferenceList");
                mSimpleStringListGenerator.generate(object.cdnNamePreferenceList.get(), jgen);
            }

            jgen.writeFieldName("passivePollingIntervalMillis");
            SimpleGenerators.generatePrimitiveLong(object.passivePollingIntervalMillis, jgen);

            if (object.url.isPresent()) {
                jgen.writeFieldName("url");
                mStringGenerator.generate(object.url.get(), jgen);
            }

            jgen.writeFieldName("pollingInterval");
            SimpleGenerators.generatePrimitiveLong(object.pollingInterval, jgen);
        }
    }

    /**
     * One parser per nested type is built at construction and reused; the public parse methods
     * only wrap parseInternal in a trace span.
     */
    public static class Parser extends JacksonJsonParserBase<XRayLiveSwiftFragment> {
        private final ListParser<String> mSimpleStringListParser =
                ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        /**
         * Several of these parsers fill superclass builder fields (initialPageLoadAction, version,
         * pollingApiActions, parameters) alongside this class's own.
         */
        private final ListParser<PollingAction> mPollingApiActionsParser;
        private final MapParser<String, XrayLiveFragmentMapEntry> mXRayLiveFragmentMapParser;
        private final MapParser<String, String> mXRayParameterMapParser;
        private final NavigationalActionBase.Parser mNavigationalActionBaseParser;
        private final SimpleParsers.StringParser mStringParser;
        private final EnumParser<FragmentVersion> mFragmentVersionParser;

        /**
         * The ObjectMapper is passed on to the nested object parsers; the string, map-of-strings
         * and enum parsers are built without it.
         */
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mPollingApiActionsParser =
                    ListParser.newParser(new PollingAction.Parser(objectMapper));
            this.mXRayLiveFragmentMapParser =
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                            new XrayLiveFragmentMapEntry.Parser(objectMapper));
            this.mXRayParameterMapParser =
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mNavigationalActionBaseParser = new NavigationalActionBase.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mFragmentVersionParser = EnumParser.newParser(FragmentVersion.class);
        }

        /**
         * Tree form. The token from beginTrace is closed in finally, so the span ends even when
         * parsing throws.
         */
        @Override
        public @Nonnull XRayLiveSwiftFragment parse(@Nonnull JsonNode rootNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("XRayLiveSwiftFragment:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Streaming form, traced under a different name from the tree form.
         */
        @Override
        public @Nonnull XRayLiveSwiftFragment parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("XRayLiveSwiftFragment:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Keys not named in the switch match no case and are simply ignored, since the tree is
         * already fully built and nothing needs consuming.
         */
        private @Nonnull XRayLiveSwiftFragment parseInternal(@Nonnull JsonNode rootNode)
                throws IOException, JsonContractException {
            // Rejects a root that isn't a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "XRayLiveSwiftFragment");

            XRayLiveSwiftFragment.Builder builder = new XRayLiveSwiftFragment.Builder();

            Iterator<String> fieldNameIterator = rootNode.fieldNames();
            while (fieldNameIterator.hasNext()) {
                String fieldName = fieldNameIterator.next();
                // For a key present with a JSON null, Jackson returns a NullNode rather than Java
                // null, which is why the cases below test isNull().
                JsonNode value = rootNode.get(fieldName);
                try {
                    switch(fieldName) {
                        case "initialPageLoadAction":
                            // For reference fields a JSON null sets the builder field to null
                            // instead of calling the nested parser.
                            builder.initialPageLoadAction = value.isNull() ? null : mNavigationalActionBaseParser.parse(value);
                            break;

                        case "version":
                            builder.version = value.isNull() ? null : mFragmentVersionParser.parse(value);
                            break;

                        case "pollingApiActions":
                            builder.pollingApiActions = value.isNull() ? null : mPollingApiActionsParser.parse(value);
                            break;

                        case "parameters":
                            builder.parameters = value.isNull() ? null : mXRayParameterMapParser.parse(value);
                            break;

                        case "liveFragmentMap":
                            builder.liveFragmentMap = value.isNull() ? null : mXRayLiveFragmentMapParser.parse(value);
                            break;

                        case "activePollingIntervalMillis":
                            // A primitive can't hold null, so a JSON null is refused. The catch
                            // below logs it and the builder keeps 0; for example,
                            // {"activePollingIntervalMillis":null} logs one exception and leaves
                            // the value at 0 while the other fields still parse.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field activePollingIntervalMillis can't be null");
                            }
                            builder.activePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(value);
                            break;

                        case "cdnNamePreferenceList":
                            builder.cdnNamePreferenceList = value.isNull() ? null : mSimpleStringListParser.parse(value);
                            break;

                        case "passivePollingIntervalMillis":
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field passivePollingIntervalMillis can't be null");
                            }
                            builder.passivePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(value);
                            break;

                        case "url":
                            builder.url = value.isNull() ? null : mStringParser.parse(value);
                            break;

                        case "pollingInterval":
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field pollingInterval can't be null");
                            }
                            builder.pollingInterval = SimpleParsers.parsePrimitiveLong(value);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Failures are reported and swallowed per field, so one bad value doesn't
                    // discard the rest; the field keeps whatever the builder already held, usually
                    // its default.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing XRayLiveSwiftFragment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Because the per-field catch hides failures, the required fields are checked only
            // here: a parameters or version that was missing, null or unparseable is still null at
            // this point and is caught by these checks.
            JsonParsingUtils.checkNotNull(builder.parameters, this, "parameters");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            // The constructor that build() calls passes the builder to the superclass constructor
            // too, so the superclass fields parsed above land in the result.
            return builder.build();
        }

        /**
         * Expects the parser to sit on the object's START_OBJECT token and reads tokens until the
         * object closes, consuming each value exactly once.
         */
        private @Nonnull XRayLiveSwiftFragment parseInternal(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            XRayLiveSwiftFragment.Builder builder = new XRayLiveSwiftFragment.Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken nextToken;
            // The loop runs while JsonValidator.isInsideObject accepts the token just read; any
            // token other than FIELD_NAME is passed over.
            while (JsonValidator.isInsideObject(nextToken = jsonParser.nextToken())) {
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                String fieldName = jsonParser.getCurrentName();
                // Steps onto the value, so each case starts with the parser on the value's first
                // token, which is where the nested parsers begin reading.
                jsonParser.nextToken();
                JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    switch(fieldName) {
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

                        case "liveFragmentMap":
                            builder.liveFragmentMap =
                                    valueToken == JsonToken.VALUE_NULL ? null : mXRayLiveFragmentMapParser.parse(jsonParser);
                            break;

                        case "activePollingIntervalMillis":
                            // VALUE_NULL is a single token, so throwing here leaves the stream on
                            // it, and the next nextToken() moves cleanly to the following field.
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field activePollingIntervalMillis can't be null");
                            }
                            builder.activePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;

                        case "cdnNamePreferenceList":
                            builder.cdnNamePreferenceList =
                                    valueToken == JsonToken.VALUE_NULL ? null : mSimpleStringListParser.parse(jsonParser);
                            break;

                        case "passivePollingIntervalMillis":
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field passivePollingIntervalMillis can't be null");
                            }
                            builder.passivePollingIntervalMillis = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;

                        case "url":
                            builder.url =
                                    valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;

                        case "pollingInterval":
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field pollingInterval can't be null");
                            }
                            builder.pollingInterval = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;

                        // Unknown keys must still be consumed: skipChildren steps over a whole
                        // nested object or array and does nothing for a scalar, which keeps the
                        // loop aligned on the next FIELD_NAME.
                        default:
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing XRayLiveSwiftFragment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These are the same post-loop required checks as in the tree form, so both paths
            // treat a fragment without parameters or version alike.
            JsonParsingUtils.checkNotNull(builder.parameters, this, "parameters");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }

    /**
     * Public mutable fields that Parser assigns directly. Each build() makes a new immutable
     * instance and does not reset the fields.
     */
    public static class Builder extends XRaySwiftFragment.Builder {

        @Deprecated
        public String url;

        @Deprecated
        public long pollingInterval;

        /**
         * Null means absent; build() turns it into Optional.absent().
         */
        public ImmutableMap<String, XrayLiveFragmentMapEntry> liveFragmentMap;
        /**
         * The long fields default to 0 when never assigned.
         */
        public long activePollingIntervalMillis;
        public ImmutableList<String> cdnNamePreferenceList;
        public long passivePollingIntervalMillis;

        @Override
        public XRayLiveSwiftFragment build() {
            return new XRayLiveSwiftFragment(this);
        }
    }
}
