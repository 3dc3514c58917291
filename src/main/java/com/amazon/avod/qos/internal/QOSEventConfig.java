/*
 * Supplies the batching limits and upload settings for QoS events through one shared instance.
 * Each getter reads its ConfigurationValue at call time and falls back to the default given here:
 * 2 MB expressed in kilobytes per batch, 30 children, one hour of batch age, 3 retries, and no WAN
 * uploads. The force-process flag is plain in-memory state, set and read through the
 * BatchedEventConfig methods, and it starts false.
 */
package com.amazon.avod.qos.internal;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.amazon.avod.events.PlayerEventType;
import com.amazon.avod.events.batch.BatchedEventConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.util.DataUnit;

import java.util.concurrent.TimeUnit;

/**
 * Configuration for QoS event uploads.
 */
public class QOSEventConfig extends MediaConfigBase implements BatchedEventConfig
{
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final QOSEventConfig INSTANCE = new QOSEventConfig();
    private boolean mShouldForceProcess;

    /**
     * The default is written in megabytes and converted by DataUnit, so changing the unit or
     * amount here changes the kilobyte value that getMaxBatchDataSizeKb returns.
     */
    private final ConfigurationValue<Float> mMaxBatchDataSizeKb = newFloatConfigValue("qos_maximumBatchDataSizeKb", DataUnit.MEGABYTES.toKiloBytes(2.0F));
    private final ConfigurationValue<Integer> mMaxBatchChildCount = newIntConfigValue("qos_maximumBatchUploadSize", 30);
    private final ConfigurationValue<Long> mMaximumBatchAgeMillis = newLongConfigValue("qos_maximumBatchAgeMillis", TimeUnit.HOURS.toMillis(1));
    private final ConfigurationValue<Integer> mMaximumPolicyRetries = newIntConfigValue("qos_maximumBatchUploadRetries", 3);
    private final ConfigurationValue<Boolean> mSendBatchEventsOverWAN = newBooleanConfigValue("qos_sendBatchEventsOverWAN", false);

    private QOSEventConfig()
    {
        mShouldForceProcess = false;
    }

    @Override
    public float getMaxBatchDataSizeKb()
    {
        return mMaxBatchDataSizeKb.getValue();
    }

    @Override
    public int getMaxBatchChildCount()
    {
        return mMaxBatchChildCount.getValue();
    }

    @Override
    public long getMaxBatchAgeMillis()
    {
        return mMaximumBatchAgeMillis.getValue();
    }

    @Override
    public boolean shouldForceProcess()
    {
        return mShouldForceProcess;
    }

    @Override
    public void setForceProcess(final boolean shouldForceProcess)
    {
        // Not backed by configuration; the flag lives only in this in-memory instance and is
        // shared by everyone using INSTANCE.
        mShouldForceProcess = shouldForceProcess;
    }

    /**
     * @return The maximum number of retries the server should be configured to attempt to upload.
     */
    public int getMaxRetries()
    {
        return mMaximumPolicyRetries.getValue();
    }

    /**
     * @return Flag indicating whether to send the QoS events over the WAN.
     */
    public boolean getSendBatchEventsOverWAN()
    {
        return mSendBatchEventsOverWAN.getValue();
    }

    @Override
    public EventType getEventType()
    {
        return PlayerEventType.QOS_BATCHED;
    }

    @Override
    public String getEventName()
    {
        return "";
    }

    @Override
    public EventPriority getEventPriority()
    {
        return EventPriority.Low;
    }

    @Override
    public long getChildExpiryAgeMillis()
    {
        // Returns the largest long value as the expiry age for child events.
        return Long.MAX_VALUE;
    }
}
