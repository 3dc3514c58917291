/*
 * Lists the four config states ConfigManager moves through before, during and after a fetch.
 */
package tv.belsario.config.api;

/**
 * State of the config: not fetched yet, fetch running, fetched from the config service, or the fetch failed (no config).
 */
public enum ConfigMode {
    CONFIG_FETCH_NOT_STARTED_MODE, CONFIG_FETCH_IN_PROGRESS_MODE, CONFIG_SERVICE_MODE, NO_CONFIG_MODE
}
