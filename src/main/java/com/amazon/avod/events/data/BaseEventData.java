package com.amazon.avod.events.data;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.util.DLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Base in-memory Event Data object.
 */
public class BaseEventData implements EventData {
    /**
     * Sentinel ID for events that have not been persisted yet. The short constructor assigns it,
     * and setId replaces it once the event is stored.
     */
    public static final long UNASSIGNED = -1;

    private long mId;

    private final EventType mType;
    private final String mName;
    private final String mSessionId;
    private final EventPriority mPriority;
    private final long mTimestampMillis;

    private String mTag;
    private String mBody;
    private int mRetryCount;
    private boolean mIsProcessed;
    
    private final TokenKey mTokenKey;

    /**
     * Constructor for un-persisted events (i.e., those whose ID is not yet set).
     * 
     * @param type Event type.
     * @param name Event name.
     * @param sessionId Session ID.
     * @param priority Event priority.
     * @param tag Event tag.
     * @param body Event body.
     * @param tokenKey The TokenKey of the event.
     */
    public BaseEventData(final EventType type, 
                         final String name, 
                         final String sessionId, 
                         final EventPriority priority, 
                         final String tag, 
                         final String body,
                         final TokenKey tokenKey) {
        // The timestamp is taken when the object is built, so age counts from creation. A new
        // event starts with 0 retries and is not processed.
        this(UNASSIGNED, type, name, sessionId, priority, System.currentTimeMillis(), tag, body, 0, false, tokenKey);
    }

    /**
     * Constructor for persisted events.
     * 
     * @param id The database ID of the event.
     * @param type Event type.
     * @param name Event name.
     * @param sessionId Session ID.
     * @param priority Event priority.
     * @param timestampMillis System.currentTimeMillis()-based timestamp for the event.
     * @param tag Event tag.
     * @param body Event body.
     * @param retryCount Number of retries made for the event.
     * @param isProcessed <code>true</code> if the event has been processed.
     * @param tokenKey The TokenKey of the event.
     */
    public BaseEventData(final long id, 
                         final EventType type, 
                         final String name,
                         final String sessionId, 
                         final EventPriority priority, 
                         final long timestampMillis, 
                         final String tag, 
                         final String body, 
                         final int retryCount, 
                         final boolean isProcessed,
                         final TokenKey tokenKey) {
        mId = id;
        mType = type;
        mName = name;
        mSessionId = sessionId;
        mPriority = priority;
        mTimestampMillis = timestampMillis;
        mTag = tag;
        mBody = body;
        mRetryCount = retryCount;
        mIsProcessed = isProcessed;
        mTokenKey = tokenKey;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public EventType getType() {
        return mType;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public EventPriority getPriority() {
        return mPriority;
    }

    @Override
    public long getTimestampMillis() {
        return mTimestampMillis;
    }

    @Override
    public long getAgeMillis() {
        // This reads the wall clock on every call. If the system clock is set back past the
        // timestamp, the result is negative.
        return System.currentTimeMillis() - mTimestampMillis;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public String getBody() {
        return mBody;
    }

    @Override
    public int getRetryCount() {
        return mRetryCount;
    }

    @Override
    public TokenKey getTokenKey() {
        return mTokenKey;
    }

    @Override
    public boolean isProcessed() {
        return mIsProcessed;
    }

    @Override
    public void setId(final long id) {
        mId = id;
    }

    @Override
    public void setTag(final String tag) {
        mTag = tag;
    }

    @Override
    public void setBody(final String body) {
        mBody = body;
    }

    @Override
    public void incrementRetryCount() {
        mRetryCount++;
    }

    @Override
    public void setProcessed() {
        // The processed flag only ever goes from false to true. No method here clears it.
        mIsProcessed = true;
    }

    @Override
    public String toString() {
        // SimpleDateFormat is not thread-safe, so a new one is made per call. Locale.US keeps the
        // digits ASCII, and "Z" appends the zone offset, such as "+0000".
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
        // toMinutes truncates the age, so 119,999 ms prints as "1mins". The tag and body are
        // included as they are before the whole string is sanitized.
        final String logString = String.format(Locale.US,
                "Event=[%d: %s/%s]; Session=[%s]; Time=[%s]; Age=[%dmins]; Tag=[%s]; Body=[%s]", getId(),
                getType(),
                getName(),
                getSessionId(),
                dateFormat.format(new Date(getTimestampMillis())),
                TimeUnit.MILLISECONDS.toMinutes(getAgeMillis()),
                getTag(),
                getBody());
        return DLog.sanitize_avod_message(logString);
    }
}
