/*
 * Holds the multiview player's server-tunable settings in one singleton. Each setting is a
 * ConfigurationValue that is registered with a key and a default through the ServerConfigBase
 * factory methods and is read through a matching getter. Most getters return their stored value
 * directly. A few combine settings: the Sye optimization check needs the server-side type, and the
 * DASH check needs the multiview-enabled answer. That answer is worked out from the multiview
 * type, a weblab gate or plain flags. It is computed on the first call and then kept, so later
 * changes to those flags no longer affect it.
 */
package com.amazon.video.sdk.player.multiview

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import amazon.android.config.ServerConfigBase

import com.amazon.avod.experiments.MobileWeblab
import com.amazon.avod.experiments.PlaybackWeblabs
import com.amazon.avod.experiments.WeblabTreatment
import com.amazon.video.sdk.stream.VideoVariant

import java.util.concurrent.TimeUnit

/**
 * A Config that contains multiView player metadata.
 */
object MultiViewServerConfig : ServerConfigBase() {

    private val useMultiViewFragment: ConfigurationValue<Boolean> =
            newBooleanConfigValue("player_shouldUseMultiViewFragment", true, ConfigType.SERVER)
    private val requireSyeForMultiView: ConfigurationValue<Boolean> =
            newBooleanConfigValue("player_requireSyeForMultiView", true, ConfigType.SERVER)

    /**
     * Consulted only when the multiview type is not CLIENT_SIDE and the server-side weblab gate is
     * off; the default is false.
     */
    private val isMultiviewEnabled: ConfigurationValue<Boolean> =
            newBooleanConfigValue("player_isMultiviewEnabled", false, ConfigType.SERVER)

    /**
     * Decides isMultiviewEnabled whenever the multiview type is CLIENT_SIDE; the default of false
     * keeps client-side multiview off unless the server turns it on.
     */
    private val isClientSideMultiviewEnabled: ConfigurationValue<Boolean> =
            newBooleanConfigValue("player_isClientSideMultiviewEnabled", false, ConfigType.SERVER)

    /**
     * When true and the type is not CLIENT_SIDE, the weblab treatment decides isMultiviewEnabled
     * in place of isMultiviewEnabled.value.
     */
    private val isServerSideMultiviewWeblabEnabled: ConfigurationValue<Boolean> =
            newBooleanConfigValue("player_isServerSideMultiviewWeblabEnabled_2", false, ConfigType.SERVER)

    /**
     * The default allows 3 screens.
     */
    private val maxNumberOfPlaybackScreens: ConfigurationValue<Int> =
            newIntConfigValue("player_maxNumberOfPlaybackScreens", 3, ConfigType.SERVER)

    /**
     * The default of 5000 ms shows the overlay for 5 seconds.
     */
    private val timeToShowMaxScreensOverlayMillis: ConfigurationValue<Int> =
            newIntConfigValue("player_timeToShowMaxScreensOverlayMillis", 5000, ConfigType.SERVER)

    private val timeToEnableScreenIdleMillis: ConfigurationValue<Int> =
            newIntConfigValue("player_timeToEnableScreenIdleMillis", 5000, ConfigType.SERVER)

    private val multiviewDataRefreshJitterMillis: ConfigurationValue<Long> =
            newLongConfigValue("player_multiviewDataRefreshJitterMillis", 5000L, ConfigType.SERVER)

    // TTL for any multiview data refresh based operations
    private val multiviewDataRefreshTTLMillis: ConfigurationValue<Long> =
            newLongConfigValue("player_multiviewDataRefreshTTLMillis", 120000L, ConfigType.SERVER)

    // Time to add to broadcast end time to refresh data
    private val multiviewDataRefreshTTLOnBroadCastEndMillis: ConfigurationValue<Long> =
            newLongConfigValue("player_multiviewDataRefreshTTLOnBroadCastEndMillis", 5000L, ConfigType.SERVER)

    private val isClientSideMultiviewFullScreenEnabled: ConfigurationValue<Boolean> =
            newBooleanConfigValue("player_isClientSideMultiviewFullScreenEnabled", true, ConfigType.SERVER)

    private val isServerSideMultiviewFullScreenEnabled: ConfigurationValue<Boolean> =
            newBooleanConfigValue("player_isServerSideMultiviewFullScreenEnabled", true, ConfigType.SERVER)

    // Variable that manages the first tab that shows up for ingress screen when multiview is enabled
    private val putMultiviewIngressTabFirst: ConfigurationValue<Boolean> =
            newBooleanConfigValue("player_putMultiviewIngressTabFirst", true, ConfigType.SERVER)

    private val durationOfMultiviewCarouselAnimationMillis: ConfigurationValue<Long> =
            newLongConfigValue("player_multiviewCarouselAnimationDurationMillis", 250L, ConfigType.SERVER)

    private val durationOfMultiviewCarouselAnimationDelayMillis: ConfigurationValue<Long> =
            newLongConfigValue("player_multiviewCarouselAnimationDurationDelayMillis", 15L, ConfigType.SERVER)

