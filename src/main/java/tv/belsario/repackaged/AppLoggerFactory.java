package tv.belsario.repackaged;

/**
 * AppLoggerFactory is an implementation of {@link ILoggerFactory} that returns the same shared
 * logger instance for every requested name.
 *
 */
public class AppLoggerFactory implements ILoggerFactory {

    /**
     * @param  name  The requested logger name; it is not used.
     * @return the shared logger instance
     */
    @Override
    public SubstituteLogger getLogger(String name) {
        // Every name maps to the single DEFAULT_LOGGER, so all callers share one logger.
        return(LoggerRegistry.DEFAULT_LOGGER);
    }
}
