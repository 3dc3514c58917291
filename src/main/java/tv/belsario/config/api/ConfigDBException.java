/*
 * A checked exception that config getters throw when a required value is absent.
 */
package tv.belsario.config.api;

/**
 * Thrown when a config value is asked for before a config has been fetched (or when the fetched
 * config lacks it).
 */
public class ConfigDBException extends Exception {

    public ConfigDBException(String message) {
        super(message);
    }
}
