/*
 * Holds an immutable two-sided card (left and right names and logos, a title, a pre-title and an
 * icon, plus optional status, header and accessibility) and builds it from Jackson JSON. Parser
 * reads either a JsonNode tree or a streaming JsonParser into a mutable Builder. It reports and
 * skips any field whose nested parse throws JsonContractException, then passes the seven required
 * fields to JsonParsingUtils.checkNotNull before build(). The constructor wraps the three optional
 * fields in Guava Optional and throws NullPointerException for any required field still null.
 * equals, hashCode and toString all cover the same ten fields.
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

public class BettingOddsFeedTeamTwoSidedCardData {
	
	// region Members
    public final Optional<String> status;
	
    public final Optional<ImageWithText> prefixedHeader;
	
    /**
     * Required, like every non-Optional field here: the constructor throws NullPointerException
     * when the builder left it null.
     */
    public final Image rtLogo;

    /**
     * Deprecated but still required: the constructor and both parse paths reject a null value, so
     * input without preTitle yields no card.
     */
    @Deprecated
    public final String preTitle;
	
    public final String ltName;
	
    public final Optional<CardAccessibility> accessibility;
	
    public final Image ltLogo;

    /**
     * Deprecated yet required in the same way as preTitle; dropping it from the input makes the
     * parse fail.
     */
    @Deprecated
    public final String icon;

    public final String rtName;
	
    public final String title;
    // endregion

    // region Constructors
    private BettingOddsFeedTeamTwoSidedCardData(final Builder builder) {
        // fromNullable turns a null builder value into Optional.absent(), so an explicit JSON null
        // and a missing key give the same result.
        this.status = Optional.fromNullable(builder.status);
        this.prefixedHeader = Optional.fromNullable(builder.prefixedHeader);
        // Preconditions.checkNotNull throws NullPointerException with this message, so a partly
        // filled Builder can never produce an instance.
        this.rtLogo = Preconditions.checkNotNull(builder.rtLogo, "Unexpected null field: rtLogo");
        this.preTitle = Preconditions.checkNotNull(builder.preTitle, "Unexpected null field: preTitle");
        this.ltName = Preconditions.checkNotNull(builder.ltName, "Unexpected null field: ltName");
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.ltLogo = Preconditions.checkNotNull(builder.ltLogo, "Unexpected null field: ltLogo");
        this.icon = Preconditions.checkNotNull(builder.icon, "Unexpected null field: icon");
        this.rtName = Preconditions.checkNotNull(builder.rtName, "Unexpected null field: rtName");
        this.title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
    }
    // endregion

    // region Overridden methods
    @Override
    public boolean equals(final Object o) {
        // self check
        if (this == o) {
            return true;
        }
        // null check
        if (!(o instanceof BettingOddsFeedTeamTwoSidedCardData)) {
            // instanceof is false for null, so this also covers a null argument; it also accepts
            // subclasses, since the class is not final.
            return false;
        }
        // cast to correct type
        final BettingOddsFeedTeamTwoSidedCardData that = (BettingOddsFeedTeamTwoSidedCardData) o;
        // field comparison
        return Objects.equal(status, that.status) && 
			   Objects.equal(prefixedHeader, that.prefixedHeader) && 
			   Objects.equal(rtLogo, that.rtLogo) && 
			   Objects.equal(preTitle, that.preTitle) && 
			   Objects.equal(ltName, that.ltName) && 
			   Objects.equal(accessibility, that.accessibility) && 
			   Objects.equal(ltLogo, that.ltLogo) && 
			   Objects.equal(icon, that.icon) && 
			   Objects.equal(rtName, that.rtName) && 
			   Objects.equal(title, that.title);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal cards hash alike; Optional
        // fields hash by their content.
        return Objects.hashCode(status, prefixedHeader, rtLogo, preTitle, ltName, accessibility, ltLogo, icon, rtName, title);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
						  .add("status", status)
						  .add("prefixedHeader", prefixedHeader)
						  .add("rtLogo", rtLogo)
						  .add("preTitle", preTitle)
						  .add("ltName", ltName)
						  .add("accessibility", accessibility)
						  .add("ltLogo", ltLogo)
						  .add("icon", icon)
						  .add("rtName", rtName)
						  .add("title", title)
                          .toString();
    }
    // endregion
	
    // region Builder class
    public static class Builder {
        /**
         * Every Builder field starts null and is public; the parsers assign them directly, and a
         * JSON null also leaves the field null.
         */
        public String status;
		
        public ImageWithText prefixedHeader;
		
        public Image rtLogo;

        @Deprecated
        public String preTitle;
		
        public String ltName;
		
        public CardAccessibility accessibility;
		
        public Image ltLogo;

        @Deprecated
        public String icon;

        public String rtName;
		
        public String title;
		
        public Builder() {
        }

        /**
         * Reads the builder's current values; the builder stays usable afterwards, and later
         * changes to it do not alter a card already built.
         */
        public BettingOddsFeedTeamTwoSidedCardData build() {
            return new BettingOddsFeedTeamTwoSidedCardData(this);
        }
    }
    // endregion

    // region Jackson Json Parser class
    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedTeamTwoSidedCardData> {

        /**
         * Child parsers are created once per Parser and reused for every field and every call, so
         * one Parser can handle many cards.
         */
        private final ImageWithText.Parser mImageWithTextParser;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Image.Parser mImageParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mImageWithTextParser = new ImageWithText.Parser(objectMapper);
            mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageParser = new Image.Parser(objectMapper);
        }

        @Override
        public @Nonnull BettingOddsFeedTeamTwoSidedCardData parse(final @Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            // The trace begins before parsing and the finally block ends it even when
            // parseInternal throws.
            final Object trace = ServiceTypesProxy.getInstance().beginTrace("BettingOddsFeedTeamTwoSidedCardData:ParseTree");
            try {
                return parseInternal(objectNode);
            } finally {
                ServiceTypesProxy.getInstance().endTrace(trace);
            }
        }

        @Override
        public @Nonnull BettingOddsFeedTeamTwoSidedCardData parse(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Object trace = ServiceTypesProxy.getInstance().beginTrace("BettingOddsFeedTeamTwoSidedCardData:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                ServiceTypesProxy.getInstance().endTrace(trace);
            }
        }

        private @Nonnull BettingOddsFeedTeamTwoSidedCardData parseInternal(final @Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(objectNode, "BettingOddsFeedTeamTwoSidedCardData");

            final Builder builder = new Builder();

            // Walks only the keys present in the node; a key that is missing leaves its builder
            // field null, and the required checks below catch it.
            final Iterator<String> fieldNames = objectNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // A JSON null is checked with isNull and stored as null, never handed to a child
                // parser.
                JsonNode fieldNode = objectNode.get(fieldName);
                try {
                switch(fieldName) {
                    case "status":
                        builder.status = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "prefixedHeader":
                        builder.prefixedHeader = fieldNode.isNull() ? null : mImageWithTextParser.parse(fieldNode);
                        break;
                    case "rtLogo":
                        builder.rtLogo = fieldNode.isNull() ? null : mImageParser.parse(fieldNode);
                        break;
                    case "preTitle":
                        builder.preTitle = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "ltName":
                        builder.ltName = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "accessibility":
                        builder.accessibility = fieldNode.isNull() ? null : mCardAccessibilityParser.parse(fieldNode);
                        break;
                    case "ltLogo":
                        builder.ltLogo = fieldNode.isNull() ? null : mImageParser.parse(fieldNode);
                        break;
                    case "icon":
                        builder.icon = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "rtName":
                        builder.rtName = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "title":
                        builder.title = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    // Unknown keys are ignored; the tree needs no skipping, unlike the streaming
                    // path.
                    default: 
                        break;
                }
                } catch(JsonContractException exception) {
                // Only JsonContractException is caught, so a bad field is reported and its builder
                // value stays null while the loop goes on; an IOException still ends the parse.
                ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing BettingOddsFeedTeamTwoSidedCardData so we may drop this " +
                    "from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after the loop, so a required field that failed to parse above surfaces here
            // instead of inside the loop; status, prefixedHeader and accessibility are not
            // checked.
            JsonParsingUtils.checkNotNull(builder.rtLogo, this, "rtLogo");

            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");

            JsonParsingUtils.checkNotNull(builder.ltName, this, "ltName");

            JsonParsingUtils.checkNotNull(builder.ltLogo, this, "ltLogo");

            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");

            JsonParsingUtils.checkNotNull(builder.rtName, this, "rtName");

            JsonParsingUtils.checkNotNull(builder.title, this, "title");

            // build() checks the required fields a second time through Preconditions, so a null
            // that got past the checks above still cannot reach the card.
            return builder.build();
        }

        private @Nonnull BettingOddsFeedTeamTwoSidedCardData parseInternal(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on the object's START_OBJECT token; the loop then
            // advances token by token until isInsideObject rejects the token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Steps from the field name to its value, so each child parser starts on the
                    // value's first token.
                    jsonParser.nextToken();
                    final JsonToken token = jsonParser.getCurrentToken();
                    try {
                    switch(fieldName) {
                        case "status":
                            // VALUE_NULL is stored as null without calling a child parser.
                            builder.status = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "prefixedHeader":
                            builder.prefixedHeader = token == JsonToken.VALUE_NULL ? null : mImageWithTextParser.parse(jsonParser);
                            break;
                        case "rtLogo":
                            // With a streaming parser a duplicate key overwrites the earlier
                            // value; if the later copy fails to parse, the earlier value is kept.
                            builder.rtLogo = token == JsonToken.VALUE_NULL ? null : mImageParser.parse(jsonParser);
                            break;
                        case "preTitle":
                            builder.preTitle = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "ltName":
                            builder.ltName = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "accessibility":
                            builder.accessibility = token == JsonToken.VALUE_NULL ? null : mCardAccessibilityParser.parse(jsonParser);
                            break;
                        case "ltLogo":
                            builder.ltLogo = token == JsonToken.VALUE_NULL ? null : mImageParser.parse(jsonParser);
                            break;
                        case "icon":
                            builder.icon = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "rtName":
                            builder.rtName = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "title":
                            builder.title = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        default:
                            // skipChildren moves past the whole nested object or array of an
                            // unknown key and does nothing for a scalar, so the next token read is
                            // the next field name.
                            jsonParser.skipChildren();
                            break;
                    }
                    } catch(JsonContractException exception) {
                // Same handling as in the tree path: the failed field keeps its earlier value,
                // null unless a duplicate key set it, and parsing goes on with the next token.
                ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing BettingOddsFeedTeamTwoSidedCardData so we may drop this " +
                    "from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same required-field checks as the tree path, so both entry points accept and reject
            // the same inputs.
            JsonParsingUtils.checkNotNull(builder.rtLogo, this, "rtLogo");

            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");

            JsonParsingUtils.checkNotNull(builder.ltName, this, "ltName");

            JsonParsingUtils.checkNotNull(builder.ltLogo, this, "ltLogo");

            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");

            JsonParsingUtils.checkNotNull(builder.rtName, this, "rtName");

            JsonParsingUtils.checkNotNull(builder.title, this, "title");

            return builder.build();
        }
    }
    // endregion
}
