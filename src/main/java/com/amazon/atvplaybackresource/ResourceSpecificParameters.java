/*
 * Turns the resource-specific parameters of a playback request into an immutable value object in
 * which every field except one primitive boolean is wrapped in Guava Optional. Values are set on a
 * mutable Builder with public fields and frozen by build(), which maps each null to
 * Optional.absent(). The nested Parser fills a Builder from JSON, taking either an already-read
 * JsonNode tree or a streaming JsonParser. Both paths open a trace span, switch on each field name
 * to pick a typed sub-parser, and call build() once at the end. A field that fails its contract is
 * reported and left unset while parsing carries on with the next field. equals, hashCode and
 * toString each cover the same full set of fields, in the same order.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackresource.types.LanguageFeature;
import com.amazon.atvplaybackresource.types.LiveManifestType;
import com.amazon.atvplaybackresource.types.SsaiSegmentInfoType;
import com.amazon.atvplaybackresource.types.SsaiStitchType;
import com.amazon.atvplaybackresource.types.SubtitleFormat;
import com.amazon.atvplaybackresource.types.daiLiveManifestType;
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
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Resource specific playback request parameters.
 */
public class ResourceSpecificParameters {

    /**
     * Indicates whether GDPR is enabled on the requesting device
     */
    public final Optional<Boolean> gdprEnabled;

    /**
     * Fairplay challenge
     */
    public final Optional<ByteBuffer> fairplayChallenge;

    /**
     * Schedule version of the live channel
     */
    public final Optional<String> liveScheduleConfigToken;

    /**
     * x-ray device class
     */
    public final Optional<String> xrayDeviceClass;

    /**
     * PIN proof request parameter
     */
    public final Optional<String> pinProof;

    /**
     * The end of the time window for which linear viewing restrictions are applied
     */
    public final Optional<String> linearRestrictionEnd;

    /**
     * GDPR GVL consent string
     */
    public final Optional<String> gdprConsentGvl;

    /**
     * PlayReady key identifier
     */
    public final Optional<String> playReadyKeyId;

    /**
     * Indicate a language feature
     */
    public final Optional<LanguageFeature> languageFeature;

    /**
     * Version of playback settings.
     */
    public final Optional<String> playbackSettingsFormatVersion;

    /**
     * List of requested DAI live manifest types.
     */
    public final Optional<ImmutableList<daiLiveManifestType>> daiLiveManifestTypes;

    /**
     * Heuristic Profile
     */
    public final Optional<String> heuristicProfile;

    /**
     * The start of the time window for which linear viewing restrictions are applied
     */
    public final Optional<String> linearRestrictionStart;

    /**
     * List of requested live manifest types.
     */
    public final Optional<ImmutableList<LiveManifestType>> liveManifestTypes;

    /**
     * GDPR AVL consent string
     */
    public final Optional<String> gdprConsentAvl;

    /**
     * Whether the customer has opted out of ad tracking.
     */
    public final boolean optOutAdTracking;

    /**
     * PlayReady challenge
     */
    public final Optional<String> playReadyChallenge;

    /**
     * Widevine 2 challenge
     */
    public final Optional<ByteBuffer> widevine2Challenge;

    /**
     * Token for the user's watch session.
     */
    public final Optional<String> userWatchSessionId;

    /**
     * VastTimelineType indicates the position of ads relative to the video content.
     */
    public final Optional<String> vastTimelineType;

    /**
     * Optionally request data without applying viewing restrictions
     */
    public final Optional<Boolean> excludeViewingRestrictions;

    /**
     * Optionally indicates the duration of the time window for linear viewing restrictions
     */
    public final Optional<Integer> linearRestrictionsTimeWindowLength;

    /**
     * Optionally specify the title decoration scheme
     */
    public final Optional<String> titleDecorationScheme;

    /**
     * DRM session identifier
     */
    public final Optional<String> drmSessionId;

    /**
     * Optionally indicates the offset of the time window for linear viewing restrictions
     */
    public final Optional<Integer> linearRestrictionsTimeWindowOffset;

    /**
     * Indicate the timed text (subtitle) format.
     */
    public final Optional<SubtitleFormat> subtitleFormat;

    /**
     * x-ray playback mode
     */
    public final Optional<String> xrayPlaybackMode;

    /**
     * Client advertising id
     */
    public final Optional<String> advertisingId;

    /**
     * Used to specify Server Side Ad Insertion (SSAI) option
     */
    public final Optional<SsaiStitchType> ssaiStitchType;

    /**
     * List of segment types requested for the SSAI stream.
     */
    public final Optional<ImmutableList<SsaiSegmentInfoType>> ssaiSegmentInfo;

    /**
     * Indicates if HDCP Type 0 Test key should be included in Widevine license or not
     */
    public final Optional<Boolean> includeHdcpTestKeyInLicense;

    /**
     * x-ray token
     */
    public final Optional<String> xrayToken;

    /**
     * Fairplay key identifier
     */
    public final Optional<String> fairplayKeyId;

