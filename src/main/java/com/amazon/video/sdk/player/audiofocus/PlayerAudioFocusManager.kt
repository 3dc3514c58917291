package com.amazon.video.sdk.player.audiofocus

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.view.ViewGroup
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.util.ExponentialBackoff
import com.amazon.avod.util.InitializationLatch
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.player.PlaybackSessionLifecycle
import com.google.common.collect.ImmutableSet
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * Responsible for requesting and releasing audio focus when one of the
 * player's observers calls getAudioFocus/releaseAudioFocus
 */
object PlayerAudioFocusManager : PlaybackSessionLifecycle {
    private var shouldPauseOnCanDuckEvent = false

    // The Android 8.0 AudioFocusRequest API is not used to request audio focus;
    // the legacy requestAudioFocus call is used instead.
    private val shouldUseAndroid8APIForAudioFocus = false

    private val focusManagerPrefix = "PlayerAudioFocusManager"

    //Android audio objects initialized in initialize()
    private lateinit var androidAudioManager: AudioManager
    private lateinit var component: ComponentName
    private val atvAudioFocusChangeListeners: MutableSet<ATVAudioFocusChangeListener> = HashSet()
    private val globalAudioFocusChangeListener = GlobalAudioFocusChangeListener(atvAudioFocusChangeListeners)
    private var isMediaButtonRegistered: Boolean = false
    private val audioFocusConfig: AudioFocusConfig = AudioFocusConfig.getInstance()
    private val exponentialBackoff = ExponentialBackoff(audioFocusConfig.audioFocusRetryMinBackoffMs(),
            audioFocusConfig.audioFocusRetryMaxBackoffMs(),
            audioFocusConfig.audioFocusRetryGrowthFactor())

    private var initializationLatch = InitializationLatch(this)

    override fun onStarted(presentation: VideoPresentation) {
        super.onStarted(presentation)
    }

    /**
     * Once prepared, we can now request audio focus for this player.
     */
    override fun onPrepared(videoPresentation: VideoPresentation) {
        getAudioFocus()
    }

    override fun onTerminate() {
        // Focus is released here whether or not listeners remain registered.
        releaseAudioFocus()
    }

    /**
     * Setup when creating a new player manager.
     * However, this can and should only be called once, as it sets up the AudioManager globally.
     */
    fun initialize(context: Context) {
        // A call made while another initialization is still in progress also returns early, so the
        // fields may not be set yet.
        if (initializationLatch.isInitializingOrInitialized()) {
            return
        } else {
            initializationLatch.start(120, TimeUnit.SECONDS)
        }
        androidAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        component = ComponentName(context, RemoteControlReceiver::class.java)
        initializationLatch.complete()
    }

    /**Resets the initialization state*/
    fun reset() {
        // Replacing the latch lets initialize run again, and getAudioFocus and releaseAudioFocus
        // fail until it does.
        initializationLatch = InitializationLatch(this)
    }

    fun setShouldPauseOnCanDuckEvent(shouldPauseOnCanDuckEvent: Boolean) {
        this.shouldPauseOnCanDuckEvent = shouldPauseOnCanDuckEvent
    }

    fun getAudioFocus(): Boolean {
        SDKPlayerLogger.log("$focusManagerPrefix: getAudioFocus")
        // Before initialize completes, the call fails at once without any retry or backoff.
        if (!initializationLatch.isInitialized()) {
            SDKPlayerLogger.log("$focusManagerPrefix: Failed to get audio focus: AudioManager is not initialized.")
            return false
        }
        return getAudioFocusWithRetry(audioFocusConfig.maxRetryAttempts())
    }

