/*
 * Holds a domain record with an optional token, name, channel id and list of frontend URLs, and
 * builds it from JSON either as an already-read tree or from a streaming Jackson parser. Both
 * parse paths fill a mutable Builder one field at a time and then call build. In build,
 * Optional.fromNullable turns a missing key, a JSON null and a value that failed to parse into the
 * same absent value. Frontend URL entries are parsed by SyeFrontendUrl.Parser through a
 * ListParser, and each public parse call runs inside a named trace section.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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

public class SyeDomain {
	public final Optional<String> token;
	public final Optional<ImmutableList<SyeFrontendUrl>> frontendUrls;
	public final Optional<String> name;
	public final Optional<String> channelId;

	
	/**
	 * Private, so instances come only from Builder.build; a null builder field becomes
	 * Optional.absent, a non-null one Optional.of that same reference.
	 */
	private SyeDomain(@Nonnull final Builder builder) {
		this.token = Optional.fromNullable(builder.token);
		this.frontendUrls = Optional.fromNullable(builder.frontendUrls);
		this.name = Optional.fromNullable(builder.name);
		this.channelId = Optional.fromNullable(builder.channelId);
	}
	
	
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SyeDomain)) {
			return false;
		}
		SyeDomain that = (SyeDomain) obj;
		// Optional equality compares wrapped values, so absent equals absent and two domains
		// parsed from {"name":"a"} are equal; hashCode below uses the same four fields to stay
		// consistent.
		return Objects.equal(this.token, that.token)
				&& Objects.equal(this.frontendUrls, that.frontendUrls)
				&& Objects.equal(this.name, that.name)
				&& Objects.equal(this.channelId, that.channelId);
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(token, frontendUrls, name, channelId);
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("token", token)
				.add("frontendUrls", frontendUrls)
				.add("name", name)
				.add("channelId", channelId)
				.toString();
	}
	
	public static class Parser extends JacksonJsonParserBase<SyeDomain> {
		/**
		 * Created once per parser around a SyeFrontendUrl.Parser sharing this mapper, and reused
		 * for every frontendUrls array.
		 */
		private final ListParser<SyeFrontendUrl> mSyeFrontendUrlListParser;
		private final SimpleParsers.StringParser mStringParser;
		
		public Parser(@Nonnull final ObjectMapper mapper) {
			super(mapper);
			mSyeFrontendUrlListParser = ListParser.newParser(new SyeFrontendUrl.Parser(mapper));
			mStringParser = SimpleParsers.StringParser.INSTANCE;
		}
		
		@Nonnull
		@Override
		public SyeDomain parse(@Nonnull final JsonNode node)
				throws IOException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			// The trace is ended in finally, so it closes even when parsing throws.
			final Object traceSection = proxy.beginTrace(
					"SyeDomain:ParseTree");
			try {
				return parseInternal(node);
			} finally {
				proxy.endTrace(traceSection);
			}
		}

		@Nonnull
		@Override
		public SyeDomain parse(@Nonnull final JsonParser jp)
				throws IOException, JsonParseException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			final Object traceSection = proxy.beginTrace(
					"SyeDomain:Parse");
			try {
				return parseInternal(jp);
			} finally {
				proxy.endTrace(traceSection);
			}
		}

		@Nonnull
		private SyeDomain parseInternal(@Nonnull final JsonNode node)
				throws IOException, JsonContractException {
			// A JSON array or scalar fails the whole parse here instead of yielding an empty
			// domain.
			JsonParsingUtils.throwIfNotObject(node, "SyeDomain");
			final Builder builder = new Builder();
			final Iterator<String> fieldNameIterator = node.fieldNames();
			while (fieldNameIterator.hasNext()) {
				final String fieldName = fieldNameIterator.next();
				final JsonNode fieldValue = node.get(fieldName);
				try {
					switch (fieldName) {
					case "token":
						// For {"token":null,"name":"a"} this stores null, so token ends up absent,
						// name holds "a", and the keys not present are absent too.
						builder.token = fieldValue.isNull()
								? null
								: mStringParser.parse(fieldValue);
						break;
					case "frontendUrls":
						builder.frontendUrls = fieldValue.isNull()
								? null
								: mSyeFrontendUrlListParser.parse(fieldValue);
						break;
					case "name":
						builder.name = fieldValue.isNull()
								? null
								: mStringParser.parse(fieldValue);
						break;
					case "channelId":
						builder.channelId = fieldValue.isNull()
								? null
								: mStringParser.parse(fieldValue);
						break;
					// Unknown keys need no skipping in this path because the tree is already fully
					// read.
					default:
						// ignore unrecognized fields
						break;
					}
				} catch (final JsonContractException e) {
					ServiceTypesProxy.getInstance().exception(e,
							fieldName + " failed to parse when parsing "
									+ "SyeDomain so we may drop this from "
									+ "the response (if field was required). "
									+ "Will try to continue parsing.");
				}
			}
			return builder.build();
		}

		@Nonnull
		private SyeDomain parseInternal(@Nonnull final JsonParser jp)
				throws IOException, JsonParseException, JsonContractException {
			final Builder builder = new Builder();
			// The caller must leave the parser on the object's START_OBJECT token; the loop then
			// acts only on FIELD_NAME tokens.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
			for (JsonToken current = jp.nextToken(); JsonValidator.isInsideObject(current); current = jp.nextToken()) {
				if (current == JsonToken.FIELD_NAME) {
					// save the fieldName and move to the value token
					final String fieldName = jp.getCurrentName();
					// Steps onto the value so the null check and the value parser both start at
					// the value's first token.
					jp.nextToken();
					final JsonToken fieldValue = jp.getCurrentToken();
					try {
						switch (fieldName) {
						case "token":
							builder.token = fieldValue == JsonToken.VALUE_NULL
									? null
									: mStringParser.parse(jp);
							break;
						case "frontendUrls":
							builder.frontendUrls = fieldValue == JsonToken.VALUE_NULL
									? null
									: mSyeFrontendUrlListParser.parse(jp);
							break;
						case "name":
							builder.name = fieldValue == JsonToken.VALUE_NULL
									? null
									: mStringParser.parse(jp);
							break;
						case "channelId":
							builder.channelId = fieldValue == JsonToken.VALUE_NULL
									? null
									: mStringParser.parse(jp);
							break;
						default:
							// ignore unrecognized fields
							jp.skipChildren();
							break;
						}
					} catch (final JsonContractException e) {
						// Moves past a failed value only if the parser still sits on the token
						// that opened an object or array, and does nothing on a scalar. A failing
						// repeated key leaves the earlier value, since the assignment never ran.
						jp.skipChildren();
						ServiceTypesProxy.getInstance().exception(e,
								fieldName + " failed to parse when parsing "
										+ "SyeDomain so we may drop this from "
										+ "the response (if field was required). "
										+ "Will try to continue parsing.");
					}
				}
			}
			return builder.build();
		}
		
	}
	
	/**
	 * Public mutable holder filled by the parsers; each build call captures the fields as they are
	 * at that moment.
	 */
	public static class Builder {
		public String token;
		public ImmutableList<SyeFrontendUrl> frontendUrls;
		public String name;
		public String channelId;
		
		public SyeDomain build() {
			return new SyeDomain(this);
		}
	}
}