    /**
     * Copies each builder field into this instance. Every nullable builder field goes through
     * Optional.fromNullable, so a field the builder never set, or one set to null from a JSON
     * null, becomes Optional.absent() rather than null, and callers test isPresent(). For example,
     * a builder with only gdprEnabled = Boolean.TRUE yields gdprEnabled = Optional.of(true), every
     * other Optional absent, and optOutAdTracking false. fromNullable wraps the builder's
     * references as they are, so the built object holds the same ImmutableList and ByteBuffer
     * instances the builder held.
     */
    private ResourceSpecificParameters(final Builder builder) {
        this.gdprEnabled = Optional.fromNullable(builder.gdprEnabled);
        this.fairplayChallenge = Optional.fromNullable(builder.fairplayChallenge);
        this.liveScheduleConfigToken = Optional.fromNullable(builder.liveScheduleConfigToken);
        this.xrayDeviceClass = Optional.fromNullable(builder.xrayDeviceClass);
        this.pinProof = Optional.fromNullable(builder.pinProof);
        this.linearRestrictionEnd = Optional.fromNullable(builder.linearRestrictionEnd);
        this.gdprConsentGvl = Optional.fromNullable(builder.gdprConsentGvl);
        this.playReadyKeyId = Optional.fromNullable(builder.playReadyKeyId);
        this.languageFeature = Optional.fromNullable(builder.languageFeature);
        this.playbackSettingsFormatVersion = Optional.fromNullable(builder.playbackSettingsFormatVersion);
        this.daiLiveManifestTypes = Optional.fromNullable(builder.daiLiveManifestTypes);
        this.heuristicProfile = Optional.fromNullable(builder.heuristicProfile);
        this.linearRestrictionStart = Optional.fromNullable(builder.linearRestrictionStart);
        this.liveManifestTypes = Optional.fromNullable(builder.liveManifestTypes);
        this.gdprConsentAvl = Optional.fromNullable(builder.gdprConsentAvl);
        // optOutAdTracking is a primitive on both sides, so it is copied directly and has no
        // absent state; a builder that never set it gives false.
        this.optOutAdTracking = builder.optOutAdTracking;
        this.playReadyChallenge = Optional.fromNullable(builder.playReadyChallenge);
        this.widevine2Challenge = Optional.fromNullable(builder.widevine2Challenge);
        this.userWatchSessionId = Optional.fromNullable(builder.userWatchSessionId);
        this.vastTimelineType = Optional.fromNullable(builder.vastTimelineType);
        this.excludeViewingRestrictions = Optional.fromNullable(builder.excludeViewingRestrictions);
        this.linearRestrictionsTimeWindowLength = Optional.fromNullable(builder.linearRestrictionsTimeWindowLength);
        this.titleDecorationScheme = Optional.fromNullable(builder.titleDecorationScheme);
        this.drmSessionId = Optional.fromNullable(builder.drmSessionId);
        this.linearRestrictionsTimeWindowOffset = Optional.fromNullable(builder.linearRestrictionsTimeWindowOffset);
        this.subtitleFormat = Optional.fromNullable(builder.subtitleFormat);
        this.xrayPlaybackMode = Optional.fromNullable(builder.xrayPlaybackMode);
        this.advertisingId = Optional.fromNullable(builder.advertisingId);
        this.ssaiStitchType = Optional.fromNullable(builder.ssaiStitchType);
        this.ssaiSegmentInfo = Optional.fromNullable(builder.ssaiSegmentInfo);
        this.includeHdcpTestKeyInLicense = Optional.fromNullable(builder.includeHdcpTestKeyInLicense);
        this.xrayToken = Optional.fromNullable(builder.xrayToken);
        this.fairplayKeyId = Optional.fromNullable(builder.fairplayKeyId);
    }

	/**
	 * Value equality over every field. The identity check is a shortcut. The instanceof test also
	 * rejects null, because null instanceof anything is false. After that, each pair of fields
	 * goes through Objects.equal, which is null-tolerant and defers to Optional.equals: two absent
	 * fields match, and two present fields match when their contents are equal.
	 */
	@Override
	public boolean equals( final Object obj )
	{
		if ( obj == this )
		{
			return true;
		}

		if ( !( obj instanceof ResourceSpecificParameters ) )
		{
			return false;
		}

		// The cast cannot fail here, because the instanceof check above has already passed.
		final ResourceSpecificParameters other = (ResourceSpecificParameters) obj;

		// The && chain stops at the first field that differs. For the ByteBuffer fields,
		// ByteBuffer.equals compares only the bytes remaining between position and limit, so
		// reading from one of those buffers can change the result. The primitive optOutAdTracking
		// is boxed for Objects.equal.
		return Objects.equal( this.gdprEnabled, other.gdprEnabled ) &&
			   Objects.equal( this.fairplayChallenge, other.fairplayChallenge ) &&
			   Objects.equal( this.liveScheduleConfigToken, other.liveScheduleConfigToken ) &&
			   Objects.equal( this.xrayDeviceClass, other.xrayDeviceClass ) &&
			   Objects.equal( this.pinProof, other.pinProof ) &&
 			   Objects.equal( this.linearRestrictionEnd, other.linearRestrictionEnd ) &&
 			   Objects.equal( this.gdprConsentGvl, other.gdprConsentGvl ) &&
 			   Objects.equal( this.playReadyKeyId, other.playReadyKeyId ) &&
 			   Objects.equal( this.languageFeature, other.languageFeature ) &&
 			   Objects.equal( this.playbackSettingsFormatVersion, other.playbackSettingsFormatVersion ) &&
 			   Objects.equal( this.daiLiveManifestTypes, other.daiLiveManifestTypes ) &&
 			   Objects.equal( this.heuristicProfile, other.heuristicProfile ) &&
 			   Objects.equal( this.linearRestrictionStart, other.linearRestrictionStart ) &&
 			   Objects.equal( this.liveManifestTypes, other.liveManifestTypes ) &&
 			   Objects.equal( this.gdprConsentAvl, other.gdprConsentAvl ) &&
			   Objects.equal( this.optOutAdTracking, other.optOutAdTracking ) &&
			   Objects.equal( this.playReadyChallenge, other.playReadyChallenge ) &&
				Objects.equal( this.widevine2Challenge, other.widevine2Challenge ) &&
				Objects.equal( this.userWatchSessionId, other.userWatchSessionId ) &&
				Objects.equal( this.vastTimelineType, other.vastTimelineType ) &&
				Objects.equal( this.excludeViewingRestrictions, other.excludeViewingRestrictions ) &&
				Objects.equal( this.linearRestrictionsTimeWindowLength, other.linearRestrictionsTimeWindowLength ) &&
				Objects.equal( this.titleDecorationScheme, other.titleDecorationScheme ) &&
				Objects.equal( this.drmSessionId, other.drmSessionId ) &&
				Objects.equal( this.linearRestrictionsTimeWindowOffset, other.linearRestrictionsTimeWindowOffset ) &&
				Objects.equal( this.subtitleFormat, other.subtitleFormat ) &&
				Objects.equal( this.xrayPlaybackMode, other.xrayPlaybackMode ) &&
				Objects.equal( this.advertisingId, other.advertisingId ) &&
				Objects.equal( this.ssaiStitchType, other.ssaiStitchType ) &&
				Objects.equal( this.ssaiSegmentInfo, other.ssaiSegmentInfo ) &&
				Objects.equal( this.includeHdcpTestKeyInLicense, other.includeHdcpTestKeyInLicense ) &&
				Objects.equal( this.xrayToken, other.xrayToken ) &&
				Objects.equal( this.fairplayKeyId, other.fairplayKeyId );
	}

