/*
 * Models a navigation action that adds a link type plus an optional prefetch policy, string
 * parameters, cache key and unsupported-text message to the fields from NavigationalActionBase,
 * and converts it to and from JSON. The Generator writes these added fields and leaves out any
 * that are absent. The Parser reads them, along with the base type, analytics, text and version
 * fields, from a JsonNode tree or a streaming JsonParser into a Builder. Both parse paths log and
 * skip a field that breaks its contract, then check type, linkType and version before building.
 * The constructor wraps each optional field in Optional and rejects a null linkType.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NavigationalAction extends NavigationalActionBase {
	/**
	 * Filled by the Parser; any of these left null becomes Optional.absent() in the built object,
	 * except linkType, which must be set.
	 */
	public static class Builder extends NavigationalActionBase.Builder {
		public PrefetchPolicy prefetchPolicy;
		public ImmutableMap<String, String> parameters;
		public LinkType linkType;
		public String cacheKey;
		public String nonSupportedText;

		public NavigationalAction build() {
			return new NavigationalAction(this);
		}
	}

	public static class Generator extends NavigationalActionBase.Generator {
		private final PrefetchPolicy.Generator mPrefetchPolicyGenerator =
			new PrefetchPolicy.Generator();
		private final MapGenerator<String, String> mStringMapGenerator =
			MapGenerator.newGenerator(String.class, SimpleGenerators.StringGenerator.INSTANCE);
		private final EnumGenerator<LinkType> mLinkTypeGenerator =
			EnumGenerator.newGenerator(LinkType.class);
		/**
		 * Points at the same StringGenerator instance as mStringGenerator; cacheKey just has its
		 * own named field.
		 */
		private final SimpleGenerators.StringGenerator mCacheKeyStringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
		private final SimpleGenerators.StringGenerator mStringGenerator = SimpleGenerators.StringGenerator.INSTANCE;

		/**
		 * Writes a field name and then its value for each present field, in the order
		 * prefetchPolicy, parameters, linkType, cacheKey, nonSupportedText. An absent field is
		 * left out entirely rather than written as null; for example, an action with only linkType
		 * set writes just the linkType field here.
		 */
		public void writeFields(final NavigationalAction it, JsonGenerator g)
			throws IOException {
			if (it.prefetchPolicy.isPresent()) {
				g.writeFieldName("prefetchPolicy");
				mPrefetchPolicyGenerator.generate(it.prefetchPolicy.get(), g);
			}
			if (it.parameters.isPresent()) {
				g.writeFieldName("parameters");
				mStringMapGenerator.generate(it.parameters.get(), g);
			}
			// Written unconditionally because the constructor guarantees linkType is non-null.
			g.writeFieldName("linkType");
			mLinkTypeGenerator.generate(it.linkType, g);
			if (it.cacheKey.isPresent()) {
				g.writeFieldName("cacheKey");
				mCacheKeyStringGenerator.generate(it.cacheKey.get(), g);
			}
			if (it.nonSupportedText.isPresent()) {
				g.writeFieldName("nonSupportedText");
				mStringGenerator.generate(it.nonSupportedText.get(), g);
			}
		}
	}

	/**
	 * Reads the base fields as well as this class's own; the same sub-parser instances serve every
	 * call.
	 */
	public static class Parser extends JacksonJsonParserBase<NavigationalAction> {
		private final PrefetchPolicy.Parser mPrefetchPolicyParser;
		private final MapParser<String, String> mStringMapParser;
		private final Analytics.Parser mAnalyticsParser;
		private final EnumParser<ActionType> mActionTypeParser =
			EnumParser.newParser(ActionType.class);
		private final EnumParser<LinkType> mLinkTypeParser =
			EnumParser.newParser(LinkType.class);
		private final SimpleParsers.StringParser mCacheKeyStringParser;
		private final SimpleParsers.StringParser mStringParser;

		public Parser(@Nonnull ObjectMapper objectMapper) {
			super(objectMapper);
			mPrefetchPolicyParser = new PrefetchPolicy.Parser(objectMapper);
			// Parameters are read as a map whose keys and values are both parsed as strings.
			mStringMapParser = MapParser.newParser(
				com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE,
				com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE);
			mAnalyticsParser = new Analytics.Parser(objectMapper);
			mCacheKeyStringParser = SimpleParsers.StringParser.INSTANCE;
			// text and nonSupportedText both go through this parser, which is the same
			// StringParser instance as mCacheKeyStringParser.
			mStringParser = SimpleParsers.StringParser.INSTANCE;
		}

		/**
		 * Tree entry point: the trace wraps the parse, and finally ends it even when parsing
		 * throws.
		 */
		@Nonnull
		public NavigationalAction parse(@Nonnull final JsonNode node) throws IOException,
			JsonContractException {
			final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
			final Object traceMarker = serviceTypesProxy.beginTrace("NavigationalAction:ParseTree");
			try {
				return parseInternal(node);
			} finally {
				serviceTypesProxy.endTrace(traceMarker);
			}
		}

		@Nonnull
		private NavigationalAction parseInternal(@Nonnull final JsonNode node) throws IOException,
			JsonContractException {
			// A non-object node is rejected before any field is read.
			JsonParsingUtils.throwIfNotObject(node, "NavigationalAction");
			final Builder builder = new Builder();
			final Iterator<String> fieldNameIterator = node.fieldNames();
			// Names that match no case are ignored because the switch has no default; a JSON null
			// leaves a nullable field null.
			while (fieldNameIterator.hasNext()) {
				final String fieldName = fieldNameIterator.next();
				final JsonNode nxt = node.get(fieldName);
				try {
					switch (fieldName) {
						case "type": {
							builder.type =
								nxt.isNull() ? null : mActionTypeParser.parse(nxt);
							break;
						}
						case "analytics": {
							builder.analytics =
								nxt.isNull() ? null : mAnalyticsParser.parse(nxt);
							break;
						}
						case "text": {
							builder.text =
								nxt.isNull() ? null : mStringParser.parse(nxt);
							break;
						}
						case "prefetchPolicy": {
							builder.prefetchPolicy =
								nxt.isNull() ? null : mPrefetchPolicyParser.parse(nxt);
							break;
						}
						case "version": {
							// version cannot hold null, so a JSON null raises a contract exception
							// that the catch below logs, and version keeps the Builder's prior
							// value.
							if (nxt.isNull()) {
								throw new JsonContractException(
									"primitive field version can't be null");
							}
							builder.version = SimpleParsers.parsePrimitiveInt(nxt);
							break;
						}
						case "parameters": {
							builder.parameters =
								nxt.isNull() ? null : mStringMapParser.parse(nxt);
							break;
						}
						case "linkType": {
							builder.linkType =
								nxt.isNull() ? null : mLinkTypeParser.parse(nxt);
							break;
						}
						case "cacheKey": {
							builder.cacheKey =
								nxt.isNull() ? null : mCacheKeyStringParser.parse(nxt);
							break;
						}
						case "nonSupportedText": {
							builder.nonSupportedText =
								nxt.isNull() ? null : mStringParser.parse(nxt);
							break;
						}
					}
				} catch (final JsonContractException e) {
					// A failing field is reported and skipped so the rest of the object is still
					// read; the required-field checks after the loop decide whether the object
					// survives.
					ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when "
						+ "parsing NavigationalAction so we may drop this from the response (if "
						+ "field was required). Will try to continue parsing.");
				}
			}
			// Only type, linkType and version are checked here; every other field may be missing.
			// The constructor separately throws NullPointerException for a null linkType.
			JsonParsingUtils.checkNotNull(builder.type, this, "type");
			JsonParsingUtils.checkNotNull(builder.linkType, this, "linkType");
			JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
			return builder.build();
		}

		/**
		 * Streaming entry point, traced under its own name; the finally block ends the trace on
		 * every exit.
		 */
		@Nonnull
		public NavigationalAction parse(@Nonnull final JsonParser jp) throws IOException,
			JsonParseException, JsonContractException {
			final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
			final Object traceMarker = serviceTypesProxy.beginTrace("NavigationalAction:Parse");
			try {
				return parseInternal(jp);
			} finally {
				serviceTypesProxy.endTrace(traceMarker);
			}
		}

		@Nonnull
		private NavigationalAction parseInternal(@Nonnull final JsonParser jp) throws IOException,
			JsonParseException, JsonContractException {
			final Builder builder = new Builder();
			// The parser must already sit on the object's opening token; the loop runs until it
			// leaves that object.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
			for (JsonToken tkn = jp.nextToken(); JsonValidator.isInsideObject(tkn);
					 tkn = jp.nextToken()) {
				// Only field names start a step; any other token at this level is passed over.
				if (tkn != JsonToken.FIELD_NAME) {
					continue;
				}
				final String fieldName = jp.getCurrentName();
				// Moves onto the value so each sub-parser starts at the first token it reads.
				jp.nextToken();
				tkn = jp.getCurrentToken();
				try {
					switch (fieldName) {
						case "type": {
							builder.type =
								tkn == JsonToken.VALUE_NULL ? null : mActionTypeParser.parse(jp);
							break;
						}
						case "analytics": {
							builder.analytics =
								tkn == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jp);
							break;
						}
						case "text": {
							builder.text =
								tkn == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
							break;
						}
						case "prefetchPolicy": {
							builder.prefetchPolicy =
								tkn == JsonToken.VALUE_NULL ? null : mPrefetchPolicyParser.parse(jp);
							break;
						}
						case "version": {
							if (tkn == JsonToken.VALUE_NULL) {
								throw new JsonContractException(
									"primitive field version can't be null");
							}
							builder.version = SimpleParsers.parsePrimitiveInt(jp);
							break;
						}
						case "parameters": {
							builder.parameters =
								tkn == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jp);
							break;
						}
						case "linkType": {
							builder.linkType =
								tkn == JsonToken.VALUE_NULL ? null : mLinkTypeParser.parse(jp);
							break;
						}
						case "cacheKey": {
							builder.cacheKey =
								tkn == JsonToken.VALUE_NULL ? null : mCacheKeyStringParser.parse(jp);
							break;
						}
						case "nonSupportedText": {
							builder.nonSupportedText =
								tkn == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
							break;
						}
						default: {
							// Unknown fields are skipped whole: skipChildren jumps past a nested
							// object or array so its inner names are not mistaken for this
							// object's fields, and does nothing for a scalar.
							jp.skipChildren();
						}
					}
				} catch (final JsonContractException e) {
					// After a failed value the parser may still sit on the start of a nested
					// structure; skipping it lets the loop resume at this object's next field.
					jp.skipChildren();
					ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when "
						+ "parsing NavigationalAction so we may drop this from the response (if "
						+ "field was required). Will try to continue parsing.");
				}
			}
			// Same checks as the tree path, so both kinds of input accept and reject the same
			// data.
			JsonParsingUtils.checkNotNull(builder.type, this, "type");
			JsonParsingUtils.checkNotNull(builder.linkType, this, "linkType");
			JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
			return builder.build();
		}

	}

	/**
	 * Each Optional field is absent when the JSON omitted it or gave it as null.
	 */
	public final Optional<PrefetchPolicy> prefetchPolicy;
	public final Optional<ImmutableMap<String, String>> parameters;
	/**
	 * Never null: the constructor throws if the Builder left it unset.
	 */
	public final LinkType linkType;
	public final Optional<String> cacheKey;
	public final Optional<String> nonSupportedText;

	private NavigationalAction(@Nonnull final Builder builder) {
		super(builder);
		prefetchPolicy = Optional.fromNullable(builder.prefetchPolicy);
		parameters = Optional.fromNullable(builder.parameters);
		// Preconditions.checkNotNull throws NullPointerException on null, so a Builder used
		// outside the Parser must set linkType.
		linkType = Preconditions.checkNotNull(builder.linkType, "Unexpected null field: linkType");
		cacheKey = Optional.fromNullable(builder.cacheKey);
		nonSupportedText = Optional.fromNullable(builder.nonSupportedText);
	}

	@Override
	public boolean equals(@Nullable final Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof NavigationalAction)) {
			return false;
		}
		final NavigationalAction _casted = (NavigationalAction) other;
		// super.equals compares the NavigationalActionBase fields; both objects must also match on
		// all five fields added here.
		return super.equals(other)
			&& Objects.equal(prefetchPolicy, _casted.prefetchPolicy)
			&& Objects.equal(parameters, _casted.parameters)
			&& Objects.equal(linkType, _casted.linkType)
			&& Objects.equal(cacheKey, _casted.cacheKey)
			&& Objects.equal(nonSupportedText, _casted.nonSupportedText);
	}

	@Override
	public int hashCode() {
		// Combines the base hash with the five added fields, so objects that equals treats as
		// equal also hash alike.
		return Objects.hashCode(super.hashCode(), prefetchPolicy, parameters, linkType, cacheKey,
			nonSupportedText);
	}

	@Override
	public String toString() {
		// Prints only the five fields added here; NavigationalActionBase state does not appear.
		return MoreObjects.toStringHelper(this)
			.add("prefetchPolicy", prefetchPolicy)
			.add("parameters", parameters)
			.add("linkType", linkType)
			.add("cacheKey", cacheKey)
			.add("nonSupportedText", nonSupportedText)
			.toString();
	}
}
