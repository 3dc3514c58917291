/*
 * Bundles everything the UI player needs at setup: the initial view state, title text, feature
 * sub-configs, dialog factory and resolution bands. Nullable sub-configs can be left unset. Extra
 * configs are keyed by their own class in a map and are read back with the typed lookup.
 */
package com.amazon.video.sdk.uiplayer.ui

import com.amazon.avod.clickstream.page.ComponentPageInfoHolder
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.playback.CatalogContentType
import com.amazon.avod.playbackclient.presenters.impl.VideoTitleTextFactory
import com.amazon.video.sdk.player.iva.IVAConfig
import com.amazon.video.sdk.uiplayer.ui.dialog.UIPlayerDialogFactory

data class UIConfig @JvmOverloads constructor(
    val initialViewState: ViewState,
    val videoTitleTextFactory: VideoTitleTextFactory,
    val catalogContentTypeRetriever: () -> CatalogContentType?,
    val userControlsConfig: UserControlsConfig,
    val heartbeatConfig: HeartbeatConfig?,
    val secondScreenConfig: SecondScreenConfig?,
    val adControlsConfig: AdControlsConfig,
    val ivaConfig: IVAConfig?,
    val continuousPlayConfig: ContinuousPlayConfig?,
    val mediaCommandConfig: MediaCommandConfig?,
    val componentPageInfoHolder: ComponentPageInfoHolder,
    val hintConfig: HintConfig?,
    val uiPlayerDialogFactory: UIPlayerDialogFactory,
    val additionalConfigs: Map<Class<out AdditionalUIConfig>, AdditionalUIConfig>?,
    val uiFeatureProfile: UIFeatureProfile = UIFeatureProfile.FULL,
    val videoResolution: VideoResolution.ResolutionBand = VideoResolution.ResolutionBand.UNKNOWN,
    val maxVideoResolution: VideoResolution.ResolutionBand = VideoResolution.ResolutionBand.UNKNOWN
) {

    /**
     * A marker with no members that types the keys and values of additionalConfigs.
     */
    interface AdditionalUIConfig

    // Looks up the extra config registered under the given class, or null if none is set.
    fun <T: AdditionalUIConfig> getAdditionalConfig(cls: Class<out T>): T? {
        // A null map acts like an empty one. The cast is unchecked, so it relies on each value
        // being stored under its own class.
        return additionalConfigs?.get(cls) as T?
    }
}