	/**
	 * Objects.hashCode hashes its arguments in order through Arrays.hashCode. It takes exactly the
	 * fields equals compares, which is what makes equal instances produce equal hashes. A field
	 * added to equals has to be added here as well, or that rule breaks. Present Optionals hash by
	 * their contents, and absent ones all hash alike.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode( this.gdprEnabled,
								 this.fairplayChallenge,
								 this.liveScheduleConfigToken,
								 this.xrayDeviceClass,
								 this.pinProof,
								 this.linearRestrictionEnd,
								 this.gdprConsentGvl,
								 this.playReadyKeyId,
								 this.languageFeature,
								 this.playbackSettingsFormatVersion,
								 this.daiLiveManifestTypes,
								 this.heuristicProfile,
								 this.linearRestrictionStart,
								 this.liveManifestTypes,
								 this.gdprConsentAvl,
								 this.optOutAdTracking,
								 this.playReadyChallenge,
								 this.widevine2Challenge,
								 this.userWatchSessionId,
								this.vastTimelineType,
								this.excludeViewingRestrictions,
								this.linearRestrictionsTimeWindowLength,
								this.titleDecorationScheme,
								 this.drmSessionId,
								 this.linearRestrictionsTimeWindowOffset,
								 this.subtitleFormat,
								 this.xrayPlaybackMode,
								 this.advertisingId,
								 this.ssaiStitchType,
								 this.ssaiSegmentInfo,
								 this.includeHdcpTestKeyInLicense,
								 this.xrayToken,
								 this.fairplayKeyId );
	}

	/**
	 * Produces a string such as ResourceSpecificParameters{gdprEnabled=Optional.of(true),
	 * fairplayChallenge=Optional.absent(), ...}. Absent values are printed, not skipped:
	 * omitNullValues is not used, and these Optionals are never null. Every field is written out,
	 * including the challenge, token, consent and identifier strings.
	 */
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper( this )
		.add("gdprEnabled", this.gdprEnabled)
				.add("fairplayChallenge", this.fairplayChallenge)
				.add("liveScheduleConfigToken", this.liveScheduleConfigToken)
				.add("xrayDeviceClass", this.xrayDeviceClass)
				.add("pinProof", this.pinProof)
					.add("linearRestrictionEnd", this.linearRestrictionEnd)
					.add("gdprConsentGvl", this.gdprConsentGvl)
					.add("playReadyKeyId", this.playReadyKeyId)
					.add("languageFeature", this.languageFeature)
					.add("playbackSettingsFormatVersion", this.playbackSettingsFormatVersion)
					.add("daiLiveManifestTypes", this.daiLiveManifestTypes)
					.add("heuristicProfile", this.heuristicProfile)
					.add("linearRestrictionStart", this.linearRestrictionStart)
					.add("liveManifestTypes", this.liveManifestTypes)
				 .add("gdprConsentAvl", this.gdprConsentAvl)
				 .add("optOutAdTracking", this.optOutAdTracking)
				.add("playReadyChallenge", this.playReadyChallenge)
				.add("widevine2Challenge", this.widevine2Challenge)
				.add("userWatchSessionId", this.userWatchSessionId)
				.add("vastTimelineType", this.vastTimelineType)
				.add("excludeViewingRestrictions", this.excludeViewingRestrictions)
				.add("linearRestrictionsTimeWindowLength", this.linearRestrictionsTimeWindowLength)
				.add("titleDecorationScheme", this.titleDecorationScheme)
				.add("drmSessionId", this.drmSessionId)
				.add("linearRestrictionsTimeWindowOffset", this.linearRestrictionsTimeWindowOffset)
				.add("subtitleFormat", this.subtitleFormat)
				.add("xrayPlaybackMode", this.xrayPlaybackMode)
				.add("advertisingId", this.advertisingId)
			   .add("ssaiStitchType", this.ssaiStitchType)
			   .add("ssaiSegmentInfo", this.ssaiSegmentInfo)
			   .add("includeHdcpTestKeyInLicense", this.includeHdcpTestKeyInLicense)
			   .add("xrayToken", this.xrayToken)
			   .add("fairplayKeyId", this.fairplayKeyId)

