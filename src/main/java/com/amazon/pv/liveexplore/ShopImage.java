/*
 * Describes a shop image by url, width and height, with optional fallbackIcon and
 * accessibilityText, and reads it from JSON. Parser follows the same two-path scheme as the other
 * shop types: a tree path over JsonNode and a streaming path over JsonParser, each traced and each
 * filling a Builder before build(). The required fields are url, width and height. The two
 * optional ones become Guava Optionals in the constructor, so a missing or null value reads as
 * absent.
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

@SuppressWarnings("MagicNumber")
public class ShopImage
{
    /**
     * Absent when the JSON omitted the key, gave null, or failed to parse it; the field itself is
     * never null, since the constructor wraps it with fromNullable.
     */
    public final Optional<String> fallbackIcon;

    /**
     * Required and unchecked in range: a value such as 0 or -1 would be stored as given.
     */
    public final Integer height;

    /**
     * Follows the same absent-or-present rule as fallbackIcon; an empty string stays present.
     */
    public final Optional<String> accessibilityText;

    public final String url;

    public final Integer width;

    /**
     * Optional fields go through fromNullable, so null becomes Optional.absent(). The three
     * required ones go through Guava checkNotNull, which throws NullPointerException naming the
     * field, so a builder with url still null fails here.
     */
    private ShopImage(final ShopImage.Builder builder)
    {
        fallbackIcon = Optional.fromNullable(builder.fallbackIcon);
        height = Preconditions.checkNotNull(builder.height, "Unexpected null field: height");
        accessibilityText = Optional.fromNullable(builder.accessibilityText);
        url = Preconditions.checkNotNull(builder.url, "Unexpected null field: url");
        width = Preconditions.checkNotNull(builder.width, "Unexpected null field: width");
    }

    /**
     * Optionals compare by content, so two images that both lack accessibilityText are equal,
     * while one with it present and one with it absent are not; all five fields must match.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof ShopImage))
        {
            return false;
        }
        ShopImage other = (ShopImage) obj;

        return Objects.equal(fallbackIcon, other.fallbackIcon)
                && Objects.equal(height, other.height)
                && Objects.equal(accessibilityText, other.accessibilityText)
                && Objects.equal(url, other.url)
                && Objects.equal(width, other.width);
    }

    @Override
    public int hashCode()
    {
        // Uses the same five fields as equals, so equal images hash alike.
        return Objects.hashCode(fallbackIcon,
                height,
                accessibilityText,
                url,
                width);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("fallbackIcon", fallbackIcon)
                .add("height", height)
                .add("accessibilityText", accessibilityText)
                .add("url", url)
                .add("width", width)
                .toString();
    }

    /**
     * Holds raw nullable values; unlike ShopImage it uses plain Strings, and the Optional wrapping
     * happens only in the constructor.
     */
    public static class Builder
    {
        public String fallbackIcon;

        public Integer height;

        public String accessibilityText;

        public String url;

        public Integer width;

        public ShopImage build()
        {
            return new ShopImage(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ShopImage>
    {
        private final SimpleParsers.IntegerParser mIntegerParser;

        private final SimpleParsers.StringParser mStringParser;

        private final SimpleParsers.StringParser mUrlParser;

        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            // The same shared StringParser instance as mStringParser, held under its own name, so
            // url parses exactly like any other string.
            mUrlParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public ShopImage parse(@Nonnull final JsonNode node) throws IOException,
                JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Pairs with endTrace in finally, so the trace is closed on both return and exception.
            final Object token = proxy.beginTrace("ShopImage:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public ShopImage parse(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("ShopImage:Parse");
            try
            {
                return parseInternal(jp);
            }
            finally
            {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private ShopImage parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException
        {
            // Rejects non-object nodes up front, for example a string where an image object was
            // expected.
            JsonParsingUtils.throwIfNotObject(node, "ShopImage");

            ShopImage.Builder toBuild = new ShopImage.Builder();
            // Key order in the input is irrelevant: each case only stores into the builder, and
            // validation waits until every key is seen.
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();)
            {
                final String key = it.next();
                final JsonNode currentNode = node.get(key);
                try
                {
                    switch (key)
                    {
                        case "fallbackIcon":
                            // A null fallbackIcon is legal: it stays null in the builder and
                            // becomes absent in the constructor. Height, url and width differ,
                            // because null for them fails the checks after the loop.
                            toBuild.fallbackIcon = currentNode.isNull()
                                    ? null
                                    : mStringParser.parse(currentNode);
                            break;
                        case "height":
                            toBuild.height = currentNode.isNull()
                                    ? null
                                    : mIntegerParser.parse(currentNode);
                            break;
                        case "accessibilityText":
                            toBuild.accessibilityText = currentNode.isNull()
                                    ? null
                                    : mStringParser.parse(currentNode);
                            break;
                        case "url":
                            toBuild.url = currentNode.isNull()
                                    ? null
                                    : mUrlParser.parse(currentNode);
                            break;
                        case "width":
                            toBuild.width = currentNode.isNull()
                                    ? null
                                    : mIntegerParser.parse(currentNode);
                            break;
                        // Unknown keys are ignored; in a tree there is nothing to skip, unlike the
                        // streaming path.
                        default:
                    }
                }
                catch (final JsonContractException e)
                {
                    // Reporting instead of rethrowing lets one bad field fail alone. If height
                    // fails its parser, height stays null and the remaining keys are still read;
                    // height then fails the required check.
                    ServiceTypesProxy.getInstance().exception(e,
                            key
                                    + " failed to parse when parsing ShopImage so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }
            // Only these three are required; the optional fields are left to the constructor's
            // fromNullable and are never checked.
            JsonParsingUtils.checkNotNull(toBuild.height, this, "height");
            JsonParsingUtils.checkNotNull(toBuild.url, this, "url");
            JsonParsingUtils.checkNotNull(toBuild.width, this, "width");

            return toBuild.build();
        }

        @Nonnull
        private ShopImage parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException
        {
            ShopImage.Builder toBuild = new ShopImage.Builder();
            JsonToken token = jp.getCurrentToken();
            // On entry jp must be positioned on START_OBJECT, so callers hand over the parser at
            // the start of the image object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, jp);
            // The loop ends when the object's closing token is reached; tokens other than
            // FIELD_NAME at this level are passed over by the guard below.
            for (token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken())
            {

                if (token == JsonToken.FIELD_NAME)
                {
                    final String key = jp.getCurrentName();
                    // Steps onto the value so that the null test and the value parser both see its
                    // first token.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();
                    try
                    {
                        switch (key)
                        {
                            case "fallbackIcon":
                                // A VALUE_NULL token is a scalar, so skipping the parser here
                                // still leaves jp correctly placed for the next nextToken.
                                toBuild.fallbackIcon = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mStringParser.parse(jp);
                                break;
                            case "height":
                                toBuild.height = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mIntegerParser.parse(jp);
                                break;
                            case "accessibilityText":
                                toBuild.accessibilityText = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mStringParser.parse(jp);
                                break;
                            case "url":
                                // A repeated url key overwrites the earlier one, so url "a"
                                // followed by url null ends with url null and fails below.
                                toBuild.url = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mUrlParser.parse(jp);
                                break;
                            case "width":
                                toBuild.width = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mIntegerParser.parse(jp);
                                break;
                            default:
                                // Needed so an unknown object or array value is consumed whole;
                                // without it the loop would step into that value's own tokens
                                // instead of past them.
                                jp.skipChildren();
                        }
                    }
                    catch (final JsonContractException e)
                    {
                        ServiceTypesProxy.getInstance().exception(e,
                                key
                                        + " failed to parse when parsing ShopImage so we may drop this from the response "
                                        + "(if field was required). Will try to continue parsing.");
                    }
                }
            }
            JsonParsingUtils.checkNotNull(toBuild.height, this, "height");
            JsonParsingUtils.checkNotNull(toBuild.url, this, "url");
            JsonParsingUtils.checkNotNull(toBuild.width, this, "width");

            return toBuild.build();
        }
    }
}
