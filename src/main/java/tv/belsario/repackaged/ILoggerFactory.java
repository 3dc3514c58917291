package tv.belsario.repackaged;

/**
 * Hands out Logger instances by name; each implementation decides the lookup.
 */
public interface ILoggerFactory {

    /**
     * Returns an instance of {@link SubstituteLogger} according to the name parameter.
     * 
     * @param name
     *           The name of the Logger to return.
     * 
     * @return a Logger instance
     */
    SubstituteLogger getLogger(String name);
}
