/*
 * Immutable name/value pair. toString gives the wire form, e.g. "Content-Type: text/html".
 */
package tv.belsario.utils.Async;

/**
 * One HTTP response header (name and value) handed to the response handlers.
 */
public class Header {

    private final String name;
    private final String value;

    /**
     * Neither argument is checked, so either may be null, which toString then prints as "null".
     */
    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
