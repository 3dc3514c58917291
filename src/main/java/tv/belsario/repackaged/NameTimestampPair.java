package tv.belsario.repackaged;

/**
 * Immutable holder that pairs a name with a boxed timestamp; either may be null, and nothing is
 * checked.
 */
public class NameTimestampPair {

    private String name = null;
    private Long timestamp = null;

    public NameTimestampPair(String name, Long timestamp) {
        this.name = name;
        this.timestamp = timestamp;

    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

}
