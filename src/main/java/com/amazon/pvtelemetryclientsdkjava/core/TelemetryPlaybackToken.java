package com.amazon.pvtelemetryclientsdkjava.core;

import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Represents a telemetry playback token that tracks metadata and state
 * for telemetry events throughout a playback session.
 */
public class TelemetryPlaybackToken {

    private final String tokenId;
    private final Instant creationTime;
    private final String clientId;
    private String titleId;
    private final Map<String, Object> metadata;
    private long lastUpdateTimestamp;

    /**
     * Default constructor.
     */
    public TelemetryPlaybackToken() {
        // Tokens from this constructor have null tokenId, creationTime and clientId.
        // getElapsedTimeSinceCreation throws NullPointerException on them, and any two of them are
        // equal because equals compares only the null tokenId.
        this.tokenId = null;
        this.creationTime = null;
        this.clientId = null;
        this.metadata = new HashMap<>();
        this.lastUpdateTimestamp = 0;
    }

    /**
     * Constructs a new telemetry playback token with a random UUID.
     *
     * @param clientId The client's unique identifier
     */
    public TelemetryPlaybackToken(String clientId) {
        // A random UUID string gives a 36-character id such as
        // "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx".
        this(UUID.randomUUID().toString(), clientId);
    }

    /**
     * Constructs a new telemetry playback token with the given ID.
     *
     * @param tokenId The unique identifier for this token
     * @param clientId The client's unique identifier
     */
    public TelemetryPlaybackToken(String tokenId, String clientId) {
        this.tokenId = tokenId;
        this.creationTime = Instant.now();
        this.clientId = clientId;
        this.metadata = new HashMap<>();
        // Epoch milliseconds from the wall clock, read separately from creationTime, so the two
        // can differ by a millisecond or so.
        this.lastUpdateTimestamp = System.currentTimeMillis();
    }

    /**
     * Gets the token ID.
     *
     * @return The unique identifier for this token
     */
    public String getTokenId() {
        return tokenId;
    }

    /**
     * Gets the token creation time.
     *
     * @return The time the token was created
     */
    public Instant getCreationTime() {
        return creationTime;
    }

    /**
     * Gets the client ID associated with this token.
     *
     * @return The client's unique identifier
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Gets the title ID associated with this token.
     *
     * @return The current title ID for playback
     */
    public String getTitleId() {
        return titleId;
    }

    /**
     * Sets the title ID for this token.
     *
     * @param titleId The title ID for playback
     * @return This token for method chaining
     */
    public TelemetryPlaybackToken setTitleId(String titleId) {
        // Every mutator refreshes lastUpdateTimestamp, even when the new value equals the old one.
        this.titleId = titleId;
        updateTimestamp();
        return this;
    }

    /**
     * Gets the timestamp when this token was last updated.
     *
     * @return The timestamp in milliseconds
     */
    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    /**
     * Updates the last update timestamp to the current time.
     */
    private void updateTimestamp() {
        this.lastUpdateTimestamp = System.currentTimeMillis();
    }

    /**
     * Adds or updates a metadata value.
     *
     * @param key The metadata key
     * @param value The metadata value
     * @return This token for method chaining
     */
    public TelemetryPlaybackToken addMetadata(String key, Object value) {
        // HashMap accepts null keys and values; an existing key has its value replaced.
        metadata.put(key, value);
        updateTimestamp();
        return this;
    }

    /**
     * Gets a metadata value by key.
     *
     * @param key The metadata key
     * @return The metadata value, or null if not found
     */
    public Object getMetadata(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return metadata.get(key);
    }

    /**
     * Gets all metadata.
     *
     * @return An unmodifiable map of all metadata
     */
    public Map<String, Object> getAllMetadata() {
        // This is a read-only view, so later addMetadata calls show through it.
        return Collections.unmodifiableMap(metadata);
    }

    /**
     * Calculates the time elapsed since token creation.
     *
     * @return The elapsed time in milliseconds
     */
    public long getElapsedTimeSinceCreation() {
        // Wall-clock difference; it can be negative if the system clock is set back after
        // creation.
        return System.currentTimeMillis() - creationTime.toEpochMilli();
    }

    /**
     * Identity is tokenId alone, so tokens with the same id but different title, client or
     * metadata are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TelemetryPlaybackToken that = (TelemetryPlaybackToken) o;
        return Objects.equals(tokenId, that.tokenId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tokenId);
    }

    @Override
    public String toString() {
        // Prints only the metadata size, never the metadata values.
        return "TelemetryPlaybackToken{" +
                "tokenId='" + tokenId + '\'' +
                ", creationTime=" + creationTime +
                ", clientId='" + clientId + '\'' +
                ", titleId='" + titleId + '\'' +
                ", metadataSize=" + metadata.size() +
                ", lastUpdateTimestamp=" + lastUpdateTimestamp +
                '}';
    }
}
