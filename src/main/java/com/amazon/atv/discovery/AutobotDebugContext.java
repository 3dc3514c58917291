/*
 * Holds optional debug details (a quick-view string, a Mode, branch and sub-branch strings, and a
 * date) as an immutable value that is assembled through a mutable Builder and read from JSON by a
 * nested Parser. The Parser accepts either an already-built JsonNode tree or a streaming
 * JsonParser. Each public parse method wraps a private parseInternal in a ServiceTypesProxy trace.
 * Each parseInternal fills a fresh Builder field by field, logs and skips a field whose value
 * throws JsonContractException, and ends with build(). build() wraps every Builder field in an
 * Optional.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class AutobotDebugContext {
	public final Optional<String> quickView;
	public final Optional<Mode> debugAttributeBranchInfoMode;
	public final Optional<String> debugAttributeBranchInfoSubBranch;
	public final Optional<String> debugAttributeBranchInfoBranch;
	public final Optional<Date> timestamp;

	/**
	 * fromNullable turns each null Builder field into Optional.absent(), so none of the public
	 * fields is ever null. Assigning to the Builder's fields later does not change the instance
	 * already built.
	 */
	private AutobotDebugContext(final Builder builder) {
		this.quickView = 
				Optional.fromNullable(builder.quickView);
		this.debugAttributeBranchInfoMode = 
				Optional.fromNullable(builder.debugAttributeBranchInfoMode);
		this.debugAttributeBranchInfoSubBranch = 
				Optional.fromNullable(builder.debugAttributeBranchInfoSubBranch);
		this.debugAttributeBranchInfoBranch = 
				Optional.fromNullable(builder.debugAttributeBranchInfoBranch);
		this.timestamp = 
				Optional.fromNullable(builder.timestamp);
	}
	/**
	 * Compares all five Optionals by their contained values. Two instances built from empty
	 * Builders are therefore equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof AutobotDebugContext)) {
			return false;
		}
		final AutobotDebugContext that = (AutobotDebugContext) obj;
		return Objects.equal(this.quickView, that.quickView) &&
				Objects.equal(this.debugAttributeBranchInfoMode, that.debugAttributeBranchInfoMode) &&
				Objects.equal(this.debugAttributeBranchInfoSubBranch, that.debugAttributeBranchInfoSubBranch) &&
				Objects.equal(this.debugAttributeBranchInfoBranch, that.debugAttributeBranchInfoBranch) &&
				Objects.equal(this.timestamp, that.timestamp);
	}
	/**
	 * Hashes the same five fields that equals compares, so the two methods must change together.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(quickView, debugAttributeBranchInfoMode, debugAttributeBranchInfoSubBranch, debugAttributeBranchInfoBranch, timestamp);
	}
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("quickView", quickView)
				.add("debugAttributeBranchInfoMode", debugAttributeBranchInfoMode)
				.add("debugAttributeBranchInfoSubBranch", debugAttributeBranchInfoSubBranch)
				.add("debugAttributeBranchInfoBranch", debugAttributeBranchInfoBranch)
				.add("timestamp", timestamp)
				.toString();
	}
	/**
	 * Public fields with no validation; a field left null becomes absent. Each call to build()
	 * creates a new instance from the current field values.
	 */
	public static class Builder {
		public String quickView;
		public Mode debugAttributeBranchInfoMode;
		public String debugAttributeBranchInfoSubBranch;
		public String debugAttributeBranchInfoBranch;
		public Date timestamp;
		public AutobotDebugContext build() {
			return new AutobotDebugContext(this);
		}
	}
	public static class Parser extends JacksonJsonParserBase<AutobotDebugContext> {
		/**
		 * The string and date parsers are shared INSTANCE objects; the enum parser for Mode is
		 * created once per Parser.
		 */
		private final SimpleParsers.DateParser mTimestampParser = SimpleParsers.DateParser.INSTANCE;
		private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
		private final EnumParser<Mode> mModeParser = EnumParser.newParser(Mode.class);
		public Parser(@Nonnull final ObjectMapper objectMapper) {
			super(objectMapper);
		}
		@Override
		@Nonnull
		public AutobotDebugContext parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
			// endTrace sits in the finally block, so the trace is closed even when parsing throws.
			final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
			final Object traceObj = instance.beginTrace("AutobotDebugContext:ParseTree");
			try {
				return parseInternal(jsonNode);
			} finally {
				instance.endTrace(traceObj);
			}
		}
		@Override
		@Nonnull
		public AutobotDebugContext parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
			final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
			final Object traceObj = instance.beginTrace("AutobotDebugContext:Parse");
			try {
				return parseInternal(parser);
			} finally {
				instance.endTrace(traceObj);
			}
		}
		@Nonnull
		private AutobotDebugContext parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
			// Rejects a node that is not a JSON object before any field is read.
			JsonParsingUtils.throwIfNotObject(jsonNode, "AutobotDebugContext");
			final Builder builder = new Builder();
			Iterator<String> fieldNameItr = jsonNode.fieldNames();
			while (fieldNameItr.hasNext()) {
				final String fieldName = fieldNameItr.next();
				final JsonNode fieldJsonNode = jsonNode.get(fieldName);
				try {
					// There is no default case, so unknown field names are ignored. An explicit
					// JSON null is skipped by the isNull checks, leaving that field absent.
					switch (fieldName) {
					case "quickView":
						if (!fieldJsonNode.isNull())
							builder.quickView = mStringParser.parse(fieldJsonNode);
						break;
					case "debugAttributeBranchInfoMode":
						if (!fieldJsonNode.isNull())
							builder.debugAttributeBranchInfoMode = mModeParser.parse(fieldJsonNode);
						break;
					case "debugAttributeBranchInfoSubBranch":
						if (!fieldJsonNode.isNull())
							builder.debugAttributeBranchInfoSubBranch = mStringParser.parse(fieldJsonNode);
						break;
					case "debugAttributeBranchInfoBranch":
						if (!fieldJsonNode.isNull())
							builder.debugAttributeBranchInfoBranch = mStringParser.parse(fieldJsonNode);
						break;
					case "timestamp":
						if (!fieldJsonNode.isNull())
							builder.timestamp = mTimestampParser.parse(fieldJsonNode);
						break;
					}
				} catch (JsonContractException e) {
					// Only the failing field is lost: its Builder field stays null, and the loop
					// goes on to the remaining names. For example, in {"timestamp": ...,
					// "quickView": "a"}, if the timestamp value fails the date parser, the result
					// has timestamp absent and quickView "a".
					final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
					instance.exception(e, fieldName + " failed to parse when parsing AutobotDebugContext so we may drop this from the response (if field was required). Will try to continue parsing.");
				}
			}
			return builder.build();
		}
		@Nonnull
		private AutobotDebugContext parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
			final Builder builder = new Builder();
			// The caller must leave the parser positioned on START_OBJECT; any other current token
			// fails here.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
			// Advances one token per pass until JsonValidator reports that the token is no longer
			// inside the object.
			while (JsonValidator.isInsideObject(parser.nextToken())) {
				if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
					final String fieldName = parser.getCurrentName();
					// Moves from the field name onto its value, because each value parser reads
					// the current token.
					parser.nextToken();
					final JsonToken currentToken = parser.getCurrentToken();
					try {
						switch (fieldName) {
						case "quickView":
							// A VALUE_NULL token stores null, so an explicit null overrides an
							// earlier value for a repeated key; in general the last occurrence of
							// a key wins.
							builder.quickView = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
							break;
						case "debugAttributeBranchInfoMode":
							builder.debugAttributeBranchInfoMode = (currentToken == JsonToken.VALUE_NULL) ? null : mModeParser.parse(parser);
							break;
						case "debugAttributeBranchInfoSubBranch":
							builder.debugAttributeBranchInfoSubBranch = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
							break;
						case "debugAttributeBranchInfoBranch":
							builder.debugAttributeBranchInfoBranch = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
							break;
						case "timestamp":
							builder.timestamp = (currentToken == JsonToken.VALUE_NULL) ? null : mTimestampParser.parse(parser);
							break;
						default: 
							// For an unknown field whose value is an object or array, skipChildren
							// jumps past the whole value so the next nextToken call reaches the
							// following field name. For a scalar value it does nothing.
							parser.skipChildren();
							break;
						}
					} catch (JsonContractException e) {
						// Logs the failure and keeps reading, as in the tree path, leaving that
						// field null in the Builder.
						final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
						instance.exception(e, fieldName + " failed to parse when parsing AutobotDebugContext so we may drop this from the response (if field was required). Will try to continue parsing.");
					}
				}
			}
			// Fields never seen in the stream stay null in the Builder and come out absent.
			return builder.build();
		}
	}
}
