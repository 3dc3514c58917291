package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.pmet.ContentStoreType;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * An event carrying info about the content store allocated to the download engine.
 */
public class ContentStoreEvent extends ContentEventBase {
    private final ContentStoreType mContentStoreType;
    /**
     * All three sizes are in bytes. getContentStoreInfo converts them to megabytes.
     */
    private final long mAllocatedHeapInBytes;
    private final long mNativeMemoryAllocationMaxInBytes;
    private final long mNativeMemoryAllocationMinInBytes;
    private final boolean mIsMemoryBackedContentStoreEnabled;

    /**
     * Constructor.
     *
     * @param content the content the event describes
     * @param sessionType the type of session that caused this event to be generated.
     * @param contentStoreType type of content store
     * @param allocatedHeapInBytes Java heap allocated for the Java side of the memory store
     * @param nativeMemoryAllocationMaxInBytes Maximum allowed space for the native memory memory store
     * @param nativeMemoryAllocationMinInBytes Minimum space to be reserved for the native memory memory store
     * @param isMemoryBackedContentStoreEnabled flag stating whether the in-memory content store is enabled for the session
     */
    public ContentStoreEvent(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType,
                             @Nonnull final ContentStoreType contentStoreType, final long allocatedHeapInBytes,
                             final long nativeMemoryAllocationMaxInBytes, final long nativeMemoryAllocationMinInBytes,
                             final boolean isMemoryBackedContentStoreEnabled) {
        // Content and session type are checked before the base constructor runs. The store type is
        // checked right after.
        super(Preconditions.checkNotNull(content), Preconditions.checkNotNull(sessionType));

        mContentStoreType = Preconditions.checkNotNull(contentStoreType);
        mAllocatedHeapInBytes = allocatedHeapInBytes;
        mNativeMemoryAllocationMaxInBytes = nativeMemoryAllocationMaxInBytes;
        mNativeMemoryAllocationMinInBytes = nativeMemoryAllocationMinInBytes;
        mIsMemoryBackedContentStoreEnabled = isMemoryBackedContentStoreEnabled;
    }

    /**
     * @return String representation of the Content Store info.
     */
    public @Nonnull String getContentStoreInfo() {
        // Locale.US keeps the decimal separator a dot on every device, so the string has the same
        // shape everywhere. Each size is printed with one decimal place, in the order max, min,
        // then allocated heap.
        return String.format(
                Locale.US,
                "%s,MaxMB:%.1f,MinMB:%.1f,AllocMB:%.1f,memStoreEnabled:%s",
                mContentStoreType.name(),
                DataUnit.BYTES.toMegaBytes(mNativeMemoryAllocationMaxInBytes),
                DataUnit.BYTES.toMegaBytes(mNativeMemoryAllocationMinInBytes),
                DataUnit.BYTES.toMegaBytes(mAllocatedHeapInBytes),
                mIsMemoryBackedContentStoreEnabled);
    }
}
