/*
 * Holds the attributes of one manifest URL as an immutable value, with each attribute wrapped in
 * an Optional and one primitive flag. JSON comes in through Parser, either as a JsonNode tree or
 * as a streaming JsonParser. Both paths copy recognised field values into a fresh Builder, and
 * build() then wraps each value with Optional.fromNullable. A field whose value is JSON null, or
 * whose parser throws JsonContractException, is left unset; the failure is reported to
 * ServiceTypesProxy and parsing carries on with the next field. Each public parse call is wrapped
 * in a trace that begin and end calls on the proxy bracket.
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

/**
 * Immutable once built, because every field is final and the constructor is private, so instances
 * come only from Builder.build(). Equality and hashing cover every field, which makes two parses
 * of equivalent JSON compare equal.
 */
public class ManifestUrl {
	
	/**
	 * Each Optional field is absent when the JSON left the key out, gave it null, or its value
	 * failed to parse; otherwise it holds the parsed value.
	 */
	public final Optional<String> livePlaybackStreamId;
	public final Optional<String> subtitleRepresentation;
	public final Optional<String> videoQuality;
	public final Optional<String> fragmentRepresentation;
	public final Optional<String> contiguityType;
	public final Optional<String> audioTrackId;
	public final Optional<String> origin;
	public final Optional<String> startTime;
	public final Optional<String> cdnOrigin;
	public final Optional<String> streamingTechnology;
	public final Optional<String> compressionStandard;
	public final Optional<String> audioFormat;
	public final Optional<Integer> bitrate;
	public final Optional<Long> duration;
	public final Optional<String> dynamicAdInsertion;
	public final Optional<String> lookbackWindow;
	public final Optional<String> dynamicRange;
	public final Optional<String> segmentListRepresentation;
	public final Optional<String> cdn;
	public final Optional<String> encodingVersion;
	public final Optional<String> bitrateAdaption;
	public final Optional<Integer> resolutionHeight;
	public final Optional<Integer> resolutionWidth;
	public final Optional<String> frameRate;
	public final Optional<String> drm;
	/**
	 * A plain boolean rather than an Optional, so a missing or rejected value is indistinguishable
	 * from false, the Builder default.
	 */
	public final boolean isFmmCompatible;
	public final Optional<String> midasRegion;
	public final Optional<String> url;
	

	/**
	 * Converts the Builder's nullable boxes into Optionals, so callers test isPresent() instead of
	 * checking for null. Strings, Integers and Longs are immutable, so changing the Builder
	 * afterwards does not alter this instance.
	 */
	private ManifestUrl(@Nonnull final Builder builder) {
		this.livePlaybackStreamId = Optional.fromNullable(builder.livePlaybackStreamId);
		this.subtitleRepresentation = Optional.fromNullable(builder.subtitleRepresentation);
		this.videoQuality = Optional.fromNullable(builder.videoQuality);
		this.fragmentRepresentation = Optional.fromNullable(builder.fragmentRepresentation);
		this.contiguityType = Optional.fromNullable(builder.contiguityType);
		this.audioTrackId = Optional.fromNullable(builder.audioTrackId);
		this.origin = Optional.fromNullable(builder.origin);
		this.startTime = Optional.fromNullable(builder.startTime);
		this.cdnOrigin = Optional.fromNullable(builder.cdnOrigin);
		this.streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
		this.compressionStandard = Optional.fromNullable(builder.compressionStandard);
		this.audioFormat = Optional.fromNullable(builder.audioFormat);
		this.bitrate = Optional.fromNullable(builder.bitrate);
		this.duration = Optional.fromNullable(builder.duration);
		this.dynamicAdInsertion = Optional.fromNullable(builder.dynamicAdInsertion);
		this.lookbackWindow = Optional.fromNullable(builder.lookbackWindow);
		this.dynamicRange = Optional.fromNullable(builder.dynamicRange);
		this.segmentListRepresentation = Optional.fromNullable(builder.segmentListRepresentation);
		this.cdn = Optional.fromNullable(builder.cdn);
		this.encodingVersion = Optional.fromNullable(builder.encodingVersion);
		this.bitrateAdaption = Optional.fromNullable(builder.bitrateAdaption);
		this.resolutionHeight = Optional.fromNullable(builder.resolutionHeight);
		this.resolutionWidth = Optional.fromNullable(builder.resolutionWidth);
		this.frameRate = Optional.fromNullable(builder.frameRate);
		this.drm = Optional.fromNullable(builder.drm);
		// Copied directly; there is no absent state for this flag.
		this.isFmmCompatible = builder.isFmmCompatible;
		this.midasRegion = Optional.fromNullable(builder.midasRegion);
		this.url = Optional.fromNullable(builder.url);
	}