    private val isSyeMultiviewOptimizationEnabled: ConfigurationValue<Boolean> =
        newBooleanConfigValue("player_isSyeMultiviewOptimizationEnabled", false, ConfigType.SERVER)

    private val isExitMultiviewModalEnabled: ConfigurationValue<Boolean> =
        newBooleanConfigValue("player_isExitMultiviewModalEnabled", false, ConfigType.SERVER)

    // Variable to control the Periodic Refresh SSMV
    private val isPeriodicRefreshEnabled: ConfigurationValue<Boolean> =
        newBooleanConfigValue("player_isSSMVPeriodicRefreshEnabled", true, ConfigType.SERVER)

    // Variable to control the Max Retry Attempts for SSMV
    private val maxRetryAttempts: ConfigurationValue<Int> =
        newIntConfigValue("player_SSMVMaxRetryAttempts", 3)

    // Video constraint applied to the primary tile
    private val multiviewPrimaryPlayerConstraint: ConfigurationValue<VideoVariant> =
        newEnumConfigValue("player_multiviewPrimaryPlayerConstraint", VideoVariant.HD, VideoVariant::class.java)

    // Video constraint applied to the secondary tiles
    private val multiviewSecondaryPlayerConstraint: ConfigurationValue<VideoVariant> =
        newEnumConfigValue("player_multiviewSecondaryPlayerConstraint", VideoVariant.QHD, VideoVariant::class.java)

    // Time for the failed toast to appear while playing via multiview
    private val timeToShowToastMillis: ConfigurationValue<Int> =
        newIntConfigValue("player_timeToShowToastMillis", 3000, ConfigType.SERVER)

    // Variable to control the Periodic Refresh of liveliness
    private val isPeriodicLivelinessRefreshEnabled: ConfigurationValue<Boolean> =
        newBooleanConfigValue("player_isPeriodicLivelinessRefreshEnabled", false, ConfigType.SERVER)

    // When true - the player will be muted when video is paused.
    private val shouldMutePlayerOnPause: ConfigurationValue<Boolean> =
        newBooleanConfigValue("player_shouldMutePlayerOnPause", true, ConfigType.SERVER)

    /**
     * With the CLIENT_SIDE default and no server override, isMultiviewEnabled follows
     * isClientSideMultiviewEnabled and the Sye optimization check returns false.
     */
    private val getMultiviewType: ConfigurationValue<MultiviewType> =
        newEnumConfigValue("player_getMultiviewType_2", MultiviewType.CLIENT_SIDE, MultiviewType::class.java, ConfigType.SERVER)

    // Flag to use SSMV for DASH
    private val isServerSideMultiviewEnabledForDASH: ConfigurationValue<Boolean> =
        newBooleanConfigValue("player_isServerSideMultiviewEnabledForDASH", true, ConfigType.SERVER)

    /**
     * The default is TimeUnit.SECONDS.toMillis(10), which is 10000 ms.
     */
    private val primaryPlayerReloadAfterConstraintTimeoutMillisConfig: ConfigurationValue<Long> =
        newLongConfigValue("primaryPlayerReloadAfterConstraintTimeoutMillis", TimeUnit.SECONDS.toMillis(10), ConfigType.SERVER)

    // Flag for controlling the reporting of multiview Sye errors
    private val shouldReportMultiviewSyeErrors: ConfigurationValue<Boolean> =
            newBooleanConfigValue("player_shouldReportMultiviewSyeErrors", true, ConfigType.SERVER)

    fun shouldReportMultiviewSyeErrors(): Boolean = shouldReportMultiviewSyeErrors.value

    /**
     * Both parts must hold. For example, a CLIENT_SIDE type yields false even when the
     * optimization flag is true.
     */
    fun isSyeServerSideMultiviewOptimizationEnabled(): Boolean =
        this.getMultiviewType.value == MultiviewType.SERVER_SIDE && this.isSyeMultiviewOptimizationEnabled.value

    fun isExitMultiviewModalEnabled(): Boolean =
        this.isExitMultiviewModalEnabled.value

    fun getMaxRetryAttempts(): Int =
        this.maxRetryAttempts.value

    fun isPeriodicRefreshEnabled(): Boolean =
        this.isPeriodicRefreshEnabled.value

    fun shouldUseMultiViewFragment(): Boolean {
        return useMultiViewFragment.value
    }

    /**
     * The DASH flag alone is not enough, because it is ANDed with the cached multiview answer. A
     * true flag with multiview disabled gives false, and the first call here can trigger the
     * weblab through isMultiviewEnabled.
     */
    fun isServerSideMultiviewEnabledForDASH(): Boolean {
        return isServerSideMultiviewEnabledForDASH.value && isMultiviewEnabled()
    }

    fun requireSyeForMultiView(): Boolean {
        return requireSyeForMultiView.value
    }

    /**
     * Stores the first result of isMultiviewEnabledInternal; null means it has not been computed
     * yet.
     */
    private var cachedIsMultiviewEnabled: Boolean? = null

