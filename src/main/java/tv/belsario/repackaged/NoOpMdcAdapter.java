/*
 * An MDCAdapter that stores nothing: every write is ignored, and get and getCopyOfContextMap
 * return null, so callers must handle null.
 */
package tv.belsario.repackaged;

import java.util.Map;

public class NoOpMdcAdapter implements MDCAdapter {
    @Override
    public String get(String key) {
        return null;
    }

    @Override
    public void put(String key, String value) {

    }

    @Override
    public void remove(String s) {

    }

    @Override
    public void clear() {

    }

    @Override
    public Map<String, String> getCopyOfContextMap() {
        return null;
    }

    @Override
    public void setContextMap(Map<String, String> map) {

    }
}
