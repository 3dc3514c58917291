/*
 * A three-way override: the two Force values bypass the configuration, and the first value defers
 * to it.
 */
package tv.belsario.api;

/**
 * Whether a smart play request shows the device selection card: always, never, or as the UI
 * configuration decides.
 */
public enum SmartPlayCardVisibility {
    SmartPlayCardVisibilityShowHideBasedOnConfiguration,
    SmartPlayCardVisibilityForceShow,
    SmartPlayCardVisibilityForceHide
}
