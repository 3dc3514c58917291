/*
 * Answers whether each playback option is available by sending each option to its own check.
 * Multiview and Rapid Recap read flags from their config singletons. Quick Clips resolves the
 * device's default renderer schemes and drops any recorded as failed in the media-system shared
 * preferences. It then needs both the Quick Clips flag and a remaining scheme list that is not
 * just VISUAL_ON. The context is taken out of the weak reference once, at construction.
 */
package com.amazon.video.sdk.capabilities

import android.content.Context
import com.amazon.avod.content.config.RapidRecapConfig
import com.amazon.avod.media.framework.MediaSystemSharedPrefs
import com.amazon.avod.media.framework.error.MediaException
import com.amazon.avod.media.playback.support.RendererScheme
import com.amazon.avod.playback.renderer.RendererSchemeResolver
import com.amazon.avod.playback.renderer.RendererSchemeType
import com.amazon.video.sdk.player.PlayerImplConfig
import com.amazon.video.sdk.player.multiview.MultiViewServerConfig
import java.lang.ref.WeakReference

internal class PlaybackOptionsImpl(
    weakContext: WeakReference<Context>
) : PlaybackOptions {
    /**
     * Construction fails with IllegalStateException if the referent is already collected; after
     * that the instance holds the context strongly.
     */
    private val context: Context = weakContext.get() ?: throw IllegalStateException("Context cannot be null")

    @Throws(MediaException::class)
    override fun isSupported(key: PlaybackOption): Boolean {
        // The when covers every enum value, so a new option will not compile until it gets a
        // branch here.
        return when (key) {
            PlaybackOption.Multiview -> isMultiviewSupported()
            PlaybackOption.RapidRecap -> isRapidRecapSupported()
            PlaybackOption.QuickClips -> isQuickClipsSupported()
        }
    }

    private fun isMultiviewSupported(): Boolean {
        return MultiViewServerConfig.isMultiviewEnabled()
    }

    private fun isRapidRecapSupported() : Boolean {
        return RapidRecapConfig.getInstance().isRapidRecapEnabled
    }

    @Throws(MediaException::class)
    private fun isQuickClipsSupported(): Boolean {
        // resolve schemes
        val supportedSchemes = RendererSchemeResolver()
            .resolveDefaultSchemes(context)

        // remove schemes marked as failed in the shared prefs
        val remainingSchemes = removeBlockedSchemes(supportedSchemes)

        // Example: with schemes [VISUAL_ON, X] and X marked FAIL, the list left is [VISUAL_ON], so
        // the result is false even with the flag on. An empty list or two remaining schemes still
        // pass.
        return PlayerImplConfig.isQuickClipsEnabled() &&
            !(remainingSchemes.size == 1 &&
                `remainingSchemes`[0].schemeType == RendererSchemeType.VISUAL_ON)
    }

    private fun removeBlockedSchemes(schemes: List<RendererScheme>): List<RendererScheme> {
        // Initializes the shared singleton with this context on every call, before any read.
        val mediaSystemSharedPreferences = MediaSystemSharedPrefs.getInstance().also {
            it.initialize(context)
        }

        return schemes.filter {
            // A scheme is dropped only when the value stored under its scheme type name equals
            // FAIL; any other value keeps it, in its original order.
            mediaSystemSharedPreferences.readFromPrefs(it.schemeType.name) != "FAIL"
        }
    }
}
