package com.norrivan.presentation.core

import android.content.Context
import com.norrivan.domain.playFlowActions.PlayContent

/**
 * Invokes smart play for the given content; the context-bound transition
 * is left to each implementation.
 */
interface SmartPlayAdapter {
    /**
     * The context is supplied per call rather than held by the adapter.
     */
    fun invokeSmartPlay(context: Context, playContent: PlayContent)
}
