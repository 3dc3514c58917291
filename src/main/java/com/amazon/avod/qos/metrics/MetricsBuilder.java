/*
 * Gathers values for a Metrics object through chainable setters, then hands itself to the Metrics
 * constructor in build(). Each setter stores its argument in a public field of the same name, or a
 * close name, and returns this builder so calls can be chained. Callers may also assign the public
 * fields directly. Fields that are never set stay null, because they are all reference types.
 * Every setter overwrites its field except urlSetId, which keeps the first non-null value. build()
 * stamps eventTimestamp with the current time on each call and does not reset the builder. The
 * fields are mutable and have no synchronization.
 */
package com.amazon.avod.qos.metrics;

import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.qos.internal.metrics.Metrics;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Convenience Class to allow Builder Pattern Implementation of Metrics. This can be used to make clients more readable
 * @see Metrics
 */
public class MetricsBuilder {
    
    /**
     * The adaptation-set and bitrate pair describe a switch. Each of the four has its own setter,
     * and none depends on another being set.
     */
    public String fromAdaptationSet;
    public String toAdaptationSet;
    public Number fromBitrate;
    public Number toBitrate;
    /**
     * newBitrate has no setter; it can only be filled by assigning the public field.
     */
    public Number newBitrate;
    public String operatingSystem;
    public String sourceSystem;
    public String chipset;
    public String firmwareVersion;
    public String manufacturer;
    public String modelName;
    public String clientVersion;
    public String connectionType;
    public String clientMode;
    public String userWatchSessionId;
    public String urlSetId;
    public String newUrlSetId;
    public String eventType;
    /**
     * Stores the map reference passed in. Because the type is ImmutableMap, neither the caller nor
     * the builder can add tags later; to change them, pass a whole new map.
     */
    public ImmutableMap<String, QosReportingTag<?>> customTags;
    
    
    public Number videoDuration;
    public String userClickAction;

    /**
     * build() overwrites this on every call, so a value assigned here directly before build() is
     * lost.
     */
    public Long eventTimestamp;
    public String note;
    public String downloadSessionId;
    /**
     * Boolean is used rather than boolean, so there are three states: null means never set, which
     * is distinct from false.
     */
    public Boolean asinOwned;
    public String deliveryType;
    public String language;
    /**
     * The only setter takes an int, so this always holds an Integer unless the field is assigned
     * directly.
     */
    public Number signalStrength;

    public Long sessionStartTime;
    public Long sessionEndTime;
    public Number millisecondsStreamed;
    public Number bytesStreamed;
    public String primitiveSessionId;
    public String playbackAuthorityId;
    public String streamingSessionId;
    public Number timeSpentBuffering;
    public Number timeSpentPaused;
    public Number bufferCount;
    public Number bufferSize;
    public Number upshiftCount;
    public Number downshiftCount;
    public String contentType;

    
    public Number errorCount;
    public Number errorSeverity;
    public String errorMessage;

    public Number playbackBufferFullTimeSec;

    /**
     * These three counts are set through int setters and are autoboxed to Integer. Calling a
     * setter twice replaces the count rather than adding to it.
     */
    public Number ffCount;
    public Number rewCount;
    public Number pauseCount;

    public String url;
    public String playbackSettingsId;
    public String attributionTag;

    /**
     * Both titleId(...) and the deprecated asin(...) write this field, so whichever of the two is
     * called last wins.
     */
    public String titleId;
    public String serverId;
    public Number downloadBandwidth;

    public Number avgBandwidth;
    public Number stddevBandwidth;
    
    public String referringUrl;
    
    public Number streamingBitRate;
    public String sourceEventType;

    public Number clientWidth;
    public Number clientHeight;
    /**
     * screenWidth and screenHeight are filled by screenResolutionWidth and screenResolutionHeight,
     * whose names do not match the fields.
     */
    public Number screenWidth;
    public Number screenHeight;

