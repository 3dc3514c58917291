/*
 * Holds two optional, mutable settings with defaults: a smart-notification flag, false, and a
 * card-visibility mode.
 */
package tv.belsario.api

class SmartPlayOptions {
    // --> Optional member variables
    @JvmField
    var isFromSmartNotification = false

    @JvmField
    var smartPlayCardVisibility:SmartPlayCardVisibility =
        SmartPlayCardVisibility.SmartPlayCardVisibilityShowHideBasedOnConfiguration
    // <-- Optional member variables

}
