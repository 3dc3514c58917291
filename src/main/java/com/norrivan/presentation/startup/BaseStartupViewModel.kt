/*
 * Drives the startup screen's state for the view through flows. On construction it loads the
 * startup video URL from preferences and starts a collector that maps every `toggleSound` value to
 * a sound icon. `populate` fetches settings, fills the logo, copy and trailer flag, stores both
 * images, and then publishes the one that fits the current orientation. `setOrientation` can
 * re-pick that image at any time. Sound on/off lives in `isSoundOn`, which changes only through
 * `onSoundToggle` and `mute`.
 */
package com.norrivan.presentation.startup

import android.content.res.Configuration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norrivan.domain.Settings
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.interactor.GetPreferencesInteractor
import com.norrivan.domain.interactor.GetSettingsInteractor
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.core.ErrorHandler

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

abstract class BaseStartupViewModel(
    private val trackEvent: TrackEventInteractor,
    private val getSettings: GetSettingsInteractor,
    private val getPreferences: GetPreferencesInteractor,
    private val errorHandler: ErrorHandler
) : ViewModel(), BaseStartupContract.ViewModel {

    override val logoUrl: MutableStateFlow<String> = MutableStateFlow("")
    override val imageUrl: MutableStateFlow<String> = MutableStateFlow("")
    override val marketingCopy: MutableStateFlow<String> = MutableStateFlow("")
    override val subscribeButtonText: MutableStateFlow<String> = MutableStateFlow("")
    override val soundToggleIcon: MutableStateFlow<Int> = MutableStateFlow(R.drawable.ic_sound_off)
    override val navigateTo: MutableSharedFlow<StartupScreen> = MutableSharedFlow()
    /**
     * These shared flows have no replay, so a value emitted while nothing collects is dropped
     * rather than held for a later collector.
     */
    override val shouldShowTrailer: MutableSharedFlow<Boolean> = MutableSharedFlow()
    override val toggleSound: MutableSharedFlow<Boolean> = MutableSharedFlow()
    override val startupVideoUrl: MutableStateFlow<String> = MutableStateFlow("")

    /**
     * Mirrors the last value sent to `toggleSound`, so `onSoundToggle` can flip it.
     */
    private var isSoundOn: Boolean = false
    /**
     * Stays null until `setOrientation` is called, and null counts as portrait in `setImage`.
     */
    private var orientation: Int? = null
    private var portraitImage: String? = null
    private var landscapeImage: String? = null

    init {
        loadPreferences()
        startCollectingSoundToggleState()
    }

    /**
     * `populateSettings` stores both image fields before it returns, so `setImage` here already
     * sees the new images.
     */
    override fun populate() = runCoroutine(
        scope = viewModelScope,
        block = {
            val settings = getSettings.executeCoroutine(Unit)
            populateSettings(settings)
            setImage(portraitImage, landscapeImage)
        },
        onError = errorHandler::onError,
    )

    override fun setOrientation(orientation: Int?) {
        this.orientation = orientation
        setImage(portraitImage, landscapeImage)
    }

    override fun sendScreenEvent() = trackEvent.enqueue(ViewInterfaceEvent(EventScreen.STARTUP))

    /**
     * The `landscapeImage` parameter shadows the field of the same name. If orientation is
     * `ORIENTATION_LANDSCAPE` the second argument is used, and any other value, including null,
     * uses the first. A null pick becomes an empty string.
     */
    override fun setImage(image: String?, landscapeImage: String?) {
        imageUrl.value = when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> landscapeImage
            else -> image
        } ?: ""
    }

    override fun browse() = runCoroutine(
        scope = viewModelScope,
        block = { navigateTo.emit(StartupScreen.DEFAULT) },
        onError = errorHandler::onError
    )

    protected open fun populateSettings(settings: Settings) = runCoroutine(
        scope = viewModelScope,
        block = {
            shouldShowTrailer.emit(
                !settings.startupVideoUrl.isNullOrBlank()
            )
        },
        onError = errorHandler::onError
    ).also {
        // This `also` block runs after the `runCoroutine` call returns.
        logoUrl.value = settings.logoSecondary
        marketingCopy.value = settings.marketingCopy
        landscapeImage = settings.landscapeImage
        portraitImage = settings.image
    }

    /**
     * The new value is written back before it is emitted. For example, false becomes true, and the
     * collector then shows `ic_sound_on`.
     */
    override fun onSoundToggle() = runCoroutine(
        scope = viewModelScope,
        block = { toggleSound.emit(isSoundOn.not().also { isSoundOn = it }) },
        onError = errorHandler::onError
    )

    /**
     * Sets the icon directly as well as emitting false, so the icon is muted even if no collector
     * picks up the emission.
     */
    override fun mute() = runCoroutine(
        scope = viewModelScope,
        block = {
            soundToggleIcon.value = R.drawable.ic_sound_off
            toggleSound.emit(false)
            isSoundOn = false
        },
        onError = errorHandler::onError,
    )

    private fun loadPreferences() = runCoroutine(
        scope = viewModelScope,
        block = {
            startupVideoUrl.value =
                getPreferences.executeCoroutine(Unit).startupVideoUrl ?: EMPTY_VALUE
        },
        onError = errorHandler::onError,
    )

    /**
     * Collecting this flow never completes on its own, so this collector runs for as long as
     * `viewModelScope` is active.
     */
    private fun startCollectingSoundToggleState() = runCoroutine(
        scope = viewModelScope,
        block = {
            toggleSound.collect { isOn ->
                soundToggleIcon.value = if (isOn) {
                    R.drawable.ic_sound_on
                } else R.drawable.ic_sound_off
            }
        },
        onError = errorHandler::onError,
    )

    companion object {
        private const val EMPTY_VALUE = ""
    }
}