    public Number avgFrameRate;
    public Number stddevFrameRate;
    public Number avgStreamingFrameRate;
    /**
     * droppedFrames and droppedFrameCount are separate fields with separate setters. Setting one
     * leaves the other unchanged.
     */
    public Number droppedFrames;
    public Number droppedFrameCount;
    public Number skippedFrameCount;

    public String eventSubtype;
    public Number eventDuration;

    public Number fromTimecode;
    public Number toTimecode;

    public String downloadParameters;
    public String streamingParameters;
    
    public Number adBitrate;
    public String adId;
    
    public String bitrateConsumption;
    
    /**
     * These list-like values are held as single strings. The builder does not parse or validate
     * them, so their format is up to the caller.
     */
    public String downloadTimes;
    public Number avgDownloadTime;
    public Number stddevDownloadTime;
    
    public String fragments;
    public String fragmentBandwidths;
    public String cdn;
    public Number avgFragmentBitrate;
    public Number stddevFragmentBitrate;
    
    public String bufferFullnesses;
    public Number avgBufferFullness;
    public Number stddevBufferFullness;
    
    public String maxBufferSizes;
    public Number avgMaxBufferSize;
    public Number stddevMaxBufferSize;
    

    public String errorUserAction;

    /**
     * These four flags have no setters. They are set only by assigning the public fields, and they
     * stay null otherwise.
     */
    public Boolean timedTextAvailableForTitle;
    public Boolean trickPlayAvailableForTitle;
    public Boolean xrayEnabledForTitle;
    public Boolean xrayEnabledForUser;

    /**
     * Sets eventTimestamp to milliseconds since the epoch and passes the whole builder to Metrics.
     * The builder keeps every field, so calling build() twice gives two Metrics objects with the
     * same values but possibly different timestamps. Setters called between the two builds affect
     * only the second.
     */
    public Metrics build() {
        this.eventTimestamp = System.currentTimeMillis();
        return new Metrics(this);
    }

    public MetricsBuilder asinOwned(final Boolean asinOwned) {
        this.asinOwned = asinOwned;
        return this;
    }

    public MetricsBuilder deliveryType(final String deliveryType) {
        this.deliveryType = deliveryType;
        return this;
    }

    /**
     * The parameter is named asin but is stored in titleId; this does the same as asin(...).
     */
    public MetricsBuilder titleId(final String asin) {
        this.titleId = asin;
        return this;
    }

    /**
     * Takes a primitive int, so null cannot be passed; the value is boxed to Integer. To clear the
     * field, assign it directly.
     */
    public MetricsBuilder signalStrength(final int signalStrength) {
        this.signalStrength = signalStrength;
        return this;
    }

    public MetricsBuilder language(final String language) {
        this.language = language;
        return this;
    }

    public MetricsBuilder note(final String note) {
        this.note = note;
        return this;
    }

    public MetricsBuilder operatingSystem(final String operatingSystem) {
        this.operatingSystem = operatingSystem;
        return this;
    }

    public MetricsBuilder chipset(final String chipset) {
        this.chipset = chipset;
        return this;
    }

    public MetricsBuilder firmwareVersion(final String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        return this;
    }

    public MetricsBuilder manufacturer(final String manufacturer) {
        this.manufacturer = manufacturer;
        return this;
    }

    public MetricsBuilder modelName(final String modelName) {
        this.modelName = modelName;
        return this;
    }

