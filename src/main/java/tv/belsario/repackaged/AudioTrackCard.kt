/*
 * A card flow that shows an audio track picker for the connected device, but only when that device
 * type's config enables audio tracks for the current content (live or not) and the device reports
 * at least one track with one selected. On start, showCard calls tryShowCard, which builds the
 * card through UiConfigRegistry; if any check fails, onFinish ends the flow instead. Track data is
 * not cached: every read asks the device controller again through trackStatus. While listeners are
 * attached, CurrentVideoModel delivers sync messages, and a status message carrying a new audio
 * track id releases the card layout.
 */
package tv.belsario.repackaged

import tv.belsario.api.VideoTrackInfo
import tv.belsario.api.session.VideoTrackStatus
import tv.belsario.config.api.ConfigManager
import tv.belsario.sync.channel.base.SyncMessageEmitter
import tv.belsario.sync.message.SyncAudioTrack
import tv.belsario.sync.message.SyncMessage
import tv.belsario.sync.message.VideoStatusMessage
import tv.belsario.utils.Logger

/**
 * Show audio track selection card layout
 * 
 */
internal class AudioTrackCard(parentStateManager: HierarchicalState) :
    CardControllerFlow(parentStateManager), VideoTrackContract.VideoTrackView, SyncMessageEmitter.SyncMessageReceiver {

    /**
     * Last audio track taken from a status message, compared by trackId. It stays null until the
     * first message that has a current audio track, so that first message always triggers a
     * release.
     */
    private var currentAudioTrack: SyncAudioTrack? = null

    /**
     * Computed on every access, so getTracks and getSelectedTrack each run a fresh query. It is
     * null when there is no connected device or no controller, and both callers turn that null
     * into "no tracks" or "no selection".
     */
    private val trackStatus: VideoTrackStatus?
        get() {
            val device = InstanceHolder.getInstance().getConnectedDevice()
            val controller = device?.deviceController
            return controller?.getTrackStatus(getSelectedIndex())
        }

    /**
     * Messages without a current audio track change nothing. A repeated trackId returns early, so
     * only an actual change replaces the stored track and releases the card.
     */
    private fun updateAudioTrack(videoStatusMessage: VideoStatusMessage) {
        // Update Audio Track
        val audioTrack = videoStatusMessage.audioTracks.currentAudioTrack
        if (audioTrack != null) {
            if (currentAudioTrack != null &&
                audioTrack.trackId == currentAudioTrack!!.trackId
            ) {
                // No changes to current audio track
                return
            }
            currentAudioTrack = audioTrack

            // Update layout
            card?.let { layout ->
                if (layout is VideoTrackContract.VideoTrackHost) {
                    // Only cards that implement VideoTrackHost are released; any other card is
                    // left as it is.
                    layout.release()
                }
            }
        }
    }

    override fun addListeners() {
        super.addListeners()
        // Registers this card so that onReceive gets status messages; removeListeners must undo
        // it, or the model keeps a reference to a finished card.
        CurrentVideoModel.getInstance().addReceiver(this)
    }

    override fun removeListeners() {
        super.removeListeners()
        CurrentVideoModel.getInstance().removeReceiver(this)
    }

    /**
     * Returns false only when the base class refuses to show. If tryShowCard fails, the result is
     * still true, because onFinish has already ended the flow.
     */
    override fun showCard(): Boolean {
        if (!super.showCard()) {
            return false
        }

        Logger.i(logTag, "show")

        if (!tryShowCard()) {
            onFinish()
        }

        return true
    }

    // ----------------------------------------------------------------------------------------
    // Session
    // ----------------------------------------------------------------------------------------

    fun tryShowCard(): Boolean {
        // Check supported
        val device = InstanceHolder.getInstance().getConnectedDevice() ?: return false
        // The screen config is chosen by the device's type name.
        val screenDeviceConfig = ConfigManager.getInstance().getScreenDeviceConfig(device.deviceType.typeName)
        // check if tracks are enabled for device and playback content
        val currentVideo = CurrentVideoModel.getInstance().getCurrentVideo()
        // A missing current video is treated as not live.
        val trackSupported = screenDeviceConfig.isAudioTrackEnabled(currentVideo?.isLive() ?: false)
        Logger.i(logTag, "isAudioTracksSupported: $trackSupported")

        if (!trackSupported) {
            return false
        }


        // Show the layout only if tracks are available and one of them is selected
        Logger.i(logTag, "show: availableTracks: ${getTracks().size}")
        Logger.i(logTag, "Selected Track: ${getSelectedTrack()}")
        // The card is built only when the list is non-empty and a selected track exists; for
        // example, three tracks with none selected still returns false.
        if (getTracks().isEmpty() || getSelectedTrack() == null) {
            // Unsupported
            return false
        }

        // The card is assigned only after every check has passed, so a failed attempt leaves the
        // previous value in card.
        card = UiConfigRegistry.getDefaults().createVideoTrackCard(this)


        return true
    }

    override fun getSelectedIndex(): Int {
        // Audio track type
        return 2
    }

    override fun getTracks(): List<VideoTrackInfo> {
        val status = trackStatus
        return status?.availableTracks ?: emptyList()
    }

    override fun getSelectedTrack(): VideoTrackInfo? {
        val status = trackStatus
        return status?.currentTrack
    }

    override fun showTrackSelector() {
        shouldRestore = false
        onFinish()
    }

    /**
     * A null track, a missing controller (which is logged) or a missing current video each return
     * without sending anything. Otherwise the single chosen track is sent with type 2, the same
     * value getSelectedIndex returns.
     */
    override fun setSelectedTrack(track: VideoTrackInfo?) {
        // handle case for track
        if (track == null) {
            return
        }

        val device = InstanceHolder.getInstance().getConnectedDevice()
        val controller = device?.deviceController
        if (controller == null) {
            Logger.e(logTag, "Device controller is null, cannot set active tracks.")
            return
        }
        val currentVideo = CurrentVideoModel.getInstance().getCurrentVideo()
        currentVideo?.let {
            controller.setActiveTracks(it, listOf(track), 2)
        }

    }

    /**
     * Message types other than VideoStatusMessage are ignored.
     */
    override fun onReceive(event: SyncMessage?) {
        if (event is VideoStatusMessage) {
            updateAudioTrack(event)
        }
    }

    /**
     * The card is shown only after the base start succeeds; stop mirrors this by finishing only
     * after the base stop succeeds.
     */
    override fun start(): Boolean {
        if (!super.start()) {
            return false
        }

        showCard()

        return true
    }

    override fun stop(): Boolean {
        if (!super.stop()) {
            return false
        }
        onFinish()

        return true
    }

}
