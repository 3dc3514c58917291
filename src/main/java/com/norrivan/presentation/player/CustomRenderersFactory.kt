/*
 * Renderers factory that puts one extra text renderer, with legacy subtitle decoding turned on,
 * ahead of the default text renderers, and leaves all other renderers as DefaultRenderersFactory
 * builds them.
 */
package com.norrivan.presentation.player

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer

internal class CustomRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    @SuppressLint("UnsafeOptInUsageError")
    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>
    ) {
        // Text renderer with legacy decoding, added ahead of the default ones.
        val textRenderer = TextRenderer(output, outputLooper)
        // Added before super runs, so this renderer comes first in the list the player receives.
        out.add(textRenderer)
        @Suppress("DEPRECATION")
        textRenderer.experimentalSetLegacyDecodingEnabled(true)
        // Appends the default text renderers after the custom one.
        super.buildTextRenderers(context, output, outputLooper, extensionRendererMode, out)
    }
}
