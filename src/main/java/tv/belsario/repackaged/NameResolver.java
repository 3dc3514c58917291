/*
 * Forwards each logger name to a single AppLoggerFactory created when the class loads, so every
 * lookup goes through that one factory.
 */
package tv.belsario.repackaged;

/**
 * Maps a logger name back to the logger the app's logger factory hands out for it, so a
 * deserialised named logger is replaced by the live one.
 */
final class NameResolver {

    private static final ILoggerFactory LOGGER_FACTORY = new AppLoggerFactory();

    private NameResolver() {
    }

    static Object resolve(String name) {
        return LOGGER_FACTORY.getLogger(name);
    }
}