    public MetricsBuilder clientVersion(final String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public MetricsBuilder connectionType(final String connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public MetricsBuilder sourceSystem(final String sourceSystem) {
        this.sourceSystem = sourceSystem;
        return this;
    }

    public MetricsBuilder clientMode(final String clientMode) {
        this.clientMode = clientMode;
        return this;
    }

    public MetricsBuilder userWatchSessionId(final String userWatchSessionId) {
        this.userWatchSessionId = userWatchSessionId;
        return this;
    }

    public MetricsBuilder primitiveSessionId(final String primitiveSessionId) {
        this.primitiveSessionId = primitiveSessionId;
        return this;
    }
    
    // Only the first urlSetId set on this builder is kept.
    public MetricsBuilder urlSetId(final String urlSetId) {
    	// The guard checks only for null, so urlSetId(null) while the field is unset changes
    	// nothing, and a later non-null call still takes effect. For example, urlSetId("a")
    	// followed by urlSetId("b") leaves "a". urlSetId(null) followed by urlSetId("b") leaves
    	// "b".
    	if (this.urlSetId == null) {
    		this.urlSetId = urlSetId;
    	}
        return this;
    }

    public MetricsBuilder errorCount(final Number errorCount) {
        this.errorCount = errorCount;
        return this;
    }

    public MetricsBuilder errorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public MetricsBuilder bufferCount(final Number bufferCount) {
        this.bufferCount = bufferCount;
        return this;
    }

    public MetricsBuilder eventType(final String eventType) {
        this.eventType = eventType;
        return this;
    }

    public MetricsBuilder sourceEventType(final String sourceEventType) {
        this.sourceEventType = sourceEventType;
        return this;
    }

    /**
     * Takes a boxed Long, so null is accepted and clears a start time set earlier. The same holds
     * for sessionEndTime.
     */
    public MetricsBuilder sessionStartTime(final Long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
        return this;
    }

    public MetricsBuilder sessionEndTime(final Long sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
        return this;
    }

    /**
     * Takes an int, unlike most numeric setters here that take Number, so the stored value is
     * always an Integer.
     */
    public MetricsBuilder ffCount(final int ffCount) {
        this.ffCount = ffCount;
        return this;
    }

    public MetricsBuilder rewCount(final int rewCount) {
        this.rewCount = rewCount;
        return this;
    }

    public MetricsBuilder pauseCount(final int pauseCount) {
        this.pauseCount = pauseCount;
        return this;
    }

    public MetricsBuilder url(final String url) {
        this.url = url;
        return this;
    }

    public MetricsBuilder playbackBufferFullTimeSec(final Number playbackBufferFullTimeSec) {
        this.playbackBufferFullTimeSec = playbackBufferFullTimeSec;
        return this;
    }

    /**
     * Writes titleId exactly as titleId(...) does. Mixing the two calls follows last-write-wins on
     * the one field.
     */
    @Deprecated
    public MetricsBuilder asin(final String asin) {
        this.titleId = asin;
        return this;
    }

    public MetricsBuilder bytesStreamed(final Number bytesStreamed) {
        this.bytesStreamed = bytesStreamed;
        return this;
    }

    public MetricsBuilder streamingBitRate(final Number streamingBitRate) {
        this.streamingBitRate = streamingBitRate;
        return this;
    }

    public MetricsBuilder timeSpentBuffering(final Number timeSpentBuffering) {
        this.timeSpentBuffering = timeSpentBuffering;
        return this;
    }

    public MetricsBuilder timeSpentPaused(final Number timeSpentPaused) {
        this.timeSpentPaused = timeSpentPaused;
        return this;
    }


    public MetricsBuilder downshiftCount(final Number downshiftCount) {
        this.downshiftCount = downshiftCount;
        return this;
    }

    public MetricsBuilder upshiftCount(final Number upshiftCount) {
        this.upshiftCount = upshiftCount;
        return this;
    }

    public MetricsBuilder contentType(final String contentType) {
        this.contentType = contentType;
        return this;
    }

    public MetricsBuilder clientWidth(final Number clientWidth) {
        this.clientWidth = clientWidth;
        return this;
    }

    public MetricsBuilder clientHeight(final Number clientHeight) {
        this.clientHeight = clientHeight;
        return this;
    }

    /**
     * Stores into screenWidth; there is no field named screenResolutionWidth.
     */
    public MetricsBuilder screenResolutionWidth(final Number screenResolutionWidth) {
        this.screenWidth = screenResolutionWidth;
        return this;
    }

    /**
     * Stores into screenHeight, paired with screenResolutionWidth above.
     */
    public MetricsBuilder screenResolutionHeight(final Number screenResolutionHeight) {
        this.screenHeight = screenResolutionHeight;
        return this;
    }

    public MetricsBuilder downloadSessionId(final String downloadSessionId) {
        this.downloadSessionId = downloadSessionId;
        return this;
    }

    public MetricsBuilder downloadBandwidth(final Number downloadBandwidth) {
        this.downloadBandwidth = downloadBandwidth;
        return this;
    }
    
    public MetricsBuilder avgBandwidth(final Number avgBandwidth) {
        this.avgBandwidth = avgBandwidth;
        return this;
    }
    
    public MetricsBuilder stddevBandwidth(final Number stddevBandwidth) {
        this.stddevBandwidth = stddevBandwidth;
        return this;
    }


    public MetricsBuilder avgFrameRate(final Number avgFrameRate) {
        this.avgFrameRate = avgFrameRate;
        return this;
    }

    public MetricsBuilder stddevFrameRate(final Number stddevFrameRate) {
        this.stddevFrameRate = stddevFrameRate;
        return this;
    }

    public MetricsBuilder avgStreamingFrameRate(final Number avgStreamingFrameRate) {
        this.avgStreamingFrameRate = avgStreamingFrameRate;
        return this;
    }

    public MetricsBuilder droppedFrames(final Number droppedFrames) {
        this.droppedFrames = droppedFrames;
        return this;
    }

    public MetricsBuilder droppedFrameCount(final Number droppedFrameCount) {
        this.droppedFrameCount = droppedFrameCount;
        return this;
    }

    public MetricsBuilder skippedFrameCount(final Number skippedFrameCount) {
        this.skippedFrameCount = skippedFrameCount;
        return this;
    }

    public MetricsBuilder millisecondsStreamed(final Number millisecondsStreamed) {
        this.millisecondsStreamed = millisecondsStreamed;
        return this;
    }

    public MetricsBuilder playbackAuthorityId(final String playbackAuthorityId) {
        this.playbackAuthorityId = playbackAuthorityId;
        return this;
    }

    public MetricsBuilder streamingSessionId(final String streamingSessionId) {
        this.streamingSessionId = streamingSessionId;
        return this;
    }

    /**
     * Accepts any Number. The QOSMetaData severity constants are ints, so passing one stores an
     * Integer such as 2 for fatal.
     */
    public MetricsBuilder errorSeverity(final Number errorSeverity) {
        this.errorSeverity = errorSeverity;
        return this;
    }

    public MetricsBuilder eventSubtype(final String eventSubtype) {
        this.eventSubtype = eventSubtype;
        return this;
    }

    public MetricsBuilder eventDuration(final Number eventDuration) {
        this.eventDuration = eventDuration;
        return this;
    }

    public MetricsBuilder fromTimecode(final Number fromTimecode) {
        this.fromTimecode = fromTimecode;
        return this;
    }

    public MetricsBuilder serverId(final String serverId) {
        this.serverId = serverId;
        return this;
    }

    public MetricsBuilder toTimecode(final Number toTimecode) {
        this.toTimecode = toTimecode;
        return this;
    }

    public MetricsBuilder videoDuration(final Number videoDuration) {
        this.videoDuration = videoDuration;
        return this;
    }

    public MetricsBuilder downloadParameters(final String downloadParameters) {
        this.downloadParameters = downloadParameters;
        return this;
    }

    public MetricsBuilder streamingParameters(final String streamingParameters) {
        this.streamingParameters = streamingParameters;
        return this;
    }

    public MetricsBuilder customTags(final ImmutableMap<String,QosReportingTag<?>> customTags) {
        this.customTags = customTags;
        return this;
    }

    /**
     * The int parameter means a missing bitrate cannot be passed as null; the field stays null
     * only if this is never called.
     */
    public MetricsBuilder adBitrate(final int adBitrate) {
        this.adBitrate = adBitrate;
        return this;
    }
    
    
    @Nonnull
    public MetricsBuilder adId(@Nullable final String adId) {
        this.adId = adId;
        return this;
    }
    
    /**
     * The parameter name bitrate differs from the field bitrateConsumption; the string is stored
     * unchanged.
     */
    public MetricsBuilder bitrateConsumption(final String bitrate) {
        this.bitrateConsumption = bitrate;
        return this;
    }
    
    public MetricsBuilder downloadTimes(final String downloadTimes) {
        this.downloadTimes = downloadTimes;
        return this;
    }
    
    public MetricsBuilder bufferFullnesses(final String bufferFullnesses) {
        this.bufferFullnesses = bufferFullnesses;
        return this;
    }
    
    public MetricsBuilder maxBufferSizes(final String maxBufferSizes) {
        this.maxBufferSizes = maxBufferSizes;
        return this;
    }
    

    
    public MetricsBuilder fragments(final String fragments) {
        this.fragments = fragments;
        return this;
    }
    
    public MetricsBuilder fragmentBandwidths(final String fragmentBandwidths) {
        this.fragmentBandwidths = fragmentBandwidths;
        return this;
    }
    
    public MetricsBuilder cdn(final String cdn) {
        this.cdn = cdn;
        return this;
    }
    
    public MetricsBuilder avgFragmentBitrate(final Number avgFragmentBitrate) {
        this.avgFragmentBitrate = avgFragmentBitrate;
        return this;
    }
    
    public MetricsBuilder stddevFragmentBitrate(final Number stddevFragmentBitrate) {
        this.stddevFragmentBitrate = stddevFragmentBitrate;
        return this;
    }
    
    public MetricsBuilder avgBufferFullness(final Number avgBufferFullness) {
        this.avgBufferFullness = avgBufferFullness;
        return this;
    }
    
    public MetricsBuilder stddevBufferFullness(final Number stddevBufferFullness) {
        this.stddevBufferFullness = stddevBufferFullness;
        return this;
    }
    
    public MetricsBuilder avgDownloadTime(final Number avgDownloadTime) {
        this.avgDownloadTime = avgDownloadTime;
        return this;
    }
    
    public MetricsBuilder stddevDownloadTime(final Number stddevDownloadTime) {
        this.stddevDownloadTime = stddevDownloadTime;
        return this;
    }
    
    public MetricsBuilder avgMaxBufferSize(final Number avgMaxBufferSize) {
        this.avgMaxBufferSize = avgMaxBufferSize;
        return this;
    }
    
    public MetricsBuilder stddevMaxBufferSize(final Number stddevMaxBufferSize) {
        this.stddevMaxBufferSize = stddevMaxBufferSize;
        return this;
    }

    public MetricsBuilder attributionTag(final String attributionTag){
        this.attributionTag = attributionTag;
        return this;
    }

    public MetricsBuilder playbackSettingsId(final String playbackSettingsId){
        this.playbackSettingsId = playbackSettingsId;
        return this;
    }

    /**
     * Unlike urlSetId, this overwrites on every call, so the last newUrlSetId given is the one
     * kept.
     */
    public MetricsBuilder newUrlSetId(final String newUrlSetId) {
        this.newUrlSetId = newUrlSetId;
        return this;
    }
    
    /**
     * toBitrate and fromBitrate take Number, so null clears the field and any numeric type is kept
     * as passed.
     */
    public MetricsBuilder toBitrate(final Number toBitrate) {
        this.toBitrate = toBitrate;
        return this;
    }
    
    public MetricsBuilder fromBitrate(final Number fromBitrate) {
        this.fromBitrate = fromBitrate;
        return this;
    }
    
    public MetricsBuilder toAdaptationSet(final String toAdaptationSet) {
        this.toAdaptationSet = toAdaptationSet;
        return this;
    }
    
    /**
     * Fills the source adaptation set that pairs with toAdaptationSet. Both are free-form strings,
     * and the builder does not check that they differ.
     */
    public MetricsBuilder fromAdaptationSet(final String fromAdaptationSet) {
        this.fromAdaptationSet = fromAdaptationSet;
        return this;
    }
}
