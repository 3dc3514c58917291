package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SingleFileStoreUtils {
    private static final String STATUS_FILE_NAME = "download_status.json";
    private static final char UNDERSCORE = '_';
    private static final String SUBTITLE_FOLDER = "subtitles";
    private static final String AUDIO_PREFIX = "audio";
    private static final String VIDEO_PREFIX = "video";
    private static final String SUBTITLE_TYPE_DEFAULT = "subtitle-default";
    private static final String LANGUAGE_DEFAULT = "lang-default";
    private static final String MEDIA_FILE_EXTENSION = ".mp4";

    /**
     * Science behind how to determine the assetId from StreamIndex or FragmentIndexManager:
     * // Each asset contains a number of periods.
     * <SmoothStreamingMedia>
     *   <StreamIndex type="video">
     *     <c n="0" d="20000000"/>
     *     <c n="20000000" d="19986000"/>
     *     <c n="39986000" d="20014000"/>
     *     ...
     *   </StreamIndex>
     * // The above items represent chunks. E.g. the first period contains three chunks.
     *
     * // Every period contains an assetId which is unique within the SmoothStreamingMedia (ID of the Mezzanine).
     *   <SupplementalProperty schemeIdUri="urn:amazon:avod:fragmentassetid"
     *      value="amzn1.asset.ABC123ABC123ABC123"/>
     *   </StreamIndex>
     * <SmoothStreamingMedia>
     *
     * Scenarios:
     *
     * - Normal playback will have a single period. This means a single asset, meaning the duplicate
     * risk is minimal and the period index does not need to be in the unique id.
     *
     * - Advertisement playback interleaves main asset & advertisement asset. E.g.
     *   1. AssetId "1", Index 1, Period Index 0
     *   2. AssetId "2" (Advertisement), Index1, Period Index 1
     *   3. AssetId "1", Index 2, Period Index 2
     * When attempting to retrieve a previously cached fragment, the uniqueness is needed
     * to avoid a false positive: asset 1 chunk 1 != asset 2 chunk 1.
     */
    @Nullable
    public static String getAssetId(@Nonnull final StreamIndex streamIndex, final int representationIndex) {
        Preconditions.checkNotNull(streamIndex, "streamIndex");
        // The same representationIndex selects both the asset id and the period index. The path
        // builders below pass the chunk index here.
        final String assetId = streamIndex.getSupplementalProperties(representationIndex).getAssetId();
        if (Strings.isNullOrEmpty(assetId)) {
            // No asset identity is present, so no per-asset id is built.
            return null;
        }
        // Example: asset id "A" in period 2 gives "A_2". The same asset in periods 0 and 2, split
        // by an ad, therefore maps to different folders.
        return assetId + UNDERSCORE + streamIndex.getPeriodIndex(representationIndex);
    }

    /**
     * Gets the media file name using the SmoothStreamingURI object.
     * @param smoothStreamingURI
     *          The uri object to determine which media file we're dealing with.
     * @return The file name for the provided Fragment URI.
     */
    public static String getFileNameFromSSU(@Nonnull final SmoothStreamingURI smoothStreamingURI) {
        Preconditions.checkNotNull(smoothStreamingURI, "SmoothStreamingURI");

        if (smoothStreamingURI.isVideo()) {
            // Every video quality level maps to the same "video.mp4" name.
            return VIDEO_PREFIX + MEDIA_FILE_EXTENSION;
        } else if (smoothStreamingURI.getStream().getType() == StreamType.SUBTITLES) {
            String subtitleLanguageType =
                    extractSubtitleFileName(smoothStreamingURI.getStream().getRepresentationId());
            // When the representation id has no text between two underscores, all such subtitle
            // tracks share "subtitle-default.mp4".
            if (subtitleLanguageType == null) {
                subtitleLanguageType = SUBTITLE_TYPE_DEFAULT;
            }
            // Example: representation id "sub_eng_5" gives "subtitles" + separator + "eng.mp4".
            return SUBTITLE_FOLDER + File.separator + subtitleLanguageType + MEDIA_FILE_EXTENSION;
        }
        // Otherwise this is audio
        return AUDIO_PREFIX + UNDERSCORE + smoothStreamingURI.getStream().getAudioTrackId(
                smoothStreamingURI.getChunkIndex()) + MEDIA_FILE_EXTENSION;
    }

    /**
     * Gets the media file name with the FourCC using the SmoothStreamingURI object.
     * @param smoothStreamingURI
     *          The uri object to determine which media file we're dealing with.
     * @return The file name for the provided Fragment URI.
     */
    public static String getFileNameWithFourCCFromSSU(@Nonnull final SmoothStreamingURI smoothStreamingURI) {
        Preconditions.checkNotNull(smoothStreamingURI, "SmoothStreamingURI");

        // Same naming as getFileNameFromSSU, except that audio also carries the FourCC. For
        // example, track 3 with FourCC "ABCD" gives "audio_3_ABCD.mp4", so tracks that differ only
        // in codec get separate files.
        if (smoothStreamingURI.isVideo()) {
            return VIDEO_PREFIX + MEDIA_FILE_EXTENSION;
        } else if (smoothStreamingURI.getStream().getType() == StreamType.SUBTITLES) {
            String subtitleLanguageType =
                    extractSubtitleFileName(smoothStreamingURI.getStream().getRepresentationId());
            if (subtitleLanguageType == null) {
                subtitleLanguageType = SUBTITLE_TYPE_DEFAULT;
            }
            return SUBTITLE_FOLDER + File.separator +  subtitleLanguageType + MEDIA_FILE_EXTENSION;
        }
        // Otherwise this is audio
        return AUDIO_PREFIX + UNDERSCORE +
               smoothStreamingURI.getStream().getAudioTrackId(smoothStreamingURI.getChunkIndex()) +
               UNDERSCORE +
               smoothStreamingURI.getStream().getFourCC() +
               MEDIA_FILE_EXTENSION;
    }

    /**
     * Builds the full file path used to track the download status for a given mezzanine.
     * @param smoothStreamingURI
     *          The SmoothStreamingURI object that is related to the Mezzanine we're trying to build the path for.
     * @param storagePath
     *          The device storage path that points to where the mezzanine can be persisted.
     * @return The full file path of the download status file of a mezzanine.
     */
    public static String buildDownloadStatusFilePath(@Nonnull final SmoothStreamingURI smoothStreamingURI,
                                                     @Nonnull final File storagePath) {
        Preconditions.checkNotNull(smoothStreamingURI, "SmoothStreamingURI");
        Preconditions.checkNotNull(storagePath, "storagePath");

        // getAbsolutePath resolves a relative storagePath against the working directory, so the
        // returned path is always absolute.
        final StringBuilder statusFilePathBuilder = new StringBuilder(storagePath.getAbsolutePath())
                .append(File.separator);

        // With no asset id, the status file sits directly under storagePath. Otherwise it sits in
        // a per-asset, per-period folder.
        final String assetId = getAssetId(smoothStreamingURI.getStream(), smoothStreamingURI.getChunkIndex());
        if (assetId != null) {
            statusFilePathBuilder.append(assetId).append(File.separator);
        }

        // Example: storagePath "/dl" with asset folder "A_0" gives "/dl/A_0/download_status.json".
        statusFilePathBuilder.append(STATUS_FILE_NAME);
        return statusFilePathBuilder.toString();
    }

    /**
     * Builds the full file path used for where the given mezzanine media will be persisted.
     * @param smoothStreamingURI
     *          The uri associated with the mezzanine that will be persisted.
     * @param storagePath
     *          The device storage path that points to where the mezzanine can be persisted.
     * @param mediaFileName
     *          A media file name that will be created for this persist opertaion. Usually obtained by in turn
     *          calling SingleFileStoreUtils.getFileNameFromSSU() first.
     * @return The full file path of the media file.
     */
    public static String buildMediaFilePath(@Nonnull final SmoothStreamingURI smoothStreamingURI,
                                            @Nonnull final File storagePath,
                                            @Nonnull final String mediaFileName) {
        Preconditions.checkNotNull(smoothStreamingURI, "SmoothStreamingURI");
        Preconditions.checkNotNull(storagePath, "storagePath");
        Preconditions.checkNotNull(mediaFileName, "mediaFileName");

        final StringBuilder mediaFilePathBuilder = new StringBuilder(storagePath.getAbsolutePath())
                .append(File.separator);

        // Uses the same folder rule as buildDownloadStatusFilePath, so a media file and its status
        // file share a directory.
        final String assetId = getAssetId(smoothStreamingURI.getStream(), smoothStreamingURI.getChunkIndex());
        if (assetId != null) {
            mediaFilePathBuilder.append(assetId).append(File.separator);
        }

        // mediaFileName may itself hold a subfolder, as subtitle names do, and is appended
        // unchanged.
        mediaFilePathBuilder.append(mediaFileName);
        return mediaFilePathBuilder.toString();
    }

    /**
     * @return the "eng" part of sub_eng_5 for example, which can be used as a filename for subtitles.
     *         Returns null if we can't extract filename.
     */
    @Nullable
    public static String extractSubtitleFileName(@Nullable final String subtitleId) {
        if (subtitleId == null) {
            return null;
        }
        // This is the position just past the first underscore, or 0 when there is none.
        final int firstUnderscore = subtitleId.indexOf(UNDERSCORE) + 1;
        final int lastUnderscore = subtitleId.lastIndexOf(UNDERSCORE);
        // The id needs two underscores with at least one character between them. "sub_eng_5" gives
        // "eng", and "a_b_c_d" gives "b_c". "sub_eng", "sub__5" and "eng" give null.
        if (firstUnderscore > 0 && lastUnderscore > firstUnderscore) {
            return subtitleId.substring(firstUnderscore, lastUnderscore);
        }
        return null;
    }
}
