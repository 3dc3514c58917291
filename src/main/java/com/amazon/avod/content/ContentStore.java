package com.amazon.avod.content;

import com.amazon.avod.fileio.DiskUtils;
import com.google.common.base.Optional;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Storage of downloaded content (manifests and fragments) by session type.
 */
public interface ContentStore {

    /**
     * Releases the stored content of the given content.
     *
     * @param sessionType the type of content session the content was stored for.
     * @param storagePath the folder the content is stored in, or null for the session type's default.
     * @param content the content to release.
     * @param encodeId the encode of the content to release, if known.
     */
    void releaseContent(ContentSessionType sessionType, @Nullable File storagePath, PlayableContent content,
            @Nullable String encodeId);

    /**
     * Releases the stored content of the given content, reporting the progress of the deletion.
     *
     * @param deletionListener notified as the content's files are deleted, if present.
     */
    void releaseContent(ContentSessionType sessionType, @Nullable File storagePath, PlayableContent content,
            @Nullable String encodeId, @Nonnull Optional<DiskUtils.DeletionProgressListener> deletionListener);

    /**
     * Deletes all content stored for the given session type.
     *
     * @param sessionType the type of content session.
     * @param storagePath the folder the content is stored in, or null for the session type's default.
     */
    void deleteAllContent(ContentSessionType sessionType, @Nullable File storagePath);
}