    private fun getAudioFocusWithRetry(maxAttempts: Int): Boolean {
        var attemptNumber = 0
        // The loop runs maxAttempts + 1 times because the first request is not counted as a retry.
        // For example, maxAttempts = 3 allows up to 4 requests, and the failure log then reports 4
        // attempts.
        while (attemptNumber <= maxAttempts) {
            val result: Int = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shouldUseAndroid8APIForAudioFocus) {
                 androidAudioManager.requestAudioFocus(
                        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                        .setUsage(AudioAttributes.USAGE_MEDIA)
                                        .build())
                                .setOnAudioFocusChangeListener(globalAudioFocusChangeListener)
                                .setWillPauseWhenDucked(shouldPauseOnCanDuckEvent)
                                .build())
            } else {
                 androidAudioManager.requestAudioFocus(
                        globalAudioFocusChangeListener,
                        // Use the music  stream.
                        AudioManager.STREAM_MUSIC,
                        // Request permanent audio focus.
                        AudioManager.AUDIOFOCUS_GAIN)
            }

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                SDKPlayerLogger.log("$focusManagerPrefix: AudioFocus obtained")
                // The media button receiver is registered only after focus is granted, and the
                // flag records this so release unregisters it at most once.
                androidAudioManager.registerMediaButtonEventReceiver(component)
                isMediaButtonRegistered = true
                // Resetting here means the next failed request waits the minimum delay again
                // instead of continuing the old growth.
                exponentialBackoff.reset()
                return true
            }

            // A backoff wait also follows the final failed request before the loop exits.
            try {
                SDKPlayerLogger.warn("$focusManagerPrefix: Failed to gain Audio Focus. Retrying.")
                exponentialBackoff.backoff()
            } catch (e: InterruptedException) {
                SDKPlayerLogger.warn("$focusManagerPrefix: AudioFocus retry interrupted. Continuing retry")
            }

            attemptNumber++
        }

        SDKPlayerLogger.error("$focusManagerPrefix: Failed to gain Audio Focus after $attemptNumber attempts.")
        // The backoff is reset after giving up too, so later calls start from the minimum delay.
        exponentialBackoff.reset()
        return false
    }

    /**
     * Release audio focus when this player is no longer in use.
     */
    fun releaseAudioFocus() {
        SDKPlayerLogger.log("$focusManagerPrefix: releaseAudioFocus")
        if (!initializationLatch.isInitialized()) {
            SDKPlayerLogger.warn("$focusManagerPrefix: Failed to release audio focus: AudioManager is not initialized.")
            return
        }

        if (isMediaButtonRegistered) {
            androidAudioManager.unregisterMediaButtonEventReceiver(component)
            isMediaButtonRegistered = false
        }
        androidAudioManager.abandonAudioFocus(globalAudioFocusChangeListener)
        // Listeners are sent a LOSS directly after focus is abandoned, so they react the same way
        // as to a focus loss reported by the system.
        globalAudioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
    }

    /**
     * A Listener to be notified of events on the audio manager.
     */
    class GlobalAudioFocusChangeListener
    /**
     * Listener that will be called when the audio focus on a particular stream changes.
     *
     * @param listeners  listeners that will be called on state changes.
     */
    internal constructor(private val mListeners: Set<ATVAudioFocusChangeListener>) : AudioManager.OnAudioFocusChangeListener {

        /*
        focusChange values:

        AUDIOFOCUS_GAIN = 1;
        AUDIOFOCUS_GAIN_TRANSIENT = 2;
        AUDIOFOCUS_LOSS = -1;
        AUDIOFOCUS_LOSS_TRANSIENT =-2;
        AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK = 3;
        AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK =- 3;
         */
        override fun onAudioFocusChange(focusChange: Int) {
            // The set is copied under its lock, so listeners can add or remove themselves during
            // the callback and no callback runs while the lock is held.
            val listeners = synchronized(mListeners) {
                ImmutableSet.copyOf(mListeners)
            }
            for (listener in listeners) {
                listener.onAudioFocusChange(focusChange)
            }
        }
    }

    /**
     * A Receiver for Activate the audio focus events when a media button has been pressed.
     */
    class RemoteControlReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only logs the intent
            SDKPlayerLogger.log("$focusManagerPrefix: Receiving MediaButtonEventReceiver intent")
        }
    }

    /**
     * Add a listener to be notified of events on the audio manager.
     *
     * @param listener Listener that will be called on state changes.
     */
    fun addListener(listener: ATVAudioFocusChangeListener) {
        synchronized(atvAudioFocusChangeListeners) {
            atvAudioFocusChangeListeners.add(listener)
            // Only the first listener triggers a request. This runs inside the lock, so other add,
            // remove and focus-change calls wait through any retry backoff.
            if (atvAudioFocusChangeListeners.size == 1) {
                getAudioFocus()
            }
        }
    }

    /**
     * Remove a listener to be notified of events on the audio manager.
     *
     * @param listener Listener that will be called on state changes.
     */
    fun removeListener(listener: ATVAudioFocusChangeListener) {
        synchronized(atvAudioFocusChangeListeners) {
            atvAudioFocusChangeListeners.remove(listener)
            // Focus is released only when the last listener leaves. Removing a listener that was
            // never added also releases focus if the set is empty.
            if (atvAudioFocusChangeListeners.isEmpty()) {
                releaseAudioFocus()
            }
        }
    }


    override fun onDestroy() {
    }

    override fun onParentViewChanged(parentView: ViewGroup) {
    }
}
