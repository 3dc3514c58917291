package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackdevice.types.Drm;
import com.amazon.atvplaybackdevice.types.HdrFormat;
import com.amazon.atvplaybackdevice.types.StreamingTechnology;
import com.amazon.atvplaybackresource.types.Cdn;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import javax.annotation.Nullable;

/**
 * Immutable set of playback URL details read from one JSON object. Every field is an Optional that
 * is absent when its key was missing, held JSON null, or failed to parse, so callers check
 * presence instead of null.
 */
public class AvUrlsCdnSet {
	
	/**
	 * Generated fromOptional<Cdn>
	 */
	public final Optional<Cdn> cdn;



	/**
	 * Generated fromOptional<Drm>
	 */
	public final Optional<Drm> drm;



	/**
	 * Generated fromOptional<HdrFormat>
	 */
	public final Optional<HdrFormat> hdrFormat;



	/**
	 * Generated fromOptional<String>
	 */
	public final Optional<String> encode;



	/**
	 * Generated fromOptional<String>
	 */
	public final Optional<String> cdnWeightsRank;



	/**
	 * Generated fromOptional<StreamingTechnology>
	 */
	public final Optional<StreamingTechnology> streamingTechnology;



	/**
	 * Generated fromOptional<ImmutableList
	 * <AvUrlInfo>>
	 */
	public final Optional<ImmutableList<AvUrlInfo>> avUrlInfoList;



	/**
	 * Generated fromOptional<String>
	 */
	public final Optional<String> urlSetId;



	/**
	 * Generated fromOptional<String>
	 */
	public final Optional<String> audioTrackId;