	@Override
	public boolean equals(final Object obj) {
		// Identity short-circuit; the instanceof check below also returns false for null.
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ManifestUrl)) {
			return false;
		}
		final ManifestUrl other = (ManifestUrl) obj;
		// Guava Optional equality compares the wrapped values, so absent equals absent and
		// Optional.of(5000) equals another Optional.of(5000) bitrate. The boolean is autoboxed for
		// Objects.equal.
		return Objects.equal(livePlaybackStreamId, other.livePlaybackStreamId)
			   && Objects.equal(subtitleRepresentation, other.subtitleRepresentation)
			   && Objects.equal(videoQuality, other.videoQuality)
			   && Objects.equal(fragmentRepresentation, other.fragmentRepresentation)
			   && Objects.equal(contiguityType, other.contiguityType)
			   && Objects.equal(audioTrackId, other.audioTrackId)
			   && Objects.equal(origin, other.origin)
			   && Objects.equal(startTime, other.startTime)
			   && Objects.equal(cdnOrigin, other.cdnOrigin)
			   && Objects.equal(streamingTechnology, other.streamingTechnology)
			   && Objects.equal(compressionStandard, other.compressionStandard)
			   && Objects.equal(audioFormat, other.audioFormat)
			   && Objects.equal(bitrate, other.bitrate)
			   && Objects.equal(duration, other.duration)
			   && Objects.equal(dynamicAdInsertion, other.dynamicAdInsertion)
			   && Objects.equal(lookbackWindow, other.lookbackWindow)
			   && Objects.equal(dynamicRange, other.dynamicRange)
			   && Objects.equal(segmentListRepresentation, other.segmentListRepresentation)
			   && Objects.equal(cdn, other.cdn)
			   && Objects.equal(encodingVersion, other.encodingVersion)
			   && Objects.equal(bitrateAdaption, other.bitrateAdaption)
			   && Objects.equal(resolutionHeight, other.resolutionHeight)
			   && Objects.equal(resolutionWidth, other.resolutionWidth)
			   && Objects.equal(frameRate, other.frameRate)
			   && Objects.equal(drm, other.drm)
			   && Objects.equal(isFmmCompatible, other.isFmmCompatible)
			   && Objects.equal(midasRegion, other.midasRegion)
			   && Objects.equal(url, other.url) ;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, in the same order, so equal instances
		// always hash alike. Any field added to the class must be added here and in equals
		// together.
		return Objects.hashCode(livePlaybackStreamId, subtitleRepresentation, videoQuality, fragmentRepresentation, contiguityType, audioTrackId, origin, startTime, cdnOrigin, streamingTechnology, compressionStandard, audioFormat, bitrate, duration, dynamicAdInsertion, lookbackWindow, dynamicRange, segmentListRepresentation, cdn, encodingVersion, bitrateAdaption, resolutionHeight, resolutionWidth, frameRate, drm, isFmmCompatible, midasRegion, url);
	}
	
	@Override
	public String toString() {
		// Lists every field by name, including absent ones, which keeps log output aligned
		// field-for-field with equals.
		return MoreObjects.toStringHelper(this)
			.add("livePlaybackStreamId", livePlaybackStreamId)
			.add("subtitleRepresentation", subtitleRepresentation)
			.add("videoQuality", videoQuality)
			.add("fragmentRepresentation", fragmentRepresentation)
			.add("contiguityType", contiguityType)
			.add("audioTrackId", audioTrackId)
			.add("origin", origin)
			.add("startTime", startTime)
			.add("cdnOrigin", cdnOrigin)
			.add("streamingTechnology", streamingTechnology)
			.add("compressionStandard", compressionStandard)
			.add("audioFormat", audioFormat)
			.add("bitrate", bitrate)
			.add("duration", duration)
			.add("dynamicAdInsertion", dynamicAdInsertion)
			.add("lookbackWindow", lookbackWindow)
			.add("dynamicRange", dynamicRange)
			.add("segmentListRepresentation", segmentListRepresentation)
			.add("cdn", cdn)
			.add("encodingVersion", encodingVersion)
			.add("bitrateAdaption", bitrateAdaption)
			.add("resolutionHeight", resolutionHeight)
			.add("resolutionWidth", resolutionWidth)
			.add("frameRate", frameRate)
			.add("drm", drm)
			.add("isFmmCompatible", isFmmCompatible)
			.add("midasRegion", midasRegion)
			.add("url", url)
			.toString();
	}
	
	/**
	 * Turns a JSON object into a ManifestUrl through either of two entry points. Each entry point
	 * builds a new Builder per call, so one Parser can be reused for several documents.
	 */
	public static class Parser extends JacksonJsonParserBase<ManifestUrl> {
		/**
		 * Each per-field parser is assigned the same shared INSTANCE as the others of its type;
		 * the separate fields only let one field's parser be swapped without touching the rest.
		 * mStringParser alone serves several fields, among them audioTrackId, origin, startTime,
		 * cdnOrigin, encodingVersion, midasRegion and url.
		 */
		private final SimpleParsers.LongParser mLongParser = SimpleParsers.LongParser.INSTANCE;
		private final SimpleParsers.StringParser mContiguityTypeParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mSubtitleRepresentationParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mFrameRateParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mVideoQualityParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mFragmentRepresentationParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mDrmParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mStreamingTechnologyParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mDynamicRangeParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mSegmentListRepresentationParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mBitrateAdaptionParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mCompressionStandardParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mAudioFormatParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mDynamicAdInsertionTypeParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mCdnParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.StringParser mLookbackWindowParser = SimpleParsers.StringParser.INSTANCE;
		private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
		
		/**
		 * The ObjectMapper is handed to the base class; nothing in this class reads it directly.
		 */
		public Parser(@Nonnull final ObjectMapper objectMapper) {
			super(objectMapper);
		}
		
		@Override
		@Nonnull
		public ManifestUrl parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

			// The trace is opened before any parsing so the recorded span covers the whole tree
			// walk.
			final Object parsingTraceId = proxy.beginTrace("ManifestUrl:ParseTree");
			try {
				return parseInternal(tree);
			} finally {
				// Closing the trace in finally ends the span even when parseInternal throws, for
				// example when the root is not an object.
				proxy.endTrace(parsingTraceId);
			}
		}

		@Override
		@Nonnull
		public ManifestUrl parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

			final Object parsingTraceId = proxy.beginTrace("ManifestUrl:Parse");
			try {
				return parseInternal(parser);
			} finally {
				proxy.endTrace(parsingTraceId);
			}
		}

		@Nonnull
		private ManifestUrl parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
			// A non-object root throws here, outside the per-field try, so it propagates to the
			// caller instead of being logged and skipped.
			JsonParsingUtils.throwIfNotObject(tree, "ManifestUrl");
			final Builder builder = new Builder();
			
			// Iterates the tree's own field names, so keys that the switch does not know fall
			// through it with no effect.
			final Iterator<String> fieldIterator = tree.fieldNames();
			
			while (fieldIterator.hasNext()) {
				final String fieldName = fieldIterator.next();
				// Reads the value by name. If a name repeats in the tree's iteration, the later
				// assignment to the Builder wins.
				final JsonNode node = tree.get(fieldName);
				try {
					// No default branch is needed here, because an unmatched key consumes nothing;
					// the streaming version below does need one.
					switch (fieldName) {
						case "livePlaybackStreamId":
							// A JSON null leaves the Builder field null, so the value ends up
							// Optional.absent(). Any other value goes to the field's parser, which
							// may throw JsonContractException into the catch below.
							builder.livePlaybackStreamId = node.isNull() ? null : mStringParser.parse(node);
							break;
						case "subtitleRepresentation":
							builder.subtitleRepresentation = node.isNull() ? null : mSubtitleRepresentationParser.parse(node);
							break;
						case "videoQuality":
							builder.videoQuality = node.isNull() ? null : mVideoQualityParser.parse(node);
							break;
						case "fragmentRepresentation":
							builder.fragmentRepresentation = node.isNull() ? null : mFragmentRepresentationParser.parse(node);
							break;
						case "contiguityType":
							builder.contiguityType = node.isNull() ? null : mContiguityTypeParser.parse(node);
							break;
						case "audioTrackId":
							builder.audioTrackId = node.isNull() ? null : mStringParser.parse(node);
							break;
						case "origin":
							builder.origin = node.isNull() ? null : mStringParser.parse(node);
							break;
						case "startTime":
							builder.startTime = node.isNull() ? null : mStringParser.parse(node);
							break;
						case "cdnOrigin":
							builder.cdnOrigin = node.isNull() ? null : mStringParser.parse(node);
							break;
						case "streamingTechnology":
							builder.streamingTechnology = node.isNull() ? null : mStreamingTechnologyParser.parse(node);
							break;
						case "compressionStandard":
							builder.compressionStandard = node.isNull() ? null : mCompressionStandardParser.parse(node);
							break;
						case "audioFormat":
							builder.audioFormat = node.isNull() ? null : mAudioFormatParser.parse(node);
							break;
						case "bitrate":
							// bitrate, resolutionHeight and resolutionWidth use the shared Integer
							// parser, while duration uses the Long parser.
							builder.bitrate = node.isNull() ? null : mIntegerParser.parse(node);
							break;
						case "duration":
							builder.duration = node.isNull() ? null : mLongParser.parse(node);
							break;
						case "dynamicAdInsertion":
							builder.dynamicAdInsertion = node.isNull() ? null : mDynamicAdInsertionTypeParser.parse(node);
							break;
						case "lookbackWindow":
							builder.lookbackWindow = node.isNull() ? null : mLookbackWindowParser.parse(node);
							break;
						case "dynamicRange":
							builder.dynamicRange = node.isNull() ? null : mDynamicRangeParser.parse(node);
							break;
						case "segmentListRepresentation":
							builder.segmentListRepresentation = node.isNull() ? null : mSegmentListRepresentationParser.parse(node);
							break;
						case "cdn":
							builder.cdn = node.isNull() ? null : mCdnParser.parse(node);
							break;
						case "encodingVersion":
							builder.encodingVersion = node.isNull() ? null : mStringParser.parse(node);
							break;
						case "bitrateAdaption":
							builder.bitrateAdaption = node.isNull() ? null : mBitrateAdaptionParser.parse(node);
							break;
						case "resolutionHeight":
							builder.resolutionHeight = node.isNull() ? null : mIntegerParser.parse(node);
							break;
						case "resolutionWidth":
							builder.resolutionWidth = node.isNull() ? null : mIntegerParser.parse(node);
							break;
						case "frameRate":
							builder.frameRate = node.isNull() ? null : mFrameRateParser.parse(node);
							break;
						case "drm":
							builder.drm = node.isNull() ? null : mDrmParser.parse(node);
							break;
						// The flag has no null state, so an explicit null is rejected instead of
						// being mapped to absent.
						case "isFmmCompatible":
							if (node.isNull()) {
								// Caught by the per-field handler below: the error is reported and
								// isFmmCompatible keeps its earlier value, false unless a previous
								// occurrence set it.
								throw new JsonContractException("primitive field isFmmCompatible can't be null");
							}
							builder.isFmmCompatible = SimpleParsers.parsePrimitiveBoolean(node);
							break;
						case "midasRegion":
							builder.midasRegion = node.isNull() ? null : mStringParser.parse(node);
							break;
						case "url":
							builder.url = node.isNull() ? null : mStringParser.parse(node);
							break;
					}
				} catch (final JsonContractException e) {
					ServiceTypesProxy.getInstance()
						.exception(e, fieldName + " failed to parse when parsing ManifestUrl so we may drop this from the response (if field was required). Will try to continue parsing.");
				}
			}

			// Fields that were never assigned stay null in the Builder and become absent
			// Optionals.
			return builder.build();
		}

		@Nonnull
		private ManifestUrl parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
			// The caller must position the parser on the object's START_OBJECT token before
			// calling. On return the parser has moved past the object's fields.
			final Builder builder = new Builder();
			
			// Rejects input that does not start with an object; this check sits outside the
			// per-field try, so it propagates.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
			// Each nextToken advances through the object; the loop stops once JsonValidator
			// reports the token as no longer inside the object.
			while (JsonValidator.isInsideObject(parser.nextToken())) {
				// Only FIELD_NAME tokens begin an entry. Any other token at this level, such as a
				// value already consumed below, is passed over.
				if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
					continue;
				}
				final String fieldName = parser.getCurrentName();
				// Moves from the name onto its value, so the field parsers and the null check
				// below see the value token.
				parser.nextToken();
				final JsonToken valueToken = parser.getCurrentToken();
			
				try {
					switch (fieldName) {
						case "livePlaybackStreamId":
							// A VALUE_NULL token leaves the field null, giving Optional.absent();
							// otherwise the parser consumes the value starting at the current
							// token.
							builder.livePlaybackStreamId = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
							break;
						case "subtitleRepresentation":
							builder.subtitleRepresentation = valueToken == JsonToken.VALUE_NULL ? null : mSubtitleRepresentationParser.parse(parser);
							break;
						case "videoQuality":
							builder.videoQuality = valueToken == JsonToken.VALUE_NULL ? null : mVideoQualityParser.parse(parser);
							break;
						case "fragmentRepresentation":
							builder.fragmentRepresentation = valueToken == JsonToken.VALUE_NULL ? null : mFragmentRepresentationParser.parse(parser);
							break;
						case "contiguityType":
							builder.contiguityType = valueToken == JsonToken.VALUE_NULL ? null : mContiguityTypeParser.parse(parser);
							break;
						case "audioTrackId":
							builder.audioTrackId = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
							break;
						case "origin":
							builder.origin = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
							break;
						case "startTime":
							builder.startTime = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
							break;
						case "cdnOrigin":
							builder.cdnOrigin = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
							break;
						case "streamingTechnology":
							builder.streamingTechnology = valueToken == JsonToken.VALUE_NULL ? null : mStreamingTechnologyParser.parse(parser);
							break;
						case "compressionStandard":
							builder.compressionStandard = valueToken == JsonToken.VALUE_NULL ? null : mCompressionStandardParser.parse(parser);
							break;
						case "audioFormat":
							builder.audioFormat = valueToken == JsonToken.VALUE_NULL ? null : mAudioFormatParser.parse(parser);
							break;
						case "bitrate":
							builder.bitrate = valueToken == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
							break;
						case "duration":
							builder.duration = valueToken == JsonToken.VALUE_NULL ? null : mLongParser.parse(parser);
							break;
						case "dynamicAdInsertion":
							builder.dynamicAdInsertion = valueToken == JsonToken.VALUE_NULL ? null : mDynamicAdInsertionTypeParser.parse(parser);
							break;
						case "lookbackWindow":
							builder.lookbackWindow = valueToken == JsonToken.VALUE_NULL ? null : mLookbackWindowParser.parse(parser);
							break;
						case "dynamicRange":
							builder.dynamicRange = valueToken == JsonToken.VALUE_NULL ? null : mDynamicRangeParser.parse(parser);
							break;
						case "segmentListRepresentation":
							builder.segmentListRepresentation = valueToken == JsonToken.VALUE_NULL ? null : mSegmentListRepresentationParser.parse(parser);
							break;
						case "cdn":
							builder.cdn = valueToken == JsonToken.VALUE_NULL ? null : mCdnParser.parse(parser);
							break;
						case "encodingVersion":
							builder.encodingVersion = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
							break;
						case "bitrateAdaption":
							builder.bitrateAdaption = valueToken == JsonToken.VALUE_NULL ? null : mBitrateAdaptionParser.parse(parser);
							break;
						case "resolutionHeight":
							builder.resolutionHeight = valueToken == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
							break;
						case "resolutionWidth":
							builder.resolutionWidth = valueToken == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(parser);
							break;
						case "frameRate":
							builder.frameRate = valueToken == JsonToken.VALUE_NULL ? null : mFrameRateParser.parse(parser);
							break;
						case "drm":
							builder.drm = valueToken == JsonToken.VALUE_NULL ? null : mDrmParser.parse(parser);
							break;
						// Mirrors the tree path: a null flag is rejected through the catch,
						// leaving the Builder's current value in place.
						case "isFmmCompatible":
							if (valueToken == JsonToken.VALUE_NULL) {
								throw new JsonContractException("primitive field isFmmCompatible can't be null");
							}
							builder.isFmmCompatible = SimpleParsers.parsePrimitiveBoolean(parser);
							break;
						case "midasRegion":
							builder.midasRegion = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
							break;
						case "url":
							builder.url = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
							break;
						default:
							// For an unknown key whose value is an object or array, skipChildren
							// moves to its matching end token so the loop does not read nested
							// names as fields of this object; for a scalar it does nothing, since
							// the value token is already current. For example, "extra": {"a": 1}
							// is passed over whole.
							parser.skipChildren();
					}
				} catch (final JsonContractException e) {
					// After a failed field, skipping the rest of a structured value keeps the
					// stream aligned on this object's next field name before the error is
					// reported.
					parser.skipChildren();
					ServiceTypesProxy.getInstance()
						.exception(e, fieldName + " failed to parse when parsing ManifestUrl so we may drop this from the response (if field was required). Will try to continue parsing.");
				}
			}
			
			// Both parse paths end the same way, so equivalent inputs produce equal ManifestUrl
			// values.
			return builder.build();
		}
	}

	/**
	 * A mutable holder with public fields that the parsers assign directly. Fields left null
	 * become absent Optionals once build() runs.
	 */
	public static class Builder {
		public String livePlaybackStreamId;
		public String subtitleRepresentation;
		public String videoQuality;
		public String fragmentRepresentation;
		public String contiguityType;
		public String audioTrackId;
		public String origin;
		public String startTime;
		public String cdnOrigin;
		public String streamingTechnology;
		public String compressionStandard;
		public String audioFormat;
		public Integer bitrate;
		public Long duration;
		public String dynamicAdInsertion;
		public String lookbackWindow;
		public String dynamicRange;
		public String segmentListRepresentation;
		public String cdn;
		public String encodingVersion;
		public String bitrateAdaption;
		public Integer resolutionHeight;
		public Integer resolutionWidth;
		public String frameRate;
		public String drm;
		/**
		 * Defaults to false, which is also what the built object shows when the JSON omits the
		 * flag or supplies a value that is rejected.
		 */
		public boolean isFmmCompatible;
		public String midasRegion;
		public String url;

		/**
		 * Each call makes a new ManifestUrl from the Builder's current values, so the same Builder
		 * can be changed and built again without affecting earlier results.
		 */
		public ManifestUrl build() {
			return new ManifestUrl(this);
		}
	}
}
