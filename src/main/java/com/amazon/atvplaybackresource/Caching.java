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
 * Immutable cache setting read from JSON. timeToLiveMillis is absent when the key was missing,
 * held JSON null, or failed to parse. No range is enforced here, so zero or negative values pass
 * through unchanged.
 */
public class Caching {
	
	/**
	 * Generated fromOptional<Long>
	 */
	public final Optional<Long> timeToLiveMillis;



	/**
	 * Generated constructor that simply copies
	 * Builder fields to instance fields.
	 *
	 * @param builder
	 */
	private Caching(final Caching.Builder builder) {
		// A null builder field becomes Optional.absent(), so an empty builder gives an absent time
		// to live.
		this.timeToLiveMillis = Optional.fromNullable(builder.timeToLiveMillis);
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
		} else if (!(o instanceof Caching)) {
			return false;
		} else {
			final Caching that = (Caching) o;
			// Absent equals absent, and an absent value never equals a present one. Keep this in
			// step with hashCode.
			return Objects.equal(this.timeToLiveMillis, that.timeToLiveMillis);
		}
	}

	/**
	 * Generated hashCode.
	 *
	 * @return The hash code for this instance.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.timeToLiveMillis);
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
				.add("timeToLiveMillis", this.timeToLiveMillis)
				.toString();
	}
	
	public static class Builder {

		/**
		 * Generated from
		 * Optional<Long>
		 */
		@Nullable
		public Long timeToLiveMillis;

		/**
		 * Generated build.
		 *
		 * @return The instance built by this builder.
		 */
		@Nonnull
		public Caching build() {
			// Each call returns a new instance built from the builder's current value.
			return new Caching(this);
		}
	}

	/**
	 * Reads Caching from a tree or a stream. Unknown keys are ignored, and a failed field is
	 * logged rather than thrown.
	 */
	public static class Parser extends JacksonJsonParserBase<Caching> {

		@Nonnull
		private final SimpleParsers.LongParser mlongTargetParser;

		/**
		 * Generated constructor.
		 */
		public Parser(@Nonnull final ObjectMapper objectMapper) {
			super(objectMapper);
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
		public Caching parse(
				@Nonnull final JsonNode node
		) throws IOException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			// Ended in finally, so the trace closes even when parsing fails.
			final Object traceHandle = proxy.beginTrace("Caching:ParseTree");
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
		public Caching parse(
				@Nonnull final JsonParser parser
		) throws IOException, JsonParseException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			final Object traceHandle = proxy.beginTrace("Caching:Parse");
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
		private Caching parseInternal(
				@Nonnull final JsonNode node
		) throws IOException, JsonContractException {
			// Non-object input is rejected before any field is read.
			JsonParsingUtils.throwIfNotObject(node, "Caching");
			final Caching.Builder builder = new Caching.Builder();

			for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
				final String fieldName = it.next();
				final JsonNode fieldNode = node.get(fieldName);
				try {
					switch (fieldName) {
						case "timeToLiveMillis":
							// JSON null leaves the value absent. A value that LongParser rejects
							// is caught below and also leaves it absent.
							builder.timeToLiveMillis = (fieldNode.isNull()) ? null : mlongTargetParser.parse(fieldNode);
							break;
						default:
							break;
					}
				} catch (final JsonContractException jsonContractException) {
					ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing Caching so we may drop this from the response (if field was required). Will try to continue parsing." );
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
		private Caching parseInternal(
				@Nonnull final JsonParser parser
		) throws IOException, JsonParseException, JsonContractException {
			final Caching.Builder builder = new Caching.Builder();
			// The caller must have the parser on this object's START_OBJECT.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

			while (JsonValidator.isInsideObject(parser.nextToken())) {

				if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
					continue;
				}

				final String fieldName = parser.getCurrentName();
				// Advance from the field name to its value before the null check.
				parser.nextToken();
				final JsonToken valueToken = parser.getCurrentToken();
				try {
					switch (fieldName) {
						case "timeToLiveMillis":
							builder.timeToLiveMillis = (valueToken == JsonToken.VALUE_NULL) ? null : mlongTargetParser.parse(parser);
							break;
						default:
							// Skips a nested object or array under an unknown key so its inner
							// names are not taken as fields here.
							parser.skipChildren();
							break;
					}
				} catch (final JsonContractException jsonContractException) {
					parser.skipChildren();
					ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing Caching so we may drop this from the response (if field was required). Will try to continue parsing." );
				}
			}

			return builder.build();
		}
	}
}
