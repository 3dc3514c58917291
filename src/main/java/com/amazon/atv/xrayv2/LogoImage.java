/*
 * Describes a logo image as an image string, a version string and an ImageSize, and builds it from
 * JSON. The Parser reads either a JsonNode tree or a streaming JsonParser. Both paths route each
 * known field name to a slot, fill a Builder, and call build(), whose constructor requires all
 * three fields to be non-null. A JsonContractException on one field is reported through
 * ServiceTypesProxy and parsing continues with the rest. Unknown fields are ignored in the tree
 * path and skipped in the streaming path.
 */
package com.amazon.atv.xrayv2;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class LogoImage {
    public final String image;
    public final String version;
    public final ImageSize imageSize;

    /**
     * All three fields are required; Guava's checkNotNull throws NullPointerException naming
     * whichever one is missing.
     */
    private LogoImage(Builder builder) {
        this.image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        this.imageSize = Preconditions.checkNotNull(builder.imageSize, "Unexpected null field: imageSize");
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LogoImage)) {
            return false;
        }
        LogoImage that = (LogoImage) obj;
        // Equal only when all three fields match, compared null-safely with Objects.equal. Because
        // the test is instanceof, a subclass instance can also qualify.
        return Objects.equal(this.image, that.image) && Objects.equal(this.version, that.version) && Objects.equal(this.imageSize, that.imageSize);
    }

    public int hashCode() {
        return Objects.hashCode(this.image, this.version, this.imageSize);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("image", this.image).add("version", this.version).add("imageSize", this.imageSize).toString();
    }

    /**
     * The parser fills this holder one field at a time, and build() is where missing fields are
     * finally rejected.
     */
    public static class Builder {
        public String image;
        public String version;
        public ImageSize imageSize;

        public LogoImage build() {
            return new LogoImage(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<LogoImage> {
        /**
         * The ImageSize sub-parser is created once per Parser and reused on every call; image and
         * version share the single string parser.
         */
        private final ImageSize.Parser mImageSizeParser;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mImageSizeParser = new ImageSize.Parser(objectMapper);
        }

        @Nonnull
        public LogoImage parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Tree parsing is traced under the LogoImage:ParseTree label. endTrace sits in
            // finally, so the trace closes on both success and failure.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("LogoImage:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        public LogoImage parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The streaming path uses the Parse label so its traces stay apart from the tree
            // path's.
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            Object trace = instance.beginTrace("LogoImage:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                instance.endTrace(trace);
            }
        }

        @Nonnull
        private LogoImage parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // A node that is not an object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "LogoImage");
            Builder builder = new Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode valueNode = jsonNode.get(fieldName);
                try {
                    // Maps the name to a slot, with 65535 meaning unknown. For example, "version"
                    // hashes to 351608024, equals confirms it, c becomes 2, and the second switch
                    // stores the parsed string in builder.version.
                    char c = 65535;
                    switch (fieldName.hashCode()) {
                        case -878192644:
                            if (fieldName.equals("imageSize")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 100313435:
                            if (fieldName.equals("image")) {
                                c = 1;
                                break;
                            }
                            break;
                        case 351608024:
                            if (fieldName.equals("version")) {
                                c = 2;
                                break;
                            }
                            break;
                    }
                    // Unknown names match no case and are ignored. A JSON null stores null
                    // directly instead of calling a sub-parser.
                    switch (c) {
                        case 0:
                            builder.imageSize = valueNode.isNull() ? null : this.mImageSizeParser.parse(valueNode);
                            break;
                        case 1:
                            builder.image = valueNode.isNull() ? null : this.mStringParser.parse(valueNode);
                            break;
                        case 2:
                            builder.version = valueNode.isNull() ? null : this.mStringParser.parse(valueNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A field that fails is logged with its name and left unset, and the loop goes
                    // on to the next field.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing LogoImage so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run only after every field has been seen. For example,
            // {"image":"x","version":"1"} with no imageSize leaves imageSize null; it goes to
            // JsonParsingUtils.checkNotNull here, and build() throws NullPointerException if that
            // check has not already stopped it.
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.imageSize, this, "imageSize");
            return builder.build();
        }

        @Nonnull
        private LogoImage parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The parser must already sit on START_OBJECT; reading then starts from the next
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken nextToken = jsonParser.nextToken();
                if (JsonValidator.isInsideObject(nextToken)) {
                    // Tokens inside the object that are not field names are passed over.
                    if (nextToken == JsonToken.FIELD_NAME) {
                        String currentName = jsonParser.getCurrentName();
                        // Moves onto the value so the sub-parser starts on its first token.
                        jsonParser.nextToken();
                        JsonToken currentToken = jsonParser.getCurrentToken();
                        try {
                            char c = 65535;
                            // Same mapping as the tree path. A name repeated in the stream is
                            // parsed each time, and the last value wins.
                            switch (currentName.hashCode()) {
                                case -878192644:
                                    if (currentName.equals("imageSize")) {
                                        c = 0;
                                        break;
                                    }
                                    break;
                                case 100313435:
                                    if (currentName.equals("image")) {
                                        c = 1;
                                        break;
                                    }
                                    break;
                                case 351608024:
                                    if (currentName.equals("version")) {
                                        c = 2;
                                        break;
                                    }
                                    break;
                            }
                            switch (c) {
                                case 0:
                                    builder.imageSize = currentToken == JsonToken.VALUE_NULL ? null : this.mImageSizeParser.parse(jsonParser);
                                    break;
                                case 1:
                                    builder.image = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                                    break;
                                case 2:
                                    builder.version = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                                    break;
                                default:
                                    // Skips the value of an unrecognized field, nested content
                                    // included, so the token stream stays aligned on the next
                                    // name.
                                    jsonParser.skipChildren();
                                    break;
                            }
                        } catch (JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing LogoImage so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                    }
                } else {
                    // The object has ended. The same required checks as the tree path run here
                    // before build().
                    JsonParsingUtils.checkNotNull(builder.image, this, "image");
                    JsonParsingUtils.checkNotNull(builder.version, this, "version");
                    JsonParsingUtils.checkNotNull(builder.imageSize, this, "imageSize");
                    return builder.build();
                }
            }
        }
    }
}
