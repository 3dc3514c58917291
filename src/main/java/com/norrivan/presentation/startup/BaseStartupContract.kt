package com.norrivan.presentation.startup

import com.norrivan.presentationcommon.StartupScreen
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the contract for the startup screen; implementations provide the nested ViewModel.
 */
interface BaseStartupContract {
    /**
     * Screen state is exposed as StateFlow, so a new collector gets the latest value at once.
     * navigateTo, shouldShowTrailer and toggleSound are SharedFlow, so they act as events rather
     * than held state. setOrientation accepts null.
     */
    interface ViewModel {
        /**
         * Returns the url for the startup image
         */
        val imageUrl: StateFlow<String>

        /**
         * Returns the url for the logo image
         */
        val logoUrl: StateFlow<String>

        /**
         * Returns the url for the startup video
         */
        val startupVideoUrl: StateFlow<String>

        /**
         * Returns the subscribe button text
         */
        val subscribeButtonText: StateFlow<String>

        /**
         * Returns the icon type for the sound toggle
         */
        val soundToggleIcon: StateFlow<Int>

        /**
         * Returns the marketing copy for the startup screen
         */
        val marketingCopy: StateFlow<String>

        /**
         * Returns a navigation directive for the view
         */
        val navigateTo: SharedFlow<StartupScreen>

        /**
         * Returns if the trailer is able to show
         */
        val shouldShowTrailer: SharedFlow<Boolean>

        /**
         * Returns a value to toggle the sound for a startup video
         */
        val toggleSound: SharedFlow<Boolean>

        /**
         * Populates the startup view
         */
        fun populate()

        /**
         * Sends a startup screen event
         */
        fun sendScreenEvent()

        /**
         * Navigates to the login screen
         */
        fun login()

        /**
         * Navigates to the browse screen
         */
        fun browse()

        /**
         * Invoked when the sound toggle is pressed
         */
        fun onSoundToggle()

        /**
         * Sets the orientation
         */
        fun setOrientation(orientation: Int?)

        /**
         * Mutes the startup sound
         */
        fun mute()

        /**
         * Set the startup image and landscape image
         */
        fun setImage(image: String?, landscapeImage: String?)
    }
}
