package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

/**
 * An event announcing the total content size needed when downloading starts.
 */
public class ContentEventStartDownloading extends ContentEventBase {

    private final long mTotalNeededSizeInBytes;

    /**
     * 
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param totalNeededSizeInBytes
     *            The total needed content size in bytes.
     */
    public ContentEventStartDownloading(final PlayableContent content, final ContentSessionType sessionType, final long totalNeededSizeInBytes) {
        super(content, sessionType);
        // Not validated. Zero or negative sizes pass through as given.
        mTotalNeededSizeInBytes = totalNeededSizeInBytes;
    }

    /**
     * @return The total needed content size in bytes.
     */
    public long getTotalNeededSizeInBytes() {
        return mTotalNeededSizeInBytes;
    }
}
