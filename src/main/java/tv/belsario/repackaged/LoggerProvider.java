/*
 * Supplies a logger factory together with the log tag to use with it.
 */
package tv.belsario.repackaged;

public interface LoggerProvider {

  ILoggerFactory getLoggerFactory();
  String getLogTag();
}
