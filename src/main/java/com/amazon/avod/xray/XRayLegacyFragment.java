/*
 * Holds a legacy X-Ray fragment identified by a URL and an inherited FragmentVersion, and converts
 * it to and from JSON. Parser reads either a JsonNode tree or a streaming JsonParser. It maps url
 * through a string parser and version through an enum parser, logs and skips fields that break
 * their contract, then requires both before building. Generator writes the url entry into an
 * object being generated. Instances come only from Builder.build(), whose constructor rejects a
 * null url.
 */
package com.amazon.avod.xray;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class XRayLegacyFragment extends XRayFragmentBase {
    /**
     * Never null after construction.
     */
    public final String url;



    // private: use the Builder
    private XRayLegacyFragment(XRayLegacyFragment.Builder builder) {
        super(builder);
        // Throws NullPointerException with this message if build() runs before url is set.
        this.url = Preconditions.checkNotNull(builder.url, "Unexpected null field: url");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof XRayLegacyFragment)) {
            return false;
        }

        XRayLegacyFragment other = (XRayLegacyFragment) o;

        // Inherited fields are compared by super.equals, then url.
        return super.equals(o) &&
                Objects.equal(this.url, other.url);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with url so the hash stays consistent with equals().
        return Objects.hashCode(super.hashCode(), url);
    }

    @Override
    public String toString() {
        // Shows only url; version and the other inherited fields are not printed.
        return MoreObjects.toStringHelper(this)
            .add("url", url)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<XRayLegacyFragment> {

        private final SimpleParsers.StringParser mStringParser;
        /**
         * Turns the JSON version value into a FragmentVersion constant.
         */
        private final EnumParser<FragmentVersion> mFragmentVersionParser;

        public Parser(@Nonnull final ObjectMapper oMapper) {
            super(oMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            mFragmentVersionParser = EnumParser.newParser(FragmentVersion.class);
        }

        @Nonnull
        @Override
        public XRayLegacyFragment parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Closing the trace in finally ends it even when parsing throws; ParseTree marks the
            // tree path.
            final Object parseTraceToken = proxy.beginTrace("XRayLegacyFragment:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(parseTraceToken);
            }
        }

        @Nonnull
        @Override
        public XRayLegacyFragment parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTraceToken = proxy.beginTrace("XRayLegacyFragment:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(parseTraceToken);
            }
        }

        @Nonnull
        private XRayLegacyFragment parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Anything other than a JSON object is rejected before fields are read.
            JsonParsingUtils.throwIfNotObject(root, "XRayLegacyFragment");

            final XRayLegacyFragment.Builder builder = new XRayLegacyFragment.Builder();

            // Names outside the switch are ignored, since tree nodes need no skipping.
            for (Iterator<String> fields = root.fieldNames(); fields.hasNext();) {
                final String fieldname = fields.next();
                final JsonNode fieldval = root.get(fieldname);
                try {
                    switch (fieldname) {
                        case "url":
                        {
                            builder.url = fieldval.isNull() ? null : mStringParser.parse(fieldval);
                            break;
                        }
                        case "version":
                        {
                            // Unlike the item target's int version, a null here is stored rather
                            // than thrown, and the required-field check after the loop then
                            // reports it.
                            builder.version = fieldval.isNull() ? null : mFragmentVersionParser.parse(fieldval);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // Logs the failing field and keeps reading, so one bad field does not stop the
                    // others from being parsed.
                    ServiceTypesProxy.getInstance().exception(e, fieldname + " failed to parse when parsing XRayLegacyFragment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Both required values are checked only once all fields are read, so input order does
            // not matter.
            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        @Nonnull
        private XRayLegacyFragment parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final XRayLegacyFragment.Builder builder = new XRayLegacyFragment.Builder();

            // The caller must position the parser on START_OBJECT; the loop then stops when that
            // object closes.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldname = jp.getCurrentName();
                // Moves from the field name onto its value so the enum or string parser starts on
                // the value token.
                jp.nextToken();
                final JsonToken curToken = jp.getCurrentToken();
                try {
                    switch (fieldname) {
                        case "url":
                        {
                            builder.url = curToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        }
                        case "version":
                        {
                            builder.version = curToken == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(jp);
                            break;
                        }
                        default:
                        {
                            // An unknown object or array value is skipped to its closing token, so
                            // the loop resumes at the next field.
                            jp.skipChildren();
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldname + " failed to parse when parsing XRayLegacyFragment so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }

    public static class Generator extends XRayFragmentBase.Generator {

        private final SimpleGenerators.StringGenerator mStringGenerator = SimpleGenerators.StringGenerator.INSTANCE;

        public Generator() {
        }

        /**
         * jgen must already be inside an object, because writeFieldName is valid only there; the
         * name and the string value form one entry, and version is not written by this method.
         */
        public void writeFields(final XRayLegacyFragment object, final JsonGenerator jgen) throws IOException {

            jgen.writeFieldName("url");
            mStringGenerator.generate(object.url, jgen);
        }

    }

    /**
     * Public fields are filled by the parsers; url must be set before build(), while version comes
     * from the base builder.
     */
    public static class Builder extends XRayFragmentBase.Builder {
        public String url;

        public Builder() {
        }

        public XRayLegacyFragment build() {
            return new XRayLegacyFragment(this);
        }
    }
}
