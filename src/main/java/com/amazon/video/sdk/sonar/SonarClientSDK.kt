package com.amazon.video.sdk.sonar

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.sonarclientsdk.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.PlatformContext
import com.amazon.video.sdk.CustomerTroubleshootingFeedback

/**
 * getInstance returns a singleton, and removeInstance discards it and resets its resources, so a
 * reference kept across removeInstance may point at a torn-down instance. Each listener kind is
 * added and removed in register/unregister pairs, and unregistering should pass the same object
 * that was registered. initializeAsync sets up the component on a background thread, so it can
 * return before the SDK is ready, and calls made right after it may run before setup completes.
 * SonarFeatureImpl reaches this interface by casting the media system's sonarClientSDK.
 */
public interface SonarClientSDK {

    /**
     * Returns the cadence of the events being reported to sonar server.
     * @return cadence of the events being reported to sonar server.
     */
    public val reportEventCadence: TimeSpan

    /**
     * Initialize instance of sonar client sdk with platform context
     */
    public fun initialize(context: PlatformContext)

    /**
     * Triggers an async initialization of the sonar SDK component to instantiate
     * the component asynchronously on a background thread.
     */
    public fun initializeAsync(context: PlatformContext)

    /**
     * Get the singleton instance class of sonar client.
     *
     * @return instance object of SonarClientSDK.
     */
    public fun getInstance(): SonarClientSDK

    /**
     * Report event to sonar data model.
     *
     * @param event The event object implementing the SonarEvent interface
     */
    public fun reportEvent(event: SonarEvent)

    /**
     * Register a on ux notification listener.
     * Caller will receive ux notifications in their listener.
     *
     * @param listener An object implemented the SonarUxEventListener interface.
     */
    public fun registerOnUxNotificationListener(listener: SonarUxEventListener)

    /**
     * Unregister a ux notification listener.
     * Right after this call, caller won't receive any ux notifications
     * in their listener.
     *
     * @param listener An object implemented the SonarUxEventListener interface.
     */
    public fun unregisterUxNotificationListener(listener: SonarUxEventListener)

    /**
     * Register a listener for notification of mitigation.
     * Sonar Client SDK will check with sonar server, if it decides to mitigate a specific action
     * on specific driver by some reasons, it will notify this listener so that the
     * main driver could take action accordingly.
     *
     * @param listener An object implemented the SonarMitigationListener interface.
     */
    public fun registerMitigationListener(listener: SonarMitigationListener)

    /**
     * Unregister a listener for notification of mitigation.
     * @param listener An object implemented the SonarMitigationListener interface.
     */
    public fun unregisterMitigationListener(listener: SonarMitigationListener)

    /**
     * Register a player event generator listener.
     * @param listener An object implemented the PlayerEventGeneratorListener
     * interface
     */
    public fun registerPlayerEventGeneratorListener(listener: PlayerEventGeneratorListener)

    /**
     * Unregister a player event generator listener.
     * @param listener An object implemented the PlayerEventGeneratorListener
     * interface
     */
    public fun unregisterPlayerEventGeneratorListener(listener: PlayerEventGeneratorListener)

    /**
     * Update Sonar preferences
     * @param preferences contains the sonar infra settings values
     */
    public fun updatePreferences(preferences: SonarPreferences)

    /**
     * Submit [CustomerTroubleshootingFeedback] to SonarClientSDK Module for end to end processing of user feedback.
     */
    public fun submitFeedback(customerFeedback: CustomerTroubleshootingFeedback)

    /**
     * Removes singleton sonar instance and resets resources associated with it.
     */
    public fun removeInstance()
}
