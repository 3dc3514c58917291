/*
 * Selects which host ConfigFetcher builds its config service requests against.
 */
package tv.belsario.config.api;

/**
 * Where the config service is reached: the production or staging host, or PROXY_HOST (the host given in BelsarioOptions replaces the base URL's host).
 */
public enum URLMode {
    PRODUCTION, STAGING, PROXY_HOST
}
