/*
 * Collects AloysiusEvent fields through chained with-calls that each return this, after which
 * build validates them and constructs the event. The setters can be called in any order and
 * repeated, and the last value wins. build does not reset the builder, so the same builder can
 * produce further events.
 */
package com.amazon.pvtelemetryclientsdkjava.types.aloysius.builder;

import com.amazon.pvtelemetryclientsdkjava.types.aloysius.AloysiusEvent;
import com.amazon.pvtelemetryclientsdkjava.types.aloysius.AloysiusEventType;

public class AloysiusEventBuilder {
    private AloysiusEventType type;
    /**
     * timestamp and reltime are boxed so that null means never set, which validation rejects;
     * sequence is a primitive int, so an unset sequence is 0.
     */
    private Long timestamp;
    private Long reltime;
    private int sequence;
    private String watchSessionId = null;
    private String playerInstanceId = null;
    private Object body;

    public AloysiusEventBuilder() {
        // Default constructor
    }

    public AloysiusEventBuilder withType(AloysiusEventType type) {
        this.type = type;
        return this;
    }

    public AloysiusEventBuilder withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public AloysiusEventBuilder withReltime(long reltime) {
        this.reltime = reltime;
        return this;
    }

    public AloysiusEventBuilder withSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public AloysiusEventBuilder withWatchSessionId(String watchSessionId) {
        this.watchSessionId = watchSessionId;
        return this;
    }

    public AloysiusEventBuilder withPlayerInstanceId(String playerInstanceId) {
        this.playerInstanceId = playerInstanceId;
        return this;
    }

    public AloysiusEventBuilder withBody(Object body) {
        this.body = body;
        return this;
    }

    public AloysiusEvent build() {
        validateAllFieldsAreSet();
        return new AloysiusEvent(type, timestamp, reltime, sequence, watchSessionId, playerInstanceId, body);
    }

    /**
     * watchSessionId and playerInstanceId are not checked and may stay null.
     */
    private void validateAllFieldsAreSet() {
        // The checks run in this order and throw on the first failure, so an empty builder reports
        // the missing type.
        if (type == null) {
            throw new AloysiusEventBuildError("An event type is required.");
        }
        if (timestamp == null) {
            throw new AloysiusEventBuildError("An event timestamp is required.");
        }
        if (reltime == null ) {
            throw new AloysiusEventBuildError("An event relative time is required.");
        }
        // Only a negative sequence fails here; 0, the default, passes.
        if (sequence < 0) {
            throw new AloysiusEventBuildError("An event sequence is required to be larger than 0.");
        }
        if (body == null) {
            throw new AloysiusEventBuildError("An event body is required.");
        }
    }
}
