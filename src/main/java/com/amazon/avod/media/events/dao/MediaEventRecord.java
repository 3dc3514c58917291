package com.amazon.avod.media.events.dao;

/**
 * Encapsulates data about an observed player event.
 */
public class MediaEventRecord {
    /**
     * All fields are final and set only by the constructor. Nothing here checks for null.
     */
    private final long mSequence;
    /**
     * May be null. The appInstanceId column is the only nullable column in MediaEventTable.
     */
    private final String mAppInstanceId;
    private final long mTimeStamp;
    private final String mType;
    private final String mPayload;

    public MediaEventRecord(final long sequence, final String appInstanceId, final long timeStamp,
                            final String type, final String payload) {
        this.mSequence = sequence;
        this.mAppInstanceId = appInstanceId;
        this.mTimeStamp = timeStamp;
        this.mType = type;
        this.mPayload = payload;
    }

    /**
     * @return Sequence number
     */
    public long getSequence() {
        return mSequence;
    }

    /**
     * @return app instance id
     */
    public String getAppInstanceId() {
        return mAppInstanceId;
    }

    /**
     * @return Timestamp
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * @return Event type
     */
    public String getType() {
        return mType;
    }

    /**
     * @return Serialized event data
     */
    public String getPayload() {
        return mPayload;
    }
}
