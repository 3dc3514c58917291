/*
 * Exposes the server tunable switches that decide whether playback and downloads ask for
 * multi-period manifests with auxiliary cards, which in band tracks come with them, and how card
 * periods are matched to audio tracks, chapters and cached ads. One eagerly built instance,
 * reached through getInstance, owns a ConfigurationValue per key. Each getter calls getValue on
 * every call and keeps nothing itself, so a caller sees whatever the configuration holds at that
 * moment. No call order is needed beyond getting the instance first.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

import javax.annotation.Nonnull;

/**
 * Settings of auxiliary cards (the extra periods of multi-period manifests: recaps, ads, in band subtitles and
 * trickplay) and of their card cache.
 */
public class AuxiliaryCardsConfig extends MediaConfigBase {

    /**
     * Built when the class loads. The field initializers below run inside the private constructor,
     * so every key is created once, with this instance.
     */
    private static final AuxiliaryCardsConfig INSTANCE = new AuxiliaryCardsConfig();

    /**
     * Multi-period requests and auxiliary card requests (mShouldRequestAuxiliaryCards) are
     * separate switches, and both default to true. The second argument of each
     * newBooleanConfigValue call is the default.
     */
    private final ConfigurationValue<Boolean> mShouldRequestMultiPeriod = newBooleanConfigValue("playback_shouldRequestMultiPeriod", true);
    /**
     * Defaults to false, so downloads don't stitch cards unless the server turns it on, even
     * though streaming multi-period requests default on.
     */
    private final ConfigurationValue<Boolean> mIsAuxiliaryCardStitchingEnabledForDownloads = newBooleanConfigValue("playback_isAuxiliaryCardStitchingEnabledForDownloads", false);
    /**
     * In band subtitles for streaming and for downloads are split between this key and
     * mShouldRequestInBandSubtitlesForDownloads. Both default to false and are read independently
     * of each other.
     */
    private final ConfigurationValue<Boolean> mShouldRequestInBandSubtitles = newBooleanConfigValue("playback_shouldRequestInBandSubtitles", false);
    private final ConfigurationValue<Boolean> mIsCardCacheStoreEnabled = newBooleanConfigValue("playback_isCardCacheStoreEnabled", false);
    /**
     * The three audio track id switches default to true: this one, the multi-period lookup and
     * stream matching. Turning one off leaves the other two as they are.
     */
    private final ConfigurationValue<Boolean> mShouldUseRefPeriodAudioTrackId = newBooleanConfigValue("playback_shouldUseRefPeriodAudioTrackId", true);
    private final ConfigurationValue<Boolean> mShouldUseInitSegmentSourceUrl = newBooleanConfigValue("playback_shouldUseInitSegmentSourceUrl", false);
    private final ConfigurationValue<Boolean> mShouldRequestInBandTrickPlay = newBooleanConfigValue("playback_shouldRequestInBandTrickPlay", false);
    private final ConfigurationValue<Boolean> mShouldRequestInBandSubtitlesForDownloads = newBooleanConfigValue("playback_shouldRequestInBandSubtitlesForDownloads", false);
    private final ConfigurationValue<Boolean> mShouldEnableMultiPeriodLookUpForAudioTrackId = newBooleanConfigValue("playback_shouldEnableMultiPeriodLookUpForAudioTrackId", true);
    private final ConfigurationValue<Boolean> mShouldUseRefPeriodIndexInAdjustmentIndex = newBooleanConfigValue("playback_shouldUseRefPeriodIndexInAdjustmentIndex", true);
    private final ConfigurationValue<Boolean> mShouldUseClientFallBackAssetIdForAdCaching = newBooleanConfigValue("playback_shouldUseClientFallBackAssetIdForAdCaching", false);
    private final ConfigurationValue<Boolean> mShouldRequestAuxiliaryCards = newBooleanConfigValue("playback_shouldRequestAuxiliaryCards", true);
    /**
     * The two chaptering switches overlap. With the defaults (this one false, the next true), only
     * ad breaks made wholly of auxiliary cards skip chaptering. A break with one auxiliary card
     * among regular ad periods keeps its chaptering unless this key is turned on.
     */
    private final ConfigurationValue<Boolean> mShouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard = newBooleanConfigValue("playback_shouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard", false);
    private final ConfigurationValue<Boolean> mShouldIgnoreChapteringForAdBreakWithAllAuxCards = newBooleanConfigValue("playback_shouldIgnoreChapteringForAdBreakWithAllAuxCards", true);
    /**
     * Defaults to false, so strict fragment matching for progressive downloads stays off until the
     * server turns it on.
     */
    private final ConfigurationValue<Boolean> mShouldEnforceStrictFragmentMatchForProgressiveDownloads = newBooleanConfigValue("playback_shouldEnforceStrictFragmentMatchForProgressiveDownloads", false);
    private final ConfigurationValue<Boolean> mShouldConsiderAudioTrackIdForStreamMatching = newBooleanConfigValue("playback_shouldConsiderAudioTrackIdForStreamMatching", true);
    /**
     * Defaults to false and is read separately from mShouldRequestMultiPeriod. This class doesn't
     * tie the two together, so any combination is left to callers.
     */
    private final ConfigurationValue<Boolean> mShouldRequestEncodedMultiPeriodManifest = newBooleanConfigValue("playback_shouldRequestEncodedMultiPeriodManifest", false);
    /**
     * Defaults to "und", the ISO 639 code for an undetermined language.
     */
    private final ConfigurationValue<String> mSingleTrackAudioAuxCardAudioTrackIdLanCode =
            newStringConfigValue("playback_singleTrackAudioAuxCardAudioTrackIdLanCode", "und");

