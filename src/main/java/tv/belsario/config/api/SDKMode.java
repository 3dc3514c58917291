/*
 * A two-valued switch that ConfigManager derives from the config's sdkMode entry.
 */
package tv.belsario.config.api;

/**
 * SDK mode reported by a config fetch.
 */
public enum SDKMode {
    ACTIVE, INACTIVE
}
