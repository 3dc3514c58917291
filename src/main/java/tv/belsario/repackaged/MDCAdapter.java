/*
 * Declares the per-thread map operations an MDC supplies; setContextMap and getCopyOfContextMap
 * replace or snapshot the whole map.
 */
package tv.belsario.repackaged;

import java.util.Map;

/**
 * Mapped diagnostic context: key/value pairs attached to the log records of the current thread.
 */
public interface MDCAdapter {

    void put(String key, String value);

    String get(String key);

    void remove(String key);

    void clear();

    Map<String, String> getCopyOfContextMap();

    void setContextMap(Map<String, String> contextMap);
}