    /**
     * Returns the one shared instance. The private constructor keeps other classes from making a
     * second object with its own set of keys.
     */
    public static AuxiliaryCardsConfig getInstance() {
        return INSTANCE;
    }

    private AuxiliaryCardsConfig() {
    }

    /**
     * @return Whether multi-period (auxiliary card) manifests are requested.
     */
    public boolean shouldRequestMultiPeriod() {
        return mShouldRequestMultiPeriod.getValue();
    }

    /**
     * @return Whether auxiliary cards are stitched into downloaded content.
     */
    public boolean isAuxiliaryCardStitchingEnabledForDownloads() {
        return mIsAuxiliaryCardStitchingEnabledForDownloads.getValue();
    }

    /**
     * @return Whether subtitles are requested in band with the manifest.
     */
    public boolean shouldRequestInBandSubtitles() {
        return mShouldRequestInBandSubtitles.getValue();
    }

    /**
     * @return Whether auxiliary cards are kept in the card cache store.
     */
    public boolean isCardCacheStoreEnabled() {
        return mIsCardCacheStoreEnabled.getValue();
    }

    /**
     * @return Whether the audio track id of the referenced period is used for auxiliary card periods.
     */
    public boolean shouldUseRefPeriodAudioTrackId() {
        return mShouldUseRefPeriodAudioTrackId.getValue();
    }

    /**
     * @return Whether the source url of init segments is used as is.
     */
    public boolean shouldUseInitSegmentSourceUrl() {
        return mShouldUseInitSegmentSourceUrl.getValue();
    }

    /**
     * @return Whether trickplay is requested in band with the manifest.
     */
    public boolean shouldRequestInBandTrickPlay() {
        return mShouldRequestInBandTrickPlay.getValue();
    }

    /**
     * @return Whether in band subtitles are requested for downloads.
     */
    public boolean shouldRequestInBandSubtitlesForDownloads() {
        return mShouldRequestInBandSubtitlesForDownloads.getValue();
    }

    /**
     * @return Whether audio track ids are looked up across periods.
     */
    public boolean shouldEnableMultiPeriodLookUpForAudioTrackId() {
        return mShouldEnableMultiPeriodLookUpForAudioTrackId.getValue();
    }

    /**
     * @return Whether the referenced period index is used in the adjustment index.
     */
    public boolean shouldUseRefPeriodIndexInAdjustmentIndex() {
        return mShouldUseRefPeriodIndexInAdjustmentIndex.getValue();
    }

    /**
     * @return Whether a client side fallback asset id is used to cache ads.
     */
    public boolean shouldUseClientFallBackAssetIdForAdCaching() {
        return mShouldUseClientFallBackAssetIdForAdCaching.getValue();
    }

    /**
     * @return Whether auxiliary cards are requested with multi-period manifests.
     */
    public boolean shouldRequestAuxiliaryCards() {
        return mShouldRequestAuxiliaryCards.getValue();
    }

    /**
     * @return Whether chaptering is skipped for ad breaks with at least one auxiliary card.
     */
    public boolean shouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard() {
        return mShouldIgnoreChapteringForAdBreakWithAtleastOneAuxCard.getValue();
    }

    /**
     * @return Whether chaptering is skipped for ad breaks made only of auxiliary cards.
     */
    public boolean shouldIgnoreChapteringForAdBreakWithAllAuxCards() {
        return mShouldIgnoreChapteringForAdBreakWithAllAuxCards.getValue();
    }

    /**
     * @return Whether progressive downloads match fragments strictly.
     */
    public boolean shouldEnforceStrictFragmentMatchForProgressiveDownloads() {
        return mShouldEnforceStrictFragmentMatchForProgressiveDownloads.getValue();
    }

    /**
     * @return Whether the audio track id is part of stream matching.
     */
    public boolean shouldConsiderAudioTrackIdForStreamMatching() {
        return mShouldConsiderAudioTrackIdForStreamMatching.getValue();
    }

    /**
     * @return Whether the encoded multi-period manifest is requested.
     */
    public boolean getShouldRequestEncodedMultiPeriodManifest() {
        return mShouldRequestEncodedMultiPeriodManifest.getValue();
    }

    /**
     * @return The language code given to the audio track of auxiliary cards that have a single audio track.
     */
    @Nonnull
    public String singleTrackAudioAuxCardAudioTrackIdLanCode() {
        return mSingleTrackAudioAuxCardAudioTrackIdLanCode.getValue();
    }
}