    /**
     * Evaluates the flags on the first call only. Later calls return the stored answer without
     * re-reading the flags or triggering the weblab again.
     */
    fun isMultiviewEnabled(): Boolean {
        if (cachedIsMultiviewEnabled == null) {
            cachedIsMultiviewEnabled = this.isMultiviewEnabledInternal()
        }

        // Not null here, because the branch above assigns the field whenever it was null.
        return cachedIsMultiviewEnabled!!
    }

    /**
     * Three cases. CLIENT_SIDE returns the client-side flag. SERVER_SIDE with the weblab gate on
     * returns true only if the weblab exists and its treatment is not C. SERVER_SIDE with the gate
     * off returns isMultiviewEnabled.value.
     */
    private fun isMultiviewEnabledInternal(): Boolean {
        return if (this.getMultiviewType.value == MultiviewType.CLIENT_SIDE) {
            this.isClientSideMultiviewEnabled.value
        } else if (this.isServerSideMultiviewWeblabEnabled.value) {
            // Looks the weblab up by key in the playback weblab map. The nullable cast lets a
            // missing entry fall through to false.
            val enabledServerSideMultiviewWeblab = PlaybackWeblabs.getPlaybackWeblabs()["AIVPLAYERS_ANDROID_SERVER_SIDE_MULTIVIEW_1294236"] as MobileWeblab?
            enabledServerSideMultiviewWeblab?.let {
                // Triggers the weblab and then reads its current treatment.
                enabledServerSideMultiviewWeblab.trigger()
                // Any treatment other than C enables multiview.
                enabledServerSideMultiviewWeblab.currentTreatment != WeblabTreatment.C
            } ?: false
        } else {
            // A server-side type with the weblab gate off falls back to the plain enabled flag,
            // which defaults to false.
            this.isMultiviewEnabled.value
        }
    }

    fun getMaxNumberOfPlaybackScreens(): Int =
        maxNumberOfPlaybackScreens.value

    /**
     * The default is 5000 ms.
     */
    fun getTimeToShowMaxScreensOverlayMillis(): Int =
        timeToShowMaxScreensOverlayMillis.value

    /**
     * The default is 5000 ms.
     */
    fun getTimeToEnableScreenIdleMillis(): Int =
        timeToEnableScreenIdleMillis.value

    /**
     * The default is 5000 ms.
     */
    fun getMultiviewDataRefreshJitterMillis(): Long =
        multiviewDataRefreshJitterMillis.value

    /**
     * The default of 120000 ms is two minutes.
     */
    fun getMultiviewDataRefreshTTLMillis(): Long =
        multiviewDataRefreshTTLMillis.value

    fun getMultiviewDataRefreshTTLOnBroadCastEndMillis(): Long =
        multiviewDataRefreshTTLOnBroadCastEndMillis.value

    /**
     * The default is true.
     */
    fun isClientSideMultiviewFullScreenEnabled(): Boolean =
        isClientSideMultiviewFullScreenEnabled.value

    /**
     * The default is true.
     */
    fun isServerSideMultiviewFullScreenEnabled(): Boolean =
        isServerSideMultiviewFullScreenEnabled.value

    /**
     * The primary tile defaults to VideoVariant.HD, while the secondary tiles default to
     * VideoVariant.QHD.
     */
    fun getMultiviewPrimaryPlayerConstraint(): VideoVariant =
        multiviewPrimaryPlayerConstraint.value
    fun getMultiviewSecondaryPlayerConstraint(): VideoVariant =
        multiviewSecondaryPlayerConstraint.value

    /**
     * Reads putMultiviewIngressTabFirst, which defaults to true.
     */
    fun putMultiviewTabFirst(): Boolean {
        return putMultiviewIngressTabFirst.value
    }

    /**
     * The default of 3000 ms is three seconds.
     */
    fun getTimeToShowToastMillis(): Int =
        timeToShowToastMillis.value

    fun isPeriodicLivelinessRefreshEnabled(): Boolean =
        isPeriodicLivelinessRefreshEnabled.value

    /**
     * The default is 250 ms.
     */
    fun getDurationOfMultiviewCarouselAnimationMillis(): Long {
        return durationOfMultiviewCarouselAnimationMillis.value
    }

    /**
     * The default is 15 ms.
     */
    fun getDurationOfMultiviewCarouselAnimationDelayMillis(): Long {
        return durationOfMultiviewCarouselAnimationDelayMillis.value
    }

    fun shouldMutePlayerOnPause(): Boolean {
        return this.shouldMutePlayerOnPause.value
    }

    /**
     * Reads the type fresh on each access, unlike isMultiviewEnabled, which keeps its first
     * result.
     */
    val multiviewType: MultiviewType
        get() = this.getMultiviewType.value

    val primaryPlayerReloadAfterConstraintTimeoutMillis: Long
        get() = this.primaryPlayerReloadAfterConstraintTimeoutMillisConfig.value
}