			   .toString();
	}

    /**
     * Builder class for creating ResourceSpecificParameters
     */
    public static class Builder {

        /**
         * Public mutable fields with no setters: callers, the Parser below among them, assign them
         * directly. Any field left null becomes absent in the built object. No validation happens
         * here, so any combination of fields is accepted.
         */
        public Boolean gdprEnabled;
        public ByteBuffer fairplayChallenge;
        public String liveScheduleConfigToken;
        public String xrayDeviceClass;
        public String pinProof;
        public String linearRestrictionEnd;
        public String gdprConsentGvl;
        public String playReadyKeyId;
        public LanguageFeature languageFeature;
        public String playbackSettingsFormatVersion;
        public ImmutableList<daiLiveManifestType> daiLiveManifestTypes;
        public String heuristicProfile;
        public String linearRestrictionStart;
        public ImmutableList<LiveManifestType> liveManifestTypes;
        public String gdprConsentAvl;
        /**
         * A primitive, so it defaults to false and cannot be "unset"; the Parser rejects a JSON
         * null for it instead of storing one.
         */
        public boolean optOutAdTracking;
        public String playReadyChallenge;
		public ByteBuffer widevine2Challenge;
		public String userWatchSessionId;
		public String vastTimelineType;
		public Boolean excludeViewingRestrictions;
		public Integer linearRestrictionsTimeWindowLength;
		public String titleDecorationScheme;
		public String drmSessionId;
		public Integer linearRestrictionsTimeWindowOffset;
		public SubtitleFormat subtitleFormat;
		public String xrayPlaybackMode;
		public String advertisingId;
		public SsaiStitchType ssaiStitchType;
		public ImmutableList<SsaiSegmentInfoType> ssaiSegmentInfo;
		public Boolean includeHdcpTestKeyInLicense;
		public String xrayToken;
		public String fairplayKeyId;

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * be reused for several builds. Reassigning a builder field afterwards does not change
         * objects already built, though a mutable ByteBuffer handed to both stays the same object.
         */
        public ResourceSpecificParameters build() {
            return new ResourceSpecificParameters(this);
        }
    }

    /**
     * JSON Parser for ResourceSpecificParameters
     */
    public static class Parser extends JacksonJsonParserBase<ResourceSpecificParameters> {

        /**
         * Enum parsers bound to one enum class each, created once per Parser instance so that
         * every parse reuses them.
         */
        private final EnumParser<SsaiStitchType> mSsaiStitchTypeParser = EnumParser.newParser(SsaiStitchType.class);
		 private final EnumParser<LanguageFeature> mLanguageFeatureParser = EnumParser.newParser(LanguageFeature.class);
		 /**
		  * A ListParser wraps an EnumParser, so a JSON array of enum values becomes an
		  * ImmutableList of that enum. The same pairing is used for live manifest types and SSAI
		  * segment info.
		  */
		 private final ListParser<daiLiveManifestType> mdaiLiveManifestTypeListParser = ListParser.newParser(EnumParser.newParser(daiLiveManifestType.class));
		 private final ListParser<LiveManifestType> mliveManifestTypeListParser = ListParser.newParser(EnumParser.newParser(LiveManifestType.class));
        private final ListParser<SsaiSegmentInfoType> mSsaiSegmentInfoListParser = ListParser.newParser(EnumParser.newParser(SsaiSegmentInfoType.class));

        /**
         * Scalar parsers are shared singletons taken from SimpleParsers. The blob parser yields
         * ByteBuffer values and the integer parser yields boxed Integer values.
         */
        private final SimpleParsers.BooleanParser mbooleanTargetParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.BlobParser mblobTargetParser = SimpleParsers.BlobParser.INSTANCE;
		private final SimpleParsers.IntegerParser mintegerTargetParser = SimpleParsers.IntegerParser.INSTANCE;
		private final EnumParser<SubtitleFormat> mSubtitleFormatParser = EnumParser.newParser( SubtitleFormat.class );
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * The ObjectMapper is only handed to the JacksonJsonParserBase superclass; no code in this
         * class uses it directly.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Entry point for an already-built JSON tree. It opens a trace span labelled for tree
         * parsing, delegates to the JsonNode overload of parseInternal, and returns its result.
         */
        @Override
        @Nonnull
        public ResourceSpecificParameters parse( @Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Both the tracing here and the failure reporting in parseInternal go through the
            // ServiceTypesProxy singleton.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            final Object token = proxy.beginTrace("ResourceSpecificParameters:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Closing the span in finally pairs each beginTrace with an endTrace, whether
                // parseInternal returns or throws.
                proxy.endTrace(token);
            }
        }

        /**
         * Entry point for streaming input, using the same trace pattern under a separate label so
         * the two paths can be told apart. The JsonParser must already sit on the object's
         * START_OBJECT token, which parseInternal checks before reading anything.
         */
        @Override
        @Nonnull
        public ResourceSpecificParameters parse( @Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            final Object token = proxy.beginTrace("ResourceSpecificParameters:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Walks the object's field names and sends each one to the typed parser that fills the
         * matching Builder field. A name not listed in the switch matches no case and is ignored;
         * the tree is already fully read, so nothing needs skipping. An empty object yields an
         * instance with every Optional absent and optOutAdTracking false.
         */
        @Nonnull
        private ResourceSpecificParameters parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // This check sits outside the per-field try, so a node that is not an object ends the
            // whole parse with the exception instead of being logged and passed over.
            JsonParsingUtils.throwIfNotObject(node, "ResourceSpecificParameters");
            final ResourceSpecificParameters.Builder builder = new Builder();

            final Iterator<String> fieldIterator = node.fieldNames();
            while (fieldIterator.hasNext()) {
                final String field = fieldIterator.next();
                // The name was just taken from fieldNames, so get(field) finds a node. A JSON null
                // arrives as a node whose isNull() is true, not as a Java null.
                final JsonNode fieldValue = node.get(field);

                // Each field is parsed in its own try. A field that fails its contract leaves that
                // builder field at its earlier value, and the loop moves on to the next name.
                try {
                    switch (field) {
                        case "gdprEnabled": {
                            // This shape repeats for every nullable field. A JSON null maps to a
                            // null builder field and so to Optional.absent(). Any other value goes
                            // to the typed parser, which can throw JsonContractException for a
                            // value of the wrong kind, for instance a string where the boolean
                            // parser expects true or false.
                            final Boolean bvfs_gdprEnabled = fieldValue.isNull() ? null : this.mbooleanTargetParser.parse(fieldValue);
                            builder.gdprEnabled = bvfs_gdprEnabled;
                            break;
                        }
                        case "fairplayChallenge": {
                            // The blob parser decodes the value into a ByteBuffer;
                            // widevine2Challenge below is handled the same way.
                            final ByteBuffer bvfs_fairplayChallenge = fieldValue.isNull() ? null : this.mblobTargetParser.parse(fieldValue);
                            builder.fairplayChallenge = bvfs_fairplayChallenge;
                            break;
                        }
                        case "liveScheduleConfigToken": {
                            // String fields all share the one StringParser singleton; a non-string
                            // value fails here and is caught below like any other field.
                            final String bvfs_liveScheduleConfigToken = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
                            builder.liveScheduleConfigToken = bvfs_liveScheduleConfigToken;
                            break;
                        }
                        case "xrayDeviceClass": {
                            final String bvfs_xrayDeviceClass = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
                            builder.xrayDeviceClass = bvfs_xrayDeviceClass;
                            break;
                        }
                        case "pinProof": {
                            final String bvfs_pinProof = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
                            builder.pinProof = bvfs_pinProof;
                            break;
                        }
						case "linearRestrictionEnd": {
							final String bvfs_linearRestrictionEnd = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.linearRestrictionEnd = bvfs_linearRestrictionEnd;
							break;
						}
						case "gdprConsentGvl": {
							final String bvfs_gdprConsentGvl = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.gdprConsentGvl = bvfs_gdprConsentGvl;
							break;
						}
						case "playReadyKeyId": {
							final String bvfs_playReadyKeyId = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.playReadyKeyId = bvfs_playReadyKeyId;
							break;
						}
						case "languageFeature": {
							// A JSON null yields absent without ever calling the enum parser, so
							// only non-null values are checked against LanguageFeature.
							final LanguageFeature bvfs_languageFeature =
									fieldValue.isNull() ? null
											: this.mLanguageFeatureParser.parse(fieldValue);
							builder.languageFeature = bvfs_languageFeature;
							break;
						}
						case "playbackSettingsFormatVersion": {
							final String bvfs_playbackSettingsFormatVersion =
									fieldValue.isNull() ? null
											: this.mstringTargetParser.parse(fieldValue);
							builder.playbackSettingsFormatVersion = bvfs_playbackSettingsFormatVersion;
							break;
						}
						case "daiLiveManifestTypes": {
							// A JSON null yields absent, while an array value is turned into an
							// ImmutableList by the wrapped enum list parser; callers can therefore
							// tell a null apart from a supplied list.
							final ImmutableList<daiLiveManifestType> bvfs_daiLiveManifestTypes =
									fieldValue.isNull() ? null
											: this.mdaiLiveManifestTypeListParser.parse(fieldValue);
							builder.daiLiveManifestTypes = bvfs_daiLiveManifestTypes;
							break;
						}
						case "heuristicProfile": {
							final String bvfs_heuristicProfile = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.heuristicProfile = bvfs_heuristicProfile;
							break;
						}
						case "linearRestrictionStart": {
							final String bvfs_linearRestrictionStart = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.linearRestrictionStart = bvfs_linearRestrictionStart;
							break;
						}
						case "liveManifestTypes": {
							final ImmutableList<LiveManifestType> bvfs_liveManifestTypes =
									fieldValue.isNull() ? null
											: this.mliveManifestTypeListParser.parse(fieldValue);
							builder.liveManifestTypes = bvfs_liveManifestTypes;
							break;
						}
                        case "gdprConsentAvl": {
                            final String bvfs_gdprConsentAvl = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
                            builder.gdprConsentAvl = bvfs_gdprConsentAvl;
                            break;
                        }
						// The only primitive field. A JSON null cannot be stored in a boolean, so
						// it is rejected with JsonContractException. The catch below logs it, and
						// builder.optOutAdTracking keeps its earlier value: false unless the field
						// was already set.
						case "optOutAdTracking":
							if ( fieldValue.isNull() )
							{
								throw new JsonContractException( "primitive field optOutAdTracking can't be null" );
							}
							// parsePrimitiveBoolean returns a primitive boolean, so a null can
							// never reach the builder field.
							builder.optOutAdTracking = SimpleParsers.parsePrimitiveBoolean( fieldValue );
							break;
                        case "playReadyChallenge": {
                            final String bvfs_playReadyChallenge = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
                            builder.playReadyChallenge = bvfs_playReadyChallenge;
                            break;
                        }
						case "widevine2Challenge": {
							final ByteBuffer bvfs_widevine2Challenge = fieldValue.isNull() ? null : this.mblobTargetParser.parse(fieldValue);
							builder.widevine2Challenge = bvfs_widevine2Challenge;
							break;
						}
						case "userWatchSessionId": {
							final String bvfs_userWatchSessionId = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.userWatchSessionId = bvfs_userWatchSessionId;
							break;
						}
						case "vastTimelineType": {
							final String bvfs_vastTimelineType = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.vastTimelineType = bvfs_vastTimelineType;
							break;
						}
						case "excludeViewingRestrictions": {
							final Boolean bvfs_excludeViewingRestrictions = fieldValue.isNull() ? null : this.mbooleanTargetParser.parse(fieldValue);
							builder.excludeViewingRestrictions = bvfs_excludeViewingRestrictions;
							break;
						}
						case "linearRestrictionsTimeWindowLength": {
							// Integer fields use the shared IntegerParser;
							// linearRestrictionsTimeWindowOffset below follows the same path.
							final Integer bvfs_linearRestrictionsTimeWindowLength = fieldValue.isNull() ? null : this.mintegerTargetParser.parse(fieldValue);
							builder.linearRestrictionsTimeWindowLength = bvfs_linearRestrictionsTimeWindowLength;
							break;
						}
						case "titleDecorationScheme": {
							final String bvfs_titleDecorationScheme = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.titleDecorationScheme = bvfs_titleDecorationScheme;
							break;
						}
						case "drmSessionId": {
							final String bvfs_drmSessionId = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.drmSessionId = bvfs_drmSessionId;
							break;
						}
						case "linearRestrictionsTimeWindowOffset": {
							final Integer bvfs_linearRestrictionsTimeWindowOffset = fieldValue.isNull() ? null : this.mintegerTargetParser.parse(fieldValue);
							builder.linearRestrictionsTimeWindowOffset = bvfs_linearRestrictionsTimeWindowOffset;
							break;
						}
						case "subtitleFormat": {
							// SubtitleFormat has its own EnumParser, created once per Parser with
							// the others.
							final SubtitleFormat bvfs_subtitleFormat = fieldValue.isNull() ? null : this.mSubtitleFormatParser.parse( fieldValue );
							builder.subtitleFormat = bvfs_subtitleFormat;
							break;
						}
						case "xrayPlaybackMode": {
							final String bvfs_xrayPlaybackMode = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.xrayPlaybackMode = bvfs_xrayPlaybackMode;
							break;
						}
						case "advertisingId": {
							final String bvfs_advertisingId = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.advertisingId = bvfs_advertisingId;
							break;
						}
						case "ssaiStitchType": {
							final SsaiStitchType bvfs_ssaiStitchType =
									fieldValue.isNull() ? null
											: this.mSsaiStitchTypeParser.parse(fieldValue);
							builder.ssaiStitchType = bvfs_ssaiStitchType;
							break;
						}
						case "ssaiSegmentInfo": {
							// Same list handling as the manifest types, here over
							// SsaiSegmentInfoType values.
							final ImmutableList<SsaiSegmentInfoType> bvfs_ssaiSegmentInfo =
									fieldValue.isNull() ? null
											: this.mSsaiSegmentInfoListParser.parse(fieldValue);
							builder.ssaiSegmentInfo = bvfs_ssaiSegmentInfo;
							break;
						}
						case "includeHdcpTestKeyInLicense": {
							final Boolean bvfs_includeHdcpTestKeyInLicense = fieldValue.isNull() ? null : this.mbooleanTargetParser.parse(fieldValue);
							builder.includeHdcpTestKeyInLicense = bvfs_includeHdcpTestKeyInLicense;
							break;
						}
						case "xrayToken": {
							final String bvfs_xrayToken = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.xrayToken = bvfs_xrayToken;
							break;
						}
						// This is the last recognised name. There is no default branch, so an
						// unknown name drops out of the switch and its value is simply never read
						// from the tree.
						case "fairplayKeyId": {
							final String bvfs_fairplayKeyId = fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue);
							builder.fairplayKeyId = bvfs_fairplayKeyId;
							break;
						}
					}
                } catch(final JsonContractException e) {
                    // The failure is reported through the proxy instead of being rethrown. Only
                    // JsonContractException is caught, so an IOException from a field parser still
                    // aborts the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing ResourceSpecificParameters so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // build() is called once, after every field name has been visited.
            return builder.build();
        }

        /**
         * Streaming variant: reads tokens from the current START_OBJECT until the object ends,
         * filling the builder as field names arrive. Unlike the tree path, it must consume every
         * value, including unknown and failed ones, so that the stream stays aligned with this
         * object's fields and the parser finishes on the token that closed the loop.
         */
        @Nonnull
        private ResourceSpecificParameters parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ResourceSpecificParameters.Builder builder = new Builder();
            // Precondition: the caller has already advanced the parser onto START_OBJECT. This
            // check lies outside the per-field try, so a mismatch ends the parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                // Each pass reads one token. A token inside the object that is not a field name
                // fails both branches and is passed over.
                final JsonToken currentToken = parser.nextToken();
                // The loop exits as soon as JsonValidator.isInsideObject rejects the token,
                // leaving the parser on that token for the caller.
                if (!JsonValidator.isInsideObject(currentToken)) {
                    break;
                } else if (currentToken == JsonToken.FIELD_NAME) {
                    final String field = parser.getCurrentName();
                    // Moves from the FIELD_NAME onto the value, so each sub-parser starts on the
                    // value's first token rather than on the name.
                    parser.nextToken();
					// The value's token is read once and reused for the null test in whichever
					// case matches.
					final JsonToken token = parser.getCurrentToken();
					try {
	                    switch (field) {
	                        case "gdprEnabled": {
	                            // Same shape as the tree path. VALUE_NULL maps to null and so to
	                            // absent, and nothing further needs consuming because a null is a
	                            // single token. Any other value is consumed from the stream by the
	                            // typed parser.
	                            final Boolean bvfs_gdprEnabled = token == JsonToken.VALUE_NULL ? null : this.mbooleanTargetParser.parse(parser);
	                            builder.gdprEnabled = bvfs_gdprEnabled;
	                            break;
	                        }
	                        case "fairplayChallenge": {
	                            // The blob parser reads the value from the stream into a
	                            // ByteBuffer.
	                            final ByteBuffer bvfs_fairplayChallenge = token == JsonToken.VALUE_NULL ? null : this.mblobTargetParser.parse(parser);
	                            builder.fairplayChallenge = bvfs_fairplayChallenge;
	                            break;
	                        }
	                        case "liveScheduleConfigToken": {
	                            final String bvfs_liveScheduleConfigToken = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
	                            builder.liveScheduleConfigToken = bvfs_liveScheduleConfigToken;
	                            break;
	                        }
	                        case "xrayDeviceClass": {
	                            final String bvfs_xrayDeviceClass = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
	                            builder.xrayDeviceClass = bvfs_xrayDeviceClass;
	                            break;
	                        }
	                        case "pinProof": {
	                            final String bvfs_pinProof = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
	                            builder.pinProof = bvfs_pinProof;
	                            break;
	                        }
							case "linearRestrictionEnd": {
								final String bvfs_linearRestrictionEnd = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.linearRestrictionEnd = bvfs_linearRestrictionEnd;
								break;
							}
							case "gdprConsentGvl": {
								final String bvfs_gdprConsentGvl = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.gdprConsentGvl = bvfs_gdprConsentGvl;
								break;
							}
							case "playReadyKeyId": {
								final String bvfs_playReadyKeyId = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.playReadyKeyId = bvfs_playReadyKeyId;
								break;
							}
							case "languageFeature": {
								final LanguageFeature bvfs_languageFeature =
										token == JsonToken.VALUE_NULL ? null
												: this.mLanguageFeatureParser.parse(parser);
								builder.languageFeature = bvfs_languageFeature;
								break;
							}
							case "playbackSettingsFormatVersion": {
								final String bvfs_playbackSettingsFormatVersion =
										token == JsonToken.VALUE_NULL ? null
												: this.mstringTargetParser.parse(parser);
								builder.playbackSettingsFormatVersion = bvfs_playbackSettingsFormatVersion;
								break;
							}
							case "daiLiveManifestTypes": {
								// The list parser reads the whole array from the stream; a
								// VALUE_NULL token yields absent without calling it.
								final ImmutableList<daiLiveManifestType> bvfs_daiLiveManifestTypes =
										token == JsonToken.VALUE_NULL ? null
												: this.mdaiLiveManifestTypeListParser.parse(parser);
								builder.daiLiveManifestTypes = bvfs_daiLiveManifestTypes;
								break;
							}
							case "heuristicProfile": {
								final String bvfs_heuristicProfile = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.heuristicProfile = bvfs_heuristicProfile;
								break;
							}
							case "linearRestrictionStart": {
								final String bvfs_linearRestrictionStart = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.linearRestrictionStart = bvfs_linearRestrictionStart;
								break;
							}
							case "liveManifestTypes": {
								final ImmutableList<LiveManifestType> bvfs_liveManifestTypes =
										token == JsonToken.VALUE_NULL ? null
												: this.mliveManifestTypeListParser.parse(parser);
								builder.liveManifestTypes = bvfs_liveManifestTypes;
								break;
							}
	                        case "gdprConsentAvl": {
	                            final String bvfs_gdprConsentAvl = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
	                            builder.gdprConsentAvl = bvfs_gdprConsentAvl;
	                            break;
	                        }
							// Same null rule as the tree path. The exception is caught below,
							// where skipChildren has nothing to skip, because the current token is
							// a scalar null.
							case "optOutAdTracking":
								if ( token == JsonToken.VALUE_NULL )
								{
									throw new JsonContractException( "primitive field optOutAdTracking can't be null" );
								}
								// The stream overload of parsePrimitiveBoolean also returns a
								// primitive, so the field is never left null.
								builder.optOutAdTracking = SimpleParsers.parsePrimitiveBoolean( parser );
								break;
	                        case "playReadyChallenge": {
	                            final String bvfs_playReadyChallenge = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
	                            builder.playReadyChallenge = bvfs_playReadyChallenge;
	                            break;
	                        }
							case "widevine2Challenge": {
								final ByteBuffer bvfs_widevine2Challenge = token == JsonToken.VALUE_NULL ? null : this.mblobTargetParser.parse(parser);
								builder.widevine2Challenge = bvfs_widevine2Challenge;
								break;
							}
							case "userWatchSessionId": {
								final String bvfs_userWatchSessionId = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.userWatchSessionId = bvfs_userWatchSessionId;
								break;
							}
							case "vastTimelineType": {
								final String bvfs_vastTimelineType = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.vastTimelineType = bvfs_vastTimelineType;
								break;
							}
							case "excludeViewingRestrictions": {
								final Boolean bvfs_excludeViewingRestrictions = token == JsonToken.VALUE_NULL ? null : this.mbooleanTargetParser.parse(parser);
								builder.excludeViewingRestrictions = bvfs_excludeViewingRestrictions;
								break;
							}
							case "linearRestrictionsTimeWindowLength": {
								// Integer values are read from the stream by the shared
								// IntegerParser, as linearRestrictionsTimeWindowOffset is below.
								final Integer bvfs_linearRestrictionsTimeWindowLength = token == JsonToken.VALUE_NULL ? null : this.mintegerTargetParser.parse(parser);
								builder.linearRestrictionsTimeWindowLength = bvfs_linearRestrictionsTimeWindowLength;
								break;
							}
							case "titleDecorationScheme": {
								final String bvfs_titleDecorationScheme = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.titleDecorationScheme = bvfs_titleDecorationScheme;
								break;
							}
							case "drmSessionId": {
								final String bvfs_drmSessionId = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.drmSessionId = bvfs_drmSessionId;
								break;
							}
							case "linearRestrictionsTimeWindowOffset": {
								final Integer bvfs_linearRestrictionsTimeWindowOffset = token == JsonToken.VALUE_NULL ? null : this.mintegerTargetParser.parse(parser);
								builder.linearRestrictionsTimeWindowOffset = bvfs_linearRestrictionsTimeWindowOffset;
								break;
							}
							case "subtitleFormat": {
								final SubtitleFormat bvfs_subtitleFormat = token == JsonToken.VALUE_NULL ? null : this.mSubtitleFormatParser.parse( parser );
								builder.subtitleFormat = bvfs_subtitleFormat;
								break;
							}
							case "xrayPlaybackMode": {
								final String bvfs_xrayPlaybackMode = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.xrayPlaybackMode = bvfs_xrayPlaybackMode;
								break;
							}
							case "advertisingId": {
								final String bvfs_advertisingId = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.advertisingId = bvfs_advertisingId;
								break;
							}
							case "ssaiStitchType": {
								final SsaiStitchType bvfs_ssaiStitchType =
										token == JsonToken.VALUE_NULL ? null
												: this.mSsaiStitchTypeParser.parse(parser);
								builder.ssaiStitchType = bvfs_ssaiStitchType;
								break;
							}
							case "ssaiSegmentInfo": {
								// SSAI segment info is read as a list of SsaiSegmentInfoType
								// through the list parser built over the enum parser.
								final ImmutableList<SsaiSegmentInfoType> bvfs_ssaiSegmentInfo =
										token == JsonToken.VALUE_NULL ? null
												: this.mSsaiSegmentInfoListParser.parse(parser);
								builder.ssaiSegmentInfo = bvfs_ssaiSegmentInfo;
								break;
							}
							case "includeHdcpTestKeyInLicense": {
								final Boolean bvfs_includeHdcpTestKeyInLicense = token == JsonToken.VALUE_NULL ? null : this.mbooleanTargetParser.parse(parser);
								builder.includeHdcpTestKeyInLicense = bvfs_includeHdcpTestKeyInLicense;
								break;
							}
							case "xrayToken": {
								final String bvfs_xrayToken = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.xrayToken = bvfs_xrayToken;
								break;
							}
							case "fairplayKeyId": {
								// This is the last recognised name; any other name falls to the
								// default branch just below.
								final String bvfs_fairplayKeyId = token == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(parser);
								builder.fairplayKeyId = bvfs_fairplayKeyId;
								break;
							}

							// An unknown name still has to be consumed. skipChildren moves past a
							// nested object or array value to its matching end token, so the field
							// names inside it are not mistaken for fields of this object. On a
							// scalar value it does nothing, and the next nextToken moves past it.
							default:
	                            parser.skipChildren();
	                            break;
	                    }
					} catch(final JsonContractException e) {
						// If the failed value is an object or array and the parser is still on its
						// start token, skipChildren moves past its matching end, so the loop
						// resumes at this object's next field name. The failure is then reported
						// the same way as on the tree path.
						parser.skipChildren();
						ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing ResourceSpecificParameters so we may drop this from the response (if field was required). Will try to continue parsing.");
					}
                }
            }

            // build() is called once, after the loop stops. A field name that appears twice in the
            // stream is assigned twice, so the later value is the one the built object holds.
            return builder.build();
        }
    }
}
