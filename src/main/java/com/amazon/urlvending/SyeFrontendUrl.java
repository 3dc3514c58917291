/*
 * Holds one frontend URL entry with an optional URL set id and URL string, and parses it from a
 * JSON object, either as a tree or from a streaming Jackson parser. Both parse paths read only the
 * "urlSetId" and "frontendUrl" keys into a mutable Builder. They report and skip any field whose
 * value breaks the contract, then call build, where Optional.fromNullable turns each unset or null
 * field into absent. Each public parse call runs inside a named trace section that is closed in
 * finally.
 */
package com.amazon.urlvending;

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

public class SyeFrontendUrl {
	public final Optional<String> urlSetId;
	public final Optional<String> frontendUrl;

	
	/**
	 * Reached only through Builder.build; a builder with urlSetId "s" and frontendUrl null yields
	 * Optional.of("s") and Optional.absent().
	 */
	private SyeFrontendUrl(@Nonnull final Builder builder) {
		this.urlSetId = Optional.fromNullable(builder.urlSetId);
		this.frontendUrl = Optional.fromNullable(builder.frontendUrl);
	}
	
	
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SyeFrontendUrl)) {
			return false;
		}
		SyeFrontendUrl that = (SyeFrontendUrl) obj;
		return Objects.equal(this.urlSetId, that.urlSetId)
				&& Objects.equal(this.frontendUrl, that.frontendUrl);
	}
	
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal entries hash alike and lists of them
		// compare consistently inside SyeDomain.
		return Objects.hashCode(urlSetId, frontendUrl);
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("urlSetId", urlSetId)
				.add("frontendUrl", frontendUrl)
				.toString();
	}
	
	public static class Parser extends JacksonJsonParserBase<SyeFrontendUrl> {
		private final SimpleParsers.StringParser mStringParser;
		
		public Parser(@Nonnull final ObjectMapper mapper) {
			super(mapper);
			mStringParser = SimpleParsers.StringParser.INSTANCE;
		}
		
		@Nonnull
		@Override
		public SyeFrontendUrl parse(@Nonnull final JsonNode node)
				throws IOException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			final Object traceSection = proxy.beginTrace(
					"SyeFrontendUrl:ParseTree");
			try {
				return parseInternal(node);
			} finally {
				proxy.endTrace(traceSection);
			}
		}

		@Nonnull
		@Override
		public SyeFrontendUrl parse(@Nonnull final JsonParser jp)
				throws IOException, JsonParseException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			final Object traceSection = proxy.beginTrace(
					"SyeFrontendUrl:Parse");
			try {
				return parseInternal(jp);
			} finally {
				proxy.endTrace(traceSection);
			}
		}

		@Nonnull
		private SyeFrontendUrl parseInternal(@Nonnull final JsonNode node)
				throws IOException, JsonContractException {
			// A non-object node throws here, failing the whole entry rather than producing an
			// empty one.
			JsonParsingUtils.throwIfNotObject(node, "SyeFrontendUrl");
			final Builder builder = new Builder();
			final Iterator<String> fieldNameIterator = node.fieldNames();
			while (fieldNameIterator.hasNext()) {
				final String fieldName = fieldNameIterator.next();
				final JsonNode fieldValue = node.get(fieldName);
				try {
					switch (fieldName) {
					case "urlSetId":
						// A JSON null leaves the field null; if the string parser throws
						// JsonContractException, the catch below reports it and the field keeps
						// its earlier value.
						builder.urlSetId = fieldValue.isNull()
								? null
								: mStringParser.parse(fieldValue);
						break;
					case "frontendUrl":
						builder.frontendUrl = fieldValue.isNull()
								? null
								: mStringParser.parse(fieldValue);
						break;
					default:
						// ignore unrecognized fields
						break;
					}
				} catch (final JsonContractException e) {
					ServiceTypesProxy.getInstance().exception(e,
							fieldName + " failed to parse when parsing "
									+ "SyeFrontendUrl so we may drop this from "
									+ "the response (if field was required). "
									+ "Will try to continue parsing.");
				}
			}
			return builder.build();
		}

		@Nonnull
		private SyeFrontendUrl parseInternal(@Nonnull final JsonParser jp)
				throws IOException, JsonParseException, JsonContractException {
			final Builder builder = new Builder();
			// The caller must position the parser on START_OBJECT; the loop then handles only
			// FIELD_NAME tokens and moves to each value itself.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
			for (JsonToken current = jp.nextToken(); JsonValidator.isInsideObject(current); current = jp.nextToken()) {
				if (current == JsonToken.FIELD_NAME) {
					// save the fieldName and move to the value token
					final String fieldName = jp.getCurrentName();
					jp.nextToken();
					final JsonToken fieldValue = jp.getCurrentToken();
					try {
						switch (fieldName) {
						case "urlSetId":
							builder.urlSetId = fieldValue == JsonToken.VALUE_NULL
									? null
									: mStringParser.parse(jp);
							break;
						case "frontendUrl":
							builder.frontendUrl = fieldValue == JsonToken.VALUE_NULL
									? null
									: mStringParser.parse(jp);
							break;
						default:
							// ignore unrecognized fields
							jp.skipChildren();
							break;
						}
					} catch (final JsonContractException e) {
						// Moves past the rest of a failed value only when the parser still sits on
						// an object or array start; on a scalar it does nothing.
						jp.skipChildren();
						ServiceTypesProxy.getInstance().exception(e,
								fieldName + " failed to parse when parsing "
										+ "SyeFrontendUrl so we may drop this from "
										+ "the response (if field was required). "
										+ "Will try to continue parsing.");
					}
				}
			}
			return builder.build();
		}
		
	}
	
	/**
	 * Public fields left null here become absent in the built entry.
	 */
	public static class Builder {
		public String urlSetId;
		public String frontendUrl;
		
		public SyeFrontendUrl build() {
			return new SyeFrontendUrl(this);
		}
	}
}
