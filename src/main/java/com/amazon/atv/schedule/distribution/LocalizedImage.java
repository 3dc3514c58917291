/*
 * Holds an image URL paired with a locale, both optional strings, and builds that pair from JSON.
 * The Parser reads either a JsonNode tree or a streaming JsonParser, wrapping each call in a named
 * trace and delegating to a parseInternal overload. Both overloads copy the "imageUrl" and
 * "locale" values into a Builder and pass over every other key. A field that fails its string
 * contract is reported and tolerated, and build() then turns each null builder field into
 * Optional.absent().
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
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
 * URL of localized image
 **/
public class LocalizedImage {

    /**
     * Absent when the key was missing, was null, or failed string parsing.
     */
    public final Optional<String> imageUrl;

    /**
     * Set independently of imageUrl, so either one can be present without the other.
     */
    public final Optional<String> locale;

    private LocalizedImage(Builder builder) {
        // Null builder fields become Optional.absent(), so neither field ever holds a null
        // reference.
        this.imageUrl = Optional.fromNullable(builder.imageUrl);
        this.locale = Optional.fromNullable(builder.locale);
    }

    /**
     * Compares objects as per the contract in {@link Object#equals}.
     *
     * @return {@code true} if objects are equals.  {@code false} otherwise.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof LocalizedImage)) {
            return false;
        }
        LocalizedImage that = (LocalizedImage) object;
        // Equality covers both Optionals, so an image with only a URL differs from one with the
        // same URL plus a locale.
        return Objects.equal(this.imageUrl, that.imageUrl) &&
               Objects.equal(this.locale, that.locale);
    }

    /**
     * Compute a hashcode for the object, as per the contract in {@link Object#hashCode()}.
     *
     * @return  A hash code. Not necessarily unique.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.imageUrl, this.locale);
    }

    /**
     * Outputs this object to a String, suitable for diagnostic logging.
     *
     * @return the String rep.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("imageUrl", this.imageUrl)
            .add("locale", this.locale)
            .toString();
    }

    /**
     * Builder for {@link LocalizedImage} instances.
     */
    public static class Builder {

        /**
         * Public so the parser writes it directly; null means unset.
         */
        public String imageUrl;

        public String locale;

        /**
         * Build an immutable {@link LocalizedImage} instance based on the builder's contents.
         *
         * @return new {@link LocalizedImage} instance.
         */
        public LocalizedImage build() {
            return new LocalizedImage(this);
        }
     }

    /**
     *  {@code Parser} for {@link LocalizedImage} that extends off of {@code JacksonJsonParserBase}.
     */
    public static class Parser extends JacksonJsonParserBase<LocalizedImage> {

        /**
         * Both string fields refer to the same shared StringParser.INSTANCE; the two fields only
         * give each JSON key its own name.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mLocaleParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper jsonMapper) {
            super(jsonMapper);
        }

        /**
         * Parse a {@code jsonNode} in to an instance of {@link LocalizedImage}.
         *
         * @param jsonNode The root node
         * @return The built object
         */
        @Nonnull
        @Override
        public LocalizedImage parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
            // The tree path is labelled "ParseTree" and the stream path "Parse"; endTrace in
            // finally closes the trace even when an exception escapes.
            final Object stpid = stproxy.beginTrace("LocalizedImage:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                stproxy.endTrace(stpid);
            }
        }

        /**
         * Parse a {@code jsonParser} in to an instance of {@link LocalizedImage}.
         *
         * @param jsonParser The parser for this object
         * @return The built object
         */
        @Nonnull
        @Override
        public LocalizedImage parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
            final Object stpid = stproxy.beginTrace("LocalizedImage:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                stproxy.endTrace(stpid);
            }
        }

        @Nonnull
        private LocalizedImage parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // A non-object node, such as a JSON array or string, is rejected before the builder is
            // made.
            JsonParsingUtils.throwIfNotObject(jsonNode, "LocalizedImage");
            final LocalizedImage.Builder builder = new LocalizedImage.Builder();
            // Unrecognised keys fall to the empty default case and are dropped.
            for (final Iterator<String> iter = jsonNode.fieldNames(); iter.hasNext();) {
                final String fieldName = iter.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                    case "imageUrl":
                        // A JSON null stays null instead of reaching the string parser, so it ends
                        // as absent rather than as a contract error.
                        builder.imageUrl = (fieldValue.isNull()) ? null : this.mStringParser.parse(fieldValue);
                        break;
                    case "locale":
                        builder.locale = (fieldValue.isNull()) ? null : this.mLocaleParser.parse(fieldValue);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // The failed field keeps its prior value and parsing continues with the next
                    // key; only contract errors are absorbed, and IOException still propagates.
                    final String msg = fieldName + " failed to parse when parsing LocalizedImage so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, msg);
                }
            }
            return builder.build();
        }

        @Nonnull
        private LocalizedImage parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final LocalizedImage.Builder builder = new LocalizedImage.Builder();
            // The parser must already sit on this object's START_OBJECT token when parsing begins.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;
            // Advances one token per pass; any token that is not a field name is passed over by
            // the check below.
            while (JsonValidator.isInsideObject((token = jsonParser.nextToken()))) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value; fieldValue holds only that token's type for the null
                // check, while the string parser reads the value from jsonParser itself.
                jsonParser.nextToken();
                JsonToken fieldValue = jsonParser.getCurrentToken();
                try {
                    switch(fieldName) {
                    case "imageUrl":
                        // A key repeated in the stream overwrites the earlier value:
                        // {"imageUrl":"a","imageUrl":"b"} leaves "b".
                        builder.imageUrl = (fieldValue == JsonToken.VALUE_NULL) ? null : this.mStringParser.parse(jsonParser);
                        break;
                    case "locale":
                        builder.locale = (fieldValue == JsonToken.VALUE_NULL) ? null : this.mLocaleParser.parse(jsonParser);
                        break;
                    default:
                        // Jumps past a nested object or array under an unknown key, so its
                        // contents are not read as this object's fields.
                        jsonParser.skipChildren();
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // Moves past the rest of a failed value when the parser still rests on its
                    // opening bracket, keeping the loop aligned with this object's keys.
                    jsonParser.skipChildren();
                    final String msg = fieldName + " failed to parse when parsing LocalizedImage so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, msg);
                }
            }
            // Input with neither key, such as {}, still gives an instance with both fields absent.
            return builder.build();
        }
    }
}
