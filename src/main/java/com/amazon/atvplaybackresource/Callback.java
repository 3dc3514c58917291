package com.amazon.atvplaybackresource;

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
import javax.annotation.Nullable;

/**
 * Immutable callback description read from JSON: a url string and a delayMillis number, each
 * absent when missing, JSON null, or unparseable. Nothing here checks the url's form or the sign
 * of the delay.
 */
public class Callback {
	
	/**
	 * Generated fromOptional<String>
	 */
	public final Optional<String> url;



	/**
	 * Generated fromOptional<Long>
	 */
	public final Optional<Long> delayMillis;



	/**
	 * Generated constructor that simply copies
	 * Builder fields to instance fields.
	 *
	 * @param builder
	 */
	private Callback(final Callback.Builder builder) {
		// Null builder fields become Optional.absent(), so an empty builder gives both fields
		// absent.
		this.url = Optional.fromNullable(builder.url);
		this.delayMillis = Optional.fromNullable(builder.delayMillis);
	}

	/**
	 * Generated equals.
	 *
	 * @param o The object to compare to this instance.
	 * @return {@code true} if {@code o} is equivalent to
	 * this instance.
	 */
	@Override
	public boolean equals(@Nullable final Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof Callback)) {
			return false;
		} else {
			final Callback that = (Callback) o;
			// Absent matches only absent. Keep these fields in step with hashCode.
			return Objects.equal(this.url, that.url)
			&& Objects.equal(this.delayMillis, that.delayMillis);
		}
	}

	/**
	 * Generated hashCode.
	 *
	 * @return The hash code for this instance.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.url,
				this.delayMillis);
	}

	/**
	 * Generated toString.
	 *
	 * @return The string representation of this
	 * instance.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("url", this.url)
				.add("delayMillis", this.delayMillis)
				.toString();
	}
	
	public static class Builder {

		/**
		 * Generated from
		 * Optional<String>
		 */
		@Nullable
		public String url;

		/**
		 * Generated from
		 * Optional<Long>
		 */
		@Nullable
		public Long delayMillis;

		/**
		 * Generated build.
		 *
		 * @return The instance built by this builder.
		 */
		@Nonnull
		public Callback build() {
			// Builds a fresh instance from the current builder values on every call.
			return new Callback(this);
		}
	}

	/**
	 * Parses a Callback from a tree or a stream, ignoring unknown keys and logging, not throwing,
	 * when one field breaks its contract.
	 */
	public static class Parser extends JacksonJsonParserBase<Callback> {

		@Nonnull
		private final SimpleParsers.StringParser mstringTargetParser;

		@Nonnull
		private final SimpleParsers.LongParser mlongTargetParser;

		/**
		 * Generated constructor.
		 */
		public Parser(@Nonnull final ObjectMapper objectMapper) {
			super(objectMapper);
			// Both field parsers are the shared INSTANCE objects rather than new ones.
			mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
			mlongTargetParser = SimpleParsers.LongParser.INSTANCE;
		}

		/**
		 * Generated parse from JsonNode.
		 *
		 * @param node a JsonNode to parse
		 * @return The instance parsed from the JsonNode.
		 * @throws IOException Thrown if there is a
		 * problem in reading the JsonNode.
		 * @throws JsonContractException Thrown if there
		 * is a problem in the contract of the source and
		 * target for parsing.
		 */
		@Nonnull
		@Override
		public Callback parse(
				@Nonnull final JsonNode node
		) throws IOException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			// The finally block ends the trace on both success and failure.
			final Object traceHandle = proxy.beginTrace("Callback:ParseTree");
			try {
				return parseInternal(node);
			} finally {
				proxy.endTrace(traceHandle);
			}
		}

		/**
		 * Generated parse from JsonParser
		 *
		 * @param parser a JsonParser to parse.
		 * @return The instance parsed from the
		 * JsonParser.
		 * @throws IOException Thrown if there is a
		 * problem in reading the JsonParser.
		 * @throws JsonParseException Thrown if there is
		 * a problem with the parse of the JsonParser.
		 * @throws JsonContractException Thrown if there
		 * is a problem in the contract of the source and
		 * target for parsing.
		 */
		@Nonnull
		@Override
		public Callback parse(
				@Nonnull final JsonParser parser
		) throws IOException, JsonParseException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			final Object traceHandle = proxy.beginTrace("Callback:Parse");
			try {
				return parseInternal(parser);
			} finally {
				proxy.endTrace(traceHandle);
			}
		}

		/**
		 * Generated parse from JsonNode.
		 *
		 * @param node a JsonNode to parse
		 * @return The instance parsed from the JsonNode.
		 * @throws IOException Thrown if there is a
		 * problem in reading the JsonNode.
		 * @throws JsonContractException Thrown if there
		 * is a problem in the contract of the source and
		 * target for parsing.
		 */
		@Nonnull
		private Callback parseInternal(
				@Nonnull final JsonNode node
		) throws IOException, JsonContractException {
			// Rejects anything that is not a JSON object before reading fields.
			JsonParsingUtils.throwIfNotObject(node, "Callback");
			final Callback.Builder builder = new Callback.Builder();

			for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
				final String fieldName = it.next();
				final JsonNode fieldNode = node.get(fieldName);
				// A failed url does not stop delayMillis from being read, and the reverse. Only
				// JsonContractException is caught, so an IOException aborts the whole parse.
				try {
					switch (fieldName) {
						case "url":
							builder.url = (fieldNode.isNull()) ? null : mstringTargetParser.parse(fieldNode);
							break;
						case "delayMillis":
							builder.delayMillis = (fieldNode.isNull()) ? null : mlongTargetParser.parse(fieldNode);
							break;
						default:
							break;
					}
				} catch (final JsonContractException jsonContractException) {
					ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing Callback so we may drop this from the response (if field was required). Will try to continue parsing." );
				}
			}

			return builder.build();
		}

		/**
		 * Generated parse from JsonParser
		 *
		 * @param parser a JsonParser to parse.
		 * @return The instance parsed from the
		 * JsonParser.
		 * @throws IOException Thrown if there is a
		 * problem in reading the JsonParser.
		 * @throws JsonParseException Thrown if there is
		 * a problem with the parse of the JsonParser.
		 * @throws JsonContractException Thrown if there
		 * is a problem in the contract of the source and
		 * target for parsing.
		 */
		@Nonnull
		private Callback parseInternal(
				@Nonnull final JsonParser parser
		) throws IOException, JsonParseException, JsonContractException {
			final Callback.Builder builder = new Callback.Builder();
			// The parser must be positioned on this object's START_OBJECT.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

			while (JsonValidator.isInsideObject(parser.nextToken())) {

				if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
					continue;
				}

				final String fieldName = parser.getCurrentName();
				// Step onto the value so the null check and the field parsers see it.
				parser.nextToken();
				final JsonToken valueToken = parser.getCurrentToken();
				try {
					// A repeated key is assigned again, so its last successfully parsed value is
					// kept.
					switch (fieldName) {
						case "url":
							builder.url = (valueToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
							break;
						case "delayMillis":
							builder.delayMillis = (valueToken == JsonToken.VALUE_NULL) ? null : mlongTargetParser.parse(parser);
							break;
						default:
							// Skips a nested value under an unknown key so its contents are not
							// read as Callback fields.
							parser.skipChildren();
							break;
					}
				} catch (final JsonContractException jsonContractException) {
					parser.skipChildren();
					ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing Callback so we may drop this from the response (if field was required). Will try to continue parsing." );
				}
			}

			return builder.build();
		}
	}
}