	/**
	 * Generated constructor that simply copies
	 * Builder fields to instance fields.
	 *
	 * @param builder
	 */
	private AvUrlsCdnSet(final AvUrlsCdnSet.Builder builder) {
		// A builder field still null becomes Optional.absent(), so an empty builder yields an
		// instance with all nine fields absent. The list keeps the same ImmutableList reference
		// the builder held.
		this.cdn = Optional.fromNullable(builder.cdn);
		this.drm = Optional.fromNullable(builder.drm);
		this.hdrFormat = Optional.fromNullable(builder.hdrFormat);
		this.encode = Optional.fromNullable(builder.encode);
		this.cdnWeightsRank = Optional.fromNullable(builder.cdnWeightsRank);
		this.streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
		this.avUrlInfoList = Optional.fromNullable(builder.avUrlInfoList);
		this.urlSetId = Optional.fromNullable(builder.urlSetId);
		this.audioTrackId = Optional.fromNullable(builder.audioTrackId);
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
		} else if (!(o instanceof AvUrlsCdnSet)) {
			return false;
		} else {
			final AvUrlsCdnSet that = (AvUrlsCdnSet) o;
			// Two Optionals are equal when both are absent or both hold equal values, so an absent
			// field only matches another absent field. Keep this field list in step with hashCode.
			return Objects.equal(this.cdn, that.cdn)
			&& Objects.equal(this.drm, that.drm)
			&& Objects.equal(this.hdrFormat, that.hdrFormat)
			&& Objects.equal(this.encode, that.encode)
			&& Objects.equal(this.cdnWeightsRank, that.cdnWeightsRank)
			&& Objects.equal(this.streamingTechnology, that.streamingTechnology)
			&& Objects.equal(this.avUrlInfoList, that.avUrlInfoList)
			&& Objects.equal(this.urlSetId, that.urlSetId)
			&& Objects.equal(this.audioTrackId, that.audioTrackId);
		}
	}

	/**
	 * Generated hashCode.
	 *
	 * @return The hash code for this instance.
	 */
	@Override
	public int hashCode() {
		// Must cover exactly the fields compared in equals, or equal instances could hash
		// differently.
		return Objects.hashCode(this.cdn,
				this.drm,
				this.hdrFormat,
				this.encode,
				this.cdnWeightsRank,
				this.streamingTechnology,
				this.avUrlInfoList,
				this.urlSetId,
				this.audioTrackId);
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
				.add("cdn", this.cdn)
				.add("drm", this.drm)
				.add("hdrFormat", this.hdrFormat)
				.add("encode", this.encode)
				.add("cdnWeightsRank", this.cdnWeightsRank)
				.add("streamingTechnology", this.streamingTechnology)
				.add("avUrlInfoList", this.avUrlInfoList)
				.add("urlSetId", this.urlSetId)
				.add("audioTrackId", this.audioTrackId)
				.toString();
	}
	
	/**
	 * Mutable staging area filled by the parsers; any field left null ends up absent after build.
	 */
	public static class Builder {

		/**
		 * Generated from
		 * Optional<Cdn>
		 */
		@Nullable
		public Cdn cdn;

		/**
		 * Generated from
		 * Optional<Drm>
		 */
		@Nullable
		public Drm drm;

		/**
		 * Generated from
		 * Optional<HdrFormat>
		 */
		@Nullable
		public HdrFormat hdrFormat;

		/**
		 * Generated from
		 * Optional<String>
		 */
		@Nullable
		public String encode;

		/**
		 * Generated from
		 * Optional<String>
		 */
		@Nullable
		public String cdnWeightsRank;

		/**
		 * Generated from
		 * Optional<StreamingTechnology>
		 */
		@Nullable
		public StreamingTechnology streamingTechnology;

		/**
		 * Generated from
		 * Optional<ImmutableList
		 * <AvUrlInfo>>
		 */
		@Nullable
		public ImmutableList<AvUrlInfo> avUrlInfoList;

		/**
		 * Generated from
		 * Optional<String>
		 */
		@Nullable
		public String urlSetId;

		/**
		 * Generated from
		 * Optional<String>
		 */
		@Nullable
		public String audioTrackId;

		/**
		 * Generated build.
		 *
		 * @return The instance built by this builder.
		 */
		@Nonnull
		public AvUrlsCdnSet build() {
			// Each call makes a new instance from the current field values, so the builder can be
			// changed and built again without altering instances already returned.
			return new AvUrlsCdnSet(this);
		}
	}

	/**
	 * Reads an AvUrlsCdnSet from either a parsed tree or a streaming parser. Both paths accept the
	 * same keys, ignore unknown ones, and keep going when a single field fails its contract.
	 */
	public static class Parser extends JacksonJsonParserBase<AvUrlsCdnSet> {

		@Nonnull
		private final ListParser<AvUrlInfo> mAvUrlInfoListParser;

		@Nonnull
		private final EnumParser<Cdn> mcdnParser;

		@Nonnull
		private final EnumParser<Drm> mdrmParser;

		@Nonnull
		private final EnumParser<HdrFormat> mhdrFormatParser;

		@Nonnull
		private final SimpleParsers.StringParser mencodeParser;

		@Nonnull
		private final SimpleParsers.StringParser mcdnWeightsRankParser;

		@Nonnull
		private final EnumParser<StreamingTechnology> mstreamingTechnologyParser;

		@Nonnull
		private final SimpleParsers.StringParser murlSetIdParser;

		@Nonnull
		private final SimpleParsers.StringParser maudioTrackIdParser;

		/**
		 * Generated constructor.
		 */
		public Parser(@Nonnull final ObjectMapper objectMapper) {
			super(objectMapper);
			// Elements of avUrlInfoList are parsed by an AvUrlInfo parser that shares this
			// parser's ObjectMapper.
			mAvUrlInfoListParser = ListParser.newParser(new AvUrlInfo.Parser(objectMapper));
			mcdnParser = EnumParser.newParser(Cdn.class);
			mdrmParser = EnumParser.newParser(Drm.class);
			mhdrFormatParser = EnumParser.newParser(HdrFormat.class);
			// The string fields all use the one shared StringParser INSTANCE; only the enum fields
			// get a parser per enum type.
			mencodeParser = SimpleParsers.StringParser.INSTANCE;
			mcdnWeightsRankParser = SimpleParsers.StringParser.INSTANCE;
			mstreamingTechnologyParser = EnumParser.newParser(StreamingTechnology.class);
			murlSetIdParser = SimpleParsers.StringParser.INSTANCE;
			maudioTrackIdParser = SimpleParsers.StringParser.INSTANCE;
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
		public AvUrlsCdnSet parse(
				@Nonnull final JsonNode node
		) throws IOException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			// The trace is ended in finally, so it closes even when parsing throws.
			final Object traceHandle = proxy.beginTrace("AvUrlsCdnSet:ParseTree");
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
		public AvUrlsCdnSet parse(
				@Nonnull final JsonParser parser
		) throws IOException, JsonParseException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			final Object traceHandle = proxy.beginTrace("AvUrlsCdnSet:Parse");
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
		private AvUrlsCdnSet parseInternal(
				@Nonnull final JsonNode node
		) throws IOException, JsonContractException {
			// Anything other than a JSON object is rejected here before any field is read.
			JsonParsingUtils.throwIfNotObject(node, "AvUrlsCdnSet");
			final AvUrlsCdnSet.Builder builder = new AvUrlsCdnSet.Builder();

			// Keys are matched case-sensitively; keys not listed fall to default and are ignored.
			for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
				final String fieldName = it.next();
				final JsonNode fieldNode = node.get(fieldName);
				// Only JsonContractException is caught per field, so the field stays null and the
				// loop moves to the next key. An IOException is not caught and ends the whole
				// parse.
				try {
					switch (fieldName) {
						case "cdn":
							// A JSON null sets the field to null, which leaves it absent after
							// build.
							builder.cdn = (fieldNode.isNull()) ? null : mcdnParser.parse(fieldNode);
							break;
						case "drm":
							builder.drm = (fieldNode.isNull()) ? null : mdrmParser.parse(fieldNode);
							break;
						case "hdrFormat":
							builder.hdrFormat = (fieldNode.isNull()) ? null : mhdrFormatParser.parse(fieldNode);
							break;
						case "encode":
							builder.encode = (fieldNode.isNull()) ? null : mencodeParser.parse(fieldNode);
							break;
						case "cdnWeightsRank":
							builder.cdnWeightsRank = (fieldNode.isNull()) ? null : mcdnWeightsRankParser.parse(fieldNode);
							break;
						case "streamingTechnology":
							builder.streamingTechnology = (fieldNode.isNull()) ? null : mstreamingTechnologyParser.parse(fieldNode);
							break;
						case "avUrlInfoList":
							builder.avUrlInfoList = (fieldNode.isNull()) ? null : mAvUrlInfoListParser.parse(fieldNode);
							break;
						case "urlSetId":
							builder.urlSetId = (fieldNode.isNull()) ? null : murlSetIdParser.parse(fieldNode);
							break;
						case "audioTrackId":
							builder.audioTrackId = (fieldNode.isNull()) ? null : maudioTrackIdParser.parse(fieldNode);
							break;
						default:
							break;
					}
				} catch (final JsonContractException jsonContractException) {
					ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing AvUrlsCdnSet so we may drop this from the response (if field was required). Will try to continue parsing." );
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
		private AvUrlsCdnSet parseInternal(
				@Nonnull final JsonParser parser
		) throws IOException, JsonParseException, JsonContractException {
			final AvUrlsCdnSet.Builder builder = new AvUrlsCdnSet.Builder();
			// The parser must already sit on this value's START_OBJECT when called; the loop below
			// reads up to the matching end of the object.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

			while (JsonValidator.isInsideObject(parser.nextToken())) {

				// Only a field name starts an entry; any other token at this level is passed over.
				if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
					continue;
				}

				final String fieldName = parser.getCurrentName();
				// Moves from the field name onto its value, which is what the null check and the
				// field parsers read.
				parser.nextToken();
				final JsonToken valueToken = parser.getCurrentToken();
				try {
					// A key that appears twice is assigned twice, so the later value wins; if the
					// later one fails its contract, the earlier value stays.
					switch (fieldName) {
						case "cdn":
							builder.cdn = (valueToken == JsonToken.VALUE_NULL) ? null : mcdnParser.parse(parser);
							break;
						case "drm":
							builder.drm = (valueToken == JsonToken.VALUE_NULL) ? null : mdrmParser.parse(parser);
							break;
						case "hdrFormat":
							builder.hdrFormat = (valueToken == JsonToken.VALUE_NULL) ? null : mhdrFormatParser.parse(parser);
							break;
						case "encode":
							builder.encode = (valueToken == JsonToken.VALUE_NULL) ? null : mencodeParser.parse(parser);
							break;
						case "cdnWeightsRank":
							builder.cdnWeightsRank = (valueToken == JsonToken.VALUE_NULL) ? null : mcdnWeightsRankParser.parse(parser);
							break;
						case "streamingTechnology":
							builder.streamingTechnology = (valueToken == JsonToken.VALUE_NULL) ? null : mstreamingTechnologyParser.parse(parser);
							break;
						case "avUrlInfoList":
							builder.avUrlInfoList = (valueToken == JsonToken.VALUE_NULL) ? null : mAvUrlInfoListParser.parse(parser);
							break;
						case "urlSetId":
							builder.urlSetId = (valueToken == JsonToken.VALUE_NULL) ? null : murlSetIdParser.parse(parser);
							break;
						case "audioTrackId":
							builder.audioTrackId = (valueToken == JsonToken.VALUE_NULL) ? null : maudioTrackIdParser.parse(parser);
							break;
						default:
							// For an unknown key holding an object or array, skips to its closing
							// token so nested names are not read as fields of this object. A
							// scalar value is left as is.
							parser.skipChildren();
							break;
					}
				} catch (final JsonContractException jsonContractException) {
					parser.skipChildren();
					ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing AvUrlsCdnSet so we may drop this from the response (if field was required). Will try to continue parsing." );
				}
			}

			return builder.build();
		}
	}
}
