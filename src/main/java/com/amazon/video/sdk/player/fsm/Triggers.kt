/*
 * Defines the events fed to the player state machine. There is one nested class per Type constant,
 * and its getType returns that fixed constant. Each class carries whatever data its transition
 * needs. Because the classes are inner, creating one needs a Triggers instance, e.g.
 * triggers.Play().
 */
package com.amazon.video.sdk.player.fsm

import com.amazon.avod.core.CachedPresentationCallback
import com.amazon.avod.fsm.Trigger
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.RenderingConfig

/**
 * Triggers that drive the player state machine.
 */
class Triggers {
    enum class Type {
        LOAD,
        PLAY,
        PAUSE,
        SEEK,
        UNLOAD,
        IDLE,
        DESTROY,
        ERROR,
        BLOCK
    }

    /**
     * The last two arguments have defaults, so Load(content, null) builds a trigger that is not
     * followed by playback start and has no callback.
     */
    inner class Load(val content: ContentConfig, val renderingConfig: RenderingConfig?, val isFollowedByPlaybackStart: Boolean = false, val callback: CachedPresentationCallback? = null) :
        Trigger<Type> {
        override fun getType() = Type.LOAD
    }

    inner class Play : Trigger<Type> {
        override fun getType() = Type.PLAY
    }

    inner class Pause : Trigger<Type> {
        override fun getType() = Type.PAUSE
    }

    inner class Seek(val position: Long) : Trigger<Type> {
        override fun getType() = Type.SEEK
    }

    /**
     * newContent may be null, while isDestroyed has no default and must always be passed.
     */
    inner class Unload(val newContent: ContentConfig?, val isDestroyed: Boolean) : Trigger<Type> {
        override fun getType() = Type.UNLOAD
    }

    inner class Idle : Trigger<Type> {
        override fun getType() = Type.IDLE
    }

    inner class Destroy : Trigger<Type> {
        override fun getType() = Type.DESTROY
    }

    inner class Error : Trigger<Type> {
        override fun getType() = Type.ERROR
    }

    inner class Block(val blockingPlayerIds: List<String>) : Trigger<Type> {
        override fun getType() = Type.BLOCK
    }
}
