package com.amazon.avtitleactionaggregationservice.model.detailpage.metadata;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.detailpage.metadata.titleattributes.TitleAttributes;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Immutable value. Each field is absent when the JSON left it out, sent null, or held a value that
 * failed to parse.
 */
@Immutable
public class TitleMetadata {

	public final Optional<String> childTitle;
	public final Optional<ImmutableList<AccessDetails>> accessDetails;
	public final Optional<TitleAttributes> titleAttributes;

	private TitleMetadata(@Nonnull final Builder builder) {
		this.childTitle = Optional.fromNullable(builder.childTitle);
		this.accessDetails = Optional.fromNullable(builder.accessDetails);
		this.titleAttributes = Optional.fromNullable(builder.titleAttributes);
	}

	@Override
	public boolean equals(final Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof TitleMetadata)) {
			return false;
		}
		final TitleMetadata downcast = (TitleMetadata) object;
		// accessDetails compares as an ImmutableList, so element order counts toward equality.
		return Objects.equal(childTitle, downcast.childTitle) && Objects.equal(accessDetails, downcast.accessDetails)
				&& Objects.equal(titleAttributes, downcast.titleAttributes);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(childTitle, accessDetails, titleAttributes);
	}


	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("childTitle", childTitle).add("accessDetails", accessDetails)
				.add("titleAttributes", titleAttributes).toString();
	}

	/** Mutable builder for the TitleMetadata class. */
	@NotThreadSafe
	public static class Builder {
		public String childTitle;
		public ImmutableList<AccessDetails> accessDetails;
		public TitleAttributes titleAttributes;

		/** Builds a TitleMetadata using the populated fields of the builder. */
		@Nonnull
		public TitleMetadata build() {
			return new TitleMetadata(this);
		}
	}

	/** JSON parser for the TitleMetadata class. */
	@ThreadSafe
	public static class Parser extends JacksonJsonParserBase<TitleMetadata> {

		private final TitleAttributes.Parser mTitleAttributesParser;
		private final ListParser<AccessDetails> mAccessDetailListParser;
		/**
		 * This parses the childTitle string.
		 */
		private final SimpleParsers.StringParser mIdentifierParser = SimpleParsers.StringParser.INSTANCE;

		/**
		 * The nested parsers are built once with the same ObjectMapper. Each call keeps its state
		 * in a local builder, so one Parser instance can be shared.
		 */
		public Parser(@Nonnull final ObjectMapper objectMapper) {
			super(objectMapper);
			mTitleAttributesParser = new TitleAttributes.Parser(objectMapper);
			// Each list element is parsed by AccessDetails.Parser.
			mAccessDetailListParser = ListParser.newParser(new AccessDetails.Parser(objectMapper));
		}

		@SuppressWarnings("unused")
		@Override
		@Nonnull
		public TitleMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
			// Begin perf trace for parsing
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			// The trace name tells the tree path ("ParseTree") apart from the streaming path
			// ("Parse").
			final Object parsingTimer = proxy.beginTrace("TitleMetadata:ParseTree");
			try {
				return parseInternal(node);
			} finally {
				// check-point parse completion
				proxy.endTrace(parsingTimer);
			}
		}

		@SuppressWarnings("unused")
		@Override
		@Nonnull
		public TitleMetadata parse(@Nonnull final JsonParser parser)
				throws IOException, JsonParseException, JsonContractException {
			// Begin perf trace for parsing
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			final Object parsingTimer = proxy.beginTrace("TitleMetadata:Parse");
			try {
				return parseInternal(parser);
			} finally {
				// check-point parse completion
				proxy.endTrace(parsingTimer);
			}
		}

		@Nonnull
		private TitleMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
			// A non-object node fails the whole parse, but a bad field below is only logged.
			JsonParsingUtils.throwIfNotObject(node, "TitleMetadata");
			final Builder builder = new Builder();
			final Iterator<String> fieldNames = node.fieldNames();
			while (fieldNames.hasNext()) {
				final String fieldName = fieldNames.next();
				final JsonNode fieldValue = node.get(fieldName);
				try {
					// Unknown field names are ignored, so extra fields in the input do not fail
					// parsing.
					switch (fieldName) {
					case "childTitle":
						builder.childTitle = fieldValue.isNull() ? null : mIdentifierParser.parse(fieldValue);
						break;
					case "accessDetails":
						// If the list parser throws JsonContractException, the whole accessDetails
						// field stays absent, not just one element.
						builder.accessDetails = fieldValue.isNull() ? null : mAccessDetailListParser.parse(fieldValue);
						break;
					case "titleAttributes":
						builder.titleAttributes = fieldValue.isNull() ? null : mTitleAttributesParser.parse(fieldValue);
						break;
					default:
						break;
					}
				} catch (JsonContractException e) {
					ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
					proxy.exception(e,
							String.format("%s failed to parse when parsing TitleMetadata so we may drop this from the"
									+ " response (if field was required). Will try to continue parsing.", fieldName));
				}
			}
			return builder.build();
		}

		@SuppressWarnings("unused")
		@Nonnull
		private TitleMetadata parseInternal(@Nonnull final JsonParser parser)
				throws IOException, JsonParseException, JsonContractException {
			final Builder builder = new Builder();
			// The caller must leave the parser on this object's START_OBJECT token before calling.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
			// While we're not yet at the end of the object looking for either fields to
			// capture,
			// or nested objects to explore
			JsonToken token;
			while (JsonValidator.isInsideObject(token = parser.nextToken())) {
				if (token != JsonToken.FIELD_NAME) {
					// Not a name at this level == not something we care about
					continue;
				}
				final String fieldName = parser.getCurrentName();
				/* Move past the field name. The next token is either a VALUE_* or START_* for
				  an object within the root object. Either way, we enter the below logic
				 with the current token being the beginning of a value */
				parser.nextToken();
				JsonToken currentToken = parser.getCurrentToken();
				try {
					// A repeated key overwrites the earlier value, so the last occurrence wins.
					switch (fieldName) {
					case "childTitle":
						// VALUE_NULL is checked first so a JSON null never reaches the nested
						// parsers.
						builder.childTitle = currentToken == JsonToken.VALUE_NULL ? null
								: mIdentifierParser.parse(parser);
						break;
					case "accessDetails":
						builder.accessDetails = currentToken == JsonToken.VALUE_NULL ? null
								: mAccessDetailListParser.parse(parser);
						break;
					case "titleAttributes":
						builder.titleAttributes = currentToken == JsonToken.VALUE_NULL ? null
								: mTitleAttributesParser.parse(parser);
						break;
					// skipChildren consumes an unknown nested object or array whole. Without it,
					// the nested FIELD_NAME tokens would be read as fields of TitleMetadata.
					default:
						/* If its not one of these fields we just move to after any
						 * children --- IE if it was a value we have moved to the next value
						 * and if it was a start element then we have moved to after its end */
						parser.skipChildren();
						break;
					}
				} catch (JsonContractException e) {
					ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
					proxy.exception(e,
							String.format("%s failed to parse when parsing TitleMetadata so we may drop this from the"
									+ " response (if field was required). Will try to continue parsing.", fieldName));
				}
			}
			// Building never fails here, so the result may have every field absent.
			return builder.build();
		}
	}
}
