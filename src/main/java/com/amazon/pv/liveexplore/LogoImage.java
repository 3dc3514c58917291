/*
 * Turns a JSON object into an immutable LogoImage whose two fields are both optional: a LogoType
 * and an Image. It can read either a JsonNode tree or a streaming JsonParser. Each path fills a
 * Builder, logs and skips any field that fails with JsonContractException, and then builds the
 * result without any required-field check. As a result, an empty object, or one whose fields all
 * fail, still yields a LogoImage with both fields absent. Each public parse call is bracketed by a
 * ServiceTypesProxy trace.
 */
package com.amazon.pv.liveexplore;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

public class LogoImage {
    /**
     * Absent when the key was missing, was null, or held a value the enum parser rejected.
     */
    public final Optional<LogoType> type;

    public final Optional<Image> image;

    private LogoImage(Builder builder) {
        // Neither field is required, so any Builder builds without throwing.
        type = Optional.fromNullable(builder.type);
        image = Optional.fromNullable(builder.image);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LogoImage)) {
            return false;
        }
        LogoImage other = (LogoImage)obj;
        // Two LogoImages are equal when both Optionals match, so two instances with both fields
        // absent are equal.
        return Objects.equal(type, other.type) &&
               Objects.equal(image, other.image);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hashCode(type, image);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("type", type)
            .add("image", image)
            .toString();
    }

    /**
     * Both fields may be left null, and each build call creates a new LogoImage from the fields'
     * current values.
     */
    public static class Builder {
        public LogoType type;

        public Image image;

        public LogoImage build() {
            return new LogoImage(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<LogoImage> {

        /**
         * Built for LogoType.class and used to read the type field.
         */
        private final EnumParser<LogoType> mLogoTypeParser;

        /**
         * Handles the nested image object, sharing the ObjectMapper passed to this parser.
         */
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mLogoTypeParser = EnumParser.newParser(LogoType.class);
            mImageParser = new Image.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public LogoImage parse(@Nonnull final JsonNode treeRoot) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends this trace even when parseInternal throws.
            final Object token = serviceTypesProxy.beginTrace("LogoImage:ParseTree");
            try {
                return parseInternal(treeRoot);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private LogoImage parseInternal(@Nonnull final JsonNode treeRoot) throws IOException, JsonContractException {
            // A root that is not an object is rejected before the Builder is created.
            JsonParsingUtils.throwIfNotObject(treeRoot, "LogoImage");
            final Builder builder = new Builder();

            for (final Iterator<String> it = treeRoot.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = treeRoot.get(fieldName);
                try {
                    // Keys other than type and image are ignored, because this switch has no
                    // default.
                    switch (fieldName) {
                    case "type":
                        // If the enum parser throws JsonContractException for the value, the catch
                        // below logs it and type stays absent.
                        builder.type = fieldNode.isNull() ? null : mLogoTypeParser.parse(fieldNode);
                        break;
                    case "image":
                        builder.image = fieldNode.isNull() ? null : mImageParser.parse(fieldNode);
                        break;
                    }
                } catch (final JsonContractException e) {
                    // The failure is only logged, since neither field is required and the object
                    // is still built.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "LogoImage so we may drop this from the response (if field was required). Will try to " +
                         "continue parsing.");
                }
            }

            // There is no required-field check here, so an empty {} yields a LogoImage with both
            // fields absent.
            return builder.build();
        }

        @Override
        @Nonnull
        public LogoImage parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("LogoImage:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private LogoImage parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have the parser on the object's START_OBJECT token.
            JsonValidator.checkEqual(START_OBJECT, jp.getCurrentToken(), jp);

            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != FIELD_NAME) {
                    continue;
                }
                // The field name is read before nextToken moves onto its value, which the
                // VALUE_NULL test and the sub-parsers then see.
                final String fieldName = jp.getCurrentName();

                jp.nextToken();

                final JsonToken currentToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "type":
                        // If the type key appears twice, the later value overwrites the earlier
                        // one.
                        builder.type = currentToken == VALUE_NULL ? null : mLogoTypeParser.parse(jp);
                        break;
                    case "image":
                        builder.image = currentToken == VALUE_NULL ? null : mImageParser.parse(jp);
                        break;
                    default:
                        // For an unknown key, skipChildren passes over a nested object or array in
                        // one step and leaves a scalar where it is. The loop's next nextToken then
                        // moves past that scalar.
                        jp.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Moves past any nested value left under the parser, so the remaining fields
                    // can still be read.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "LogoImage so we may drop this from the response (if field was required). Will try to " +
                        "continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
