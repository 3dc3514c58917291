/*
 * Keeps the download status of each media file in a map keyed by file name and stores it as JSON
 * at a fixed path. fromFileOrNew either reads an existing file or starts with an empty map.
 * Jackson builds the object from the JSON through newInstance. The loaded map is then swapped for
 * a concurrent one. Callers look up or add MediaFileStatus entries and call save to write the
 * whole object back, with the "path" and "files" fields as JSON keys.
 */
package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * @see DownloadContentStatus
 */

public class JsonDownloadContentStatus implements DownloadContentStatus {
    // keep track of the status of the media files
    @JsonProperty("path")
    private String mFilePath; // JSON file path
    /**
     * After fromFileOrNew this is a concurrent map, so threads can read and add entries without an
     * outside lock; a map passed straight to newInstance is kept as given.
     */
    @JsonProperty("files")
    private Map<String, MediaFileStatus> mFileStatusMap;

    /**
     * Never written to JSON; each constructor sets up its own mapper with field-only visibility.
     */
    @JsonIgnore
    private final ObjectMapper mObjectMapper;

    /**
     * Load the status from a JSON file, or create an empty one if the file is missing or empty
     *
     * @param filePath to load JSON content from or to create a new one
     *
     * @throws IOException in case the contents of the file cannot be accessed
     */
    public static JsonDownloadContentStatus fromFileOrNew(@Nonnull final String filePath) throws IOException {
        Preconditions.checkNotNull(filePath, "filePath");
        // Getters and setters are ignored and every field, private or not, is read and written, so
        // the JSON keys come only from the @JsonProperty names on fields.
        final ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

        final File file = new File(filePath);
        // A zero-length file is treated like a missing one and yields an empty status instead of
        // being parsed.
        if (file.exists() && (file.length() != 0)) {
            final JsonDownloadContentStatus status = mapper.readValue(file, JsonDownloadContentStatus.class);
            // Copies whatever map Jackson built for "files" into a concurrent map, keeping every
            // entry.
            final Map<String, MediaFileStatus> concurrentMap = Maps.newConcurrentMap();
            concurrentMap.putAll(status.mFileStatusMap);
            status.mFileStatusMap = concurrentMap;
            return status;
        } else {
            return new JsonDownloadContentStatus(filePath, mapper, Maps.newConcurrentMap());
        }
    }

    @JsonCreator
    static JsonDownloadContentStatus newInstance(@JsonProperty("path") @Nonnull final String filePath,
                                                 @JsonProperty("files") @Nonnull final Map<String, MediaFileStatus> mediaFileStatusMap) {
        Preconditions.checkNotNull(filePath, "filePath");
        Preconditions.checkNotNull(mediaFileStatusMap, "fileStatusMap");

        final ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        return new JsonDownloadContentStatus(filePath, mapper, mediaFileStatusMap);
    }

    JsonDownloadContentStatus(final String filePath, final ObjectMapper mapper, final Map<String, MediaFileStatus> mediaFileStatusMap) {
        mFilePath = filePath;
        mObjectMapper = mapper;
        mFileStatusMap = mediaFileStatusMap;
    }

    private JsonDownloadContentStatus() {
        mObjectMapper = new ObjectMapper().setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    }

    @Override
    public MediaFileStatus getMediaFileStatus(@Nonnull final String fileName) {
        Preconditions.checkNotNull(fileName, "fileName");
        return mFileStatusMap.get(fileName);
    }

    @Override
    public MediaFileStatus addMediaFileStatus(@Nonnull final String fileName, final int bitrate, final long fileSizeBytes) {
        Preconditions.checkNotNull(fileName, "fileName");
        final MediaFileStatus mediaFileStatus = new MediaFileStatus(bitrate, fileSizeBytes);
        // Replaces any earlier status for the same name; an object returned by an earlier call is
        // no longer tracked.
        mFileStatusMap.put(fileName, mediaFileStatus);
        return mediaFileStatus;
    }

    @Override
    public Set<String> getFileNames() {
        // Returns the live key view, so later additions show up in it.
        return mFileStatusMap.keySet();
    }

    @Override
    public void save() throws IOException {
        final File file = new File(mFilePath);
        final File parentFolder = file.getParentFile();
        if (!parentFolder.exists()) {
            // If the folders cannot be created, nothing is written and the call fails.
            if (!parentFolder.mkdirs()) {
                throw new IOException("Cannot create parent folder(s)");
            }
        }
        // Overwrites the file with the full object, including the path itself.
        mObjectMapper.writeValue(file, this);
    }
}
