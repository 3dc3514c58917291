/*
 * Exposes thirteen trickplay reporting switches through one process-wide instance. Each switch is
 * a boolean configuration value created by the inherited newBooleanConfigValue from a key and a
 * default. Callers get the instance through getInstance and ask the matching shouldReport method,
 * which calls getValue on its field each time; this class keeps no boolean of its own. Two
 * switches choose whether live and VOD scrubbing events are reported, and each of the other eleven
 * gates the target or metric its key names.
 */
package com.amazon.avod.playbackclient.trickplay.internal;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * This is a singleton class.
 */
public class TrickplayEventReporterConfig extends MediaConfigBase {
    private final ConfigurationValue<Boolean> mReportLiveTrickplayScrubbingEvents = newBooleanConfigValue(
            "playback_reportLiveTrickplayScrubbingEvents", true);
    /**
     * The only switch that defaults to false. VOD scrubbing events stay unreported unless
     * configuration sets this key to true, while live scrubbing and the other eleven switches
     * default to true.
     */
    private final ConfigurationValue<Boolean> mReportVODTrickplayScrubbingEvents = newBooleanConfigValue(
            "playback_reportVODTrickplayScrubbingEvents", false);
    private final ConfigurationValue<Boolean> mReportTrickplayEventsToQos = newBooleanConfigValue(
            "playback_reportTrickplayEventsToQos", true);
    private final ConfigurationValue<Boolean> mReportTrickplayEventsToPmet = newBooleanConfigValue(
            "playback_reportTrickplayEventsToPmet", true);
    private final ConfigurationValue<Boolean> mReportTrickplayEventsToAloysius = newBooleanConfigValue(
            "playback_reportTrickplayEventsToAloysius", true);
    private final ConfigurationValue<Boolean> mReportTrickplayImageLatencyToPmet = newBooleanConfigValue(
            "playback_reportTrickplayImageLatencyToPmet", true);
    private final ConfigurationValue<Boolean> mReportTrickplayImageFidelityToPmet = newBooleanConfigValue(
            "playback_reportTrickplayImageFidelityToPmet", true);
    private final ConfigurationValue<Boolean> mReportTrickplayImageUpdateFailurePctToPmet = newBooleanConfigValue(
            "playback_reportTrickplayImageUpdateFailurePctToPmet", true);
    private final ConfigurationValue<Boolean> mReportSyeTrickplayNumImageQualityFlipToPmet = newBooleanConfigValue(
            "playback_reportSyeTrickplayNumImageQualityFlipToPmet", true);
    private final ConfigurationValue<Boolean> mReportSyeTrickplayAvgImageWidthToPmet = newBooleanConfigValue(
            "playback_reportSyeTrickplayAvgImageWidthToPmet", true);
    private final ConfigurationValue<Boolean> mReportTrickplayScrubbingDurationToPmet = newBooleanConfigValue(
            "playback_reportTrickplayScrubbingDurationToPmet", true);
    private final ConfigurationValue<Boolean> mReportTrickplayTimeToFirstSeekToPmet = newBooleanConfigValue(
            "playback_reportTrickplayTimeToFirstSeekToPmet", true);
    private final ConfigurationValue<Boolean> mReportTrickplayPlaybackPositionChangeToPmet = newBooleanConfigValue(
            "playback_reportTrickplayPlaybackPositionChangeToPmet", true);

    /**
     * The JVM initializes this holder, and so creates INSTANCE, only on the first getInstance
     * call. Class initialization runs once even when several threads call at the same time, so no
     * locking is needed here.
     */
    private static final class SingletonHolder {
        private static final TrickplayEventReporterConfig INSTANCE = new TrickplayEventReporterConfig();
    }

    public static TrickplayEventReporterConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so the holder is the only creator. The field initializers above run as part of this
     * construction.
     */
    private TrickplayEventReporterConfig() { }

    /**
     * Asks the configuration value on every call instead of reading a stored result.
     */
    public boolean shouldReportLiveTrickplayScrubbingEvents() {
        return mReportLiveTrickplayScrubbingEvents.getValue();
    }

    public boolean shouldReportVODTrickplayScrubbingEvents() {
        return mReportVODTrickplayScrubbingEvents.getValue();
    }

    public boolean shouldReportToQos() {
        return mReportTrickplayEventsToQos.getValue();
    }

    public boolean shouldReportToPmet() {
        return mReportTrickplayEventsToPmet.getValue();
    }

    public boolean shouldReportToAloysius() {
        return mReportTrickplayEventsToAloysius.getValue();
    }

    public boolean shouldReportImageLatencyToPmet() {
        return mReportTrickplayImageLatencyToPmet.getValue();
    }

    public boolean shouldReportImageFidelityToPmet() {
        return mReportTrickplayImageFidelityToPmet.getValue();
    }

    public boolean shouldReportImageUpdateFailurePctToPmet() {
        return mReportTrickplayImageUpdateFailurePctToPmet.getValue();
    }

    public boolean shouldReportSyeNumImageQualityFlipToPmet() {
        return mReportSyeTrickplayNumImageQualityFlipToPmet.getValue();
    }

    public boolean shouldReportSyeAvgImageWidthToPmet() {
        return mReportSyeTrickplayAvgImageWidthToPmet.getValue();
    }

    public boolean shouldReportScrubbingDurationToPmet() {
        return mReportTrickplayScrubbingDurationToPmet.getValue();
    }

    public boolean shouldReportPlaybackPositionChangeToPmet() {
        return mReportTrickplayPlaybackPositionChangeToPmet.getValue();
    }
 
    public boolean shouldReportTimeToFirstSeekToPmet() {
        return mReportTrickplayTimeToFirstSeekToPmet.getValue();
    }
}
