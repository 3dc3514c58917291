/*
 * Holds an immutable token id paired with the time the token was created, in epoch milliseconds.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

import java.util.UUID;

/**
 * Intent token.
 */
public class IntentToken {
    /**
     * Unique identifier for the intent.
     */
    private final String tokenId;

    /**
     * Timestamp of the intent.
     */
    private final long timestamp;

    /**
     * Generates a random UUID string, so each token made this way gets a fresh id.
     */
    public IntentToken() {
        this.tokenId = UUID.randomUUID().toString();
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Uses the caller's id as given, even null, but still stamps the current time.
     */
    public IntentToken(String tokenId) {
        this.tokenId = tokenId;
        this.timestamp = System.currentTimeMillis();
    }

    public String getTokenId() {
        return tokenId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "IntentToken{" +
                "tokenId='" + tokenId + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
