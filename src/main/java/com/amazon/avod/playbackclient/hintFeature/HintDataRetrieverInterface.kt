package com.amazon.avod.playbackclient.hintFeature

import android.content.Context
import androidx.core.util.Consumer

/**
 * Hint data comes back as a String through the callback, not as a return value.
 */
interface HintDataRetrieverInterface {

    /**
     * Request Hints data and callback at `hintValueCallback`.
     */
    fun requestHints(context: Context, hintValueCallback: Consumer<String>)
}
