/*
 * Models a line with a required key and description plus an optional descriptor Image, and parses
 * it from a Jackson tree or a token stream. The Parser routes each known field name to a string
 * parser or an Image parser and stores the result in a mutable Builder. A JsonContractException on
 * one field is reported through ServiceTypesProxy, and the remaining fields are still read. Both
 * required strings are checked after the loop and again by the constructor.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class LegendLine {

    public final Optional<Image> descriptorImage;
    public final String description;
    public final String key;

    /**
     * Field order matters for failures: descriptorImage never throws, description is checked
     * before key, so a builder missing both fails with the description message.
     */
    private LegendLine(@Nonnull final Builder builder) {
        descriptorImage = Optional.fromNullable(builder.descriptorImage);
        description = Preconditions.checkNotNull(builder.description, "Unexpected null field: description");
        key = Preconditions.checkNotNull(builder.key, "Unexpected null field: key");
    }

    /**
     * The builder carries no annotations or checks; required fields are only enforced when build()
     * runs the constructor.
     */
    public static class Builder {
        public Image descriptorImage;
        public String description;
        public String key;

        public Builder() {
        }

        public LegendLine build() {
            return new LegendLine(this);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Returns false for null and for unrelated types.
        if (!(obj instanceof LegendLine)) {
            return false;
        }
        final LegendLine rhs = (LegendLine)obj;
        // Two lines with the same key and description but different descriptor images are not
        // equal.
        return Objects.equal(descriptorImage, rhs.descriptorImage) &&
               Objects.equal(description, rhs.description) &&
               Objects.equal(key, rhs.key);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals.
        return Objects.hashCode(descriptorImage, description, key);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("descriptorImage", descriptorImage)
            .add("description", description)
            .add("key", key)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<LegendLine> {
        private final SimpleParsers.StringParser mStringParser;
        /**
         * One Image.Parser is shared by every descriptorImage this Parser reads, built on the same
         * mapper.
         */
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageParser = new Image.Parser(mapper);
        }

        @Nonnull
        public LegendLine parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // A separate trace name distinguishes tree parsing from stream parsing; the finally
            // block ends it on both success and exception.
            final Object id = serviceTypesProxy.beginTrace("LegendLine:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(id);
            }
        }

        @Nonnull
        public LegendLine parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object id = serviceTypesProxy.beginTrace("LegendLine:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(id);
            }
        }

        @Nonnull
        private LegendLine parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A non-object root fails here before a Builder is made.
            JsonParsingUtils.throwIfNotObject(root, "LegendLine");
            final Builder builder = new Builder();

            for (final Iterator<String> names = root.fieldNames(); names.hasNext();) {
                final String name = names.next();
                // Each value is looked up by its name; names outside the three cases fall through
                // the switch and are ignored.
                final JsonNode value = root.get(name);

                try {
                    switch (name) {
                        case "descriptorImage":
                            // JSON null leaves descriptorImage null, which becomes
                            // Optional.absent().
                            builder.descriptorImage = (value.isNull() ? null : mImageParser.parse(value));
                            break;
                        case "description":
                            builder.description = (value.isNull() ? null : mStringParser.parse(value));
                            break;
                        case "key":
                            builder.key = (value.isNull() ? null : mStringParser.parse(value));
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // The field that threw keeps its previous value, null in a tree, and parsing
                    // continues with the next name.
                    ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing LegendLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Example: {"key":"k","description":"d","extra":[1,2]} passes both checks with
            // descriptorImage absent, while {"key":"k","description":null} fails the description
            // check.
            JsonParsingUtils.checkNotNull(builder.description, this, "description");
            JsonParsingUtils.checkNotNull(builder.key, this, "key");
            return builder.build();
        }

        @Nonnull
        private LegendLine parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The stream parser must be on this object's START_OBJECT when parse is called,
            // because no token is skipped before this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                // Only FIELD_NAME tokens start a field; other tokens at this level are passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String name = jp.getCurrentName();

                // Moves onto the field's value so the VALUE_NULL test and the child parser start
                // at the right token.
                token = jp.nextToken();
                try {
                    switch (name) {
                        case "descriptorImage":
                            builder.descriptorImage = (token == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp));
                            break;
                        case "description":
                            builder.description = (token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        case "key":
                            builder.key = (token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        default:
                            // Unknown fields are skipped as a whole; for "extra":[1,2]
                            // skipChildren moves to the closing bracket so 1 and 2 are never
                            // treated as names.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Discards the rest of the failed value when the parser is still on its
                    // opening token, then logs the error; the loop continues from the next token.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing LegendLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field checks as the tree path, so both inputs accept and reject the
            // same objects.
            JsonParsingUtils.checkNotNull(builder.description, this, "description");
            JsonParsingUtils.checkNotNull(builder.key, this, "key");
            return builder.build();
        }
    }

}
