/*
 * Holds one telemetry event under the fixed schema name "Aloysius", with a type from
 * AloysiusEventType, two long time values, a sequence number, two optional ids and an untyped
 * body, all in final fields. Instances come from the parameterized constructor, usually through
 * the builder returned by builder(), which checks the required fields first. The no-argument
 * constructor leaves type and body null. toJSON flattens the fields into a map with "_schema" and
 * "_type" keys for Jackson to serialize, and leaves out each id that is null.
 */
package com.amazon.pvtelemetryclientsdkjava.types.aloysius;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.types.aloysius.builder.AloysiusEventBuilder;
import com.amazon.pvtelemetryclientsdkjava.util.MutableCollectionDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.Map;

public class AloysiusEvent implements PVEvent {
    private final String schema;
    private final AloysiusEventType type;
    private final long timestamp;
    private final long reltime;
    private final int sequence;
    private final String watchSessionId;
    private final String playerInstanceId;

    /**
     * Id.NONE stops Jackson from writing or expecting a type id for the body, and reading the body
     * goes through MutableCollectionDeserializer.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private final Object body;

    // Default constructor
    public AloysiusEvent() {
        // The schema is the same constant in both constructors, so every instance reports
        // "Aloysius".
        this.schema = "Aloysius";
        this.type = null;
        this.timestamp = 0;
        this.reltime = 0;
        this.sequence = 0;
        this.watchSessionId = null;
        this.playerInstanceId = null;
        this.body = null;
    }

    // Parameterized constructor
    public AloysiusEvent(AloysiusEventType type,
                         long timestamp,
                         long reltime,
                         int sequence,
                         String watchSessionId,
                         String playerInstanceId,
                         Object body) {
        this.schema = "Aloysius";
        this.type = type;
        this.timestamp = timestamp;
        this.reltime = reltime;
        this.sequence = sequence;
        this.watchSessionId = watchSessionId;
        this.playerInstanceId = playerInstanceId;
        this.body = body;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    public AloysiusEventType getType() {
        return type;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getReltime() {
        return reltime;
    }

    public int getSequence() {
        return sequence;
    }

    public String getWatchSessionId() {
        return watchSessionId;
    }

    public String getPlayerInstanceId() {
        return playerInstanceId;
    }

    public Object getBody() {
        return body;
    }

    @JsonProperty
    public Object toJSON() {
        // Build a map for easier serialization
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("_schema", this.getSchema());
        // toString on the enum gives the constant name, which matches getValue for every constant;
        // for example Stall gives "Stall".
        jsonMap.put("_type", this.type.toString());
        jsonMap.put("timestamp", this.timestamp);
        jsonMap.put("reltime", this.reltime);
        jsonMap.put("sequence", this.sequence);

        // A null id is left out as a key, but body is put even when null, which gives a "body" key
        // with a null value.
        if (this.watchSessionId != null) {
            jsonMap.put("watchSessionId", this.watchSessionId);
        }
        if (this.playerInstanceId != null) {
            jsonMap.put("playerInstanceId", this.playerInstanceId);
        }

        jsonMap.put("body", this.body);

        // Writes the schema and type to standard output on every call.
        System.out.println("[Reporting flow] AloysiusEvent JSON: schema=" + jsonMap.get("_schema") + ", type=" + jsonMap.get("_type"));
        return jsonMap;
    }

    public static AloysiusEventBuilder builder() {
        return new AloysiusEventBuilder();
    }
}
