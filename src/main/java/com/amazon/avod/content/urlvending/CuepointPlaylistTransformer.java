package com.amazon.avod.content.urlvending;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atv.cuepoint.CuepointPlaylistMetadata;
import com.amazon.atv.cuepoint.ManifestFormat;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converts between the cuepoint service model and the local JSON-backed info, in both directions.
 */
public class CuepointPlaylistTransformer {
    /**
     * Transforms {@link CuepointPlaylist} to {@link CuepointPlaylistInfo}
     * This method is Nullable because {@link CuepointPlaylist} might not be present
     */
    @Nullable
    public static CuepointPlaylistInfo transform(@Nonnull final Optional<CuepointPlaylist> cuepointPlaylistOptional) {
        if (!cuepointPlaylistOptional.isPresent()) {
            return null;
        }
        final CuepointPlaylist cuepointPlaylist = cuepointPlaylistOptional.get();
        // The timestamp is taken from the current wall-clock time at transform, not from the
        // playlist. A format name that lookup does not know becomes null.
        return new CuepointPlaylistInfo(
                new CuepointPlaylistMetadataInfo(cuepointPlaylist.additionalMetadata.showCountdownTimer),
                cuepointPlaylist.encodedManifest,
                cuepointPlaylist.pauseBehavior.orNull(),
                CuepointManifestFormat.lookup(cuepointPlaylist.format.name()),
                System.currentTimeMillis());
    }

    /**
     * Transforms {@link CuepointPlaylistInfo} to {@link CuepointPlaylist}
     * This method is nullable, because {@link CuepointPlaylistInfo} might be null.
     */
    @Nullable
    public static CuepointPlaylist transform(@Nullable final CuepointPlaylistInfo cuepointPlaylistInfo) {
        // Info whose format came back null from lookup cannot be converted back, and gives null.
        if (cuepointPlaylistInfo == null || cuepointPlaylistInfo.getManifestFormat() == null) {
            return null;
        }

        // The timestamp has no counterpart in CuepointPlaylist and is not carried back.
        final CuepointPlaylistMetadata.Builder metadataBuilder = new CuepointPlaylistMetadata.Builder();
        metadataBuilder.showCountdownTimer =
                cuepointPlaylistInfo.getCuepointPlaylistMetadataInfo().getShowCountdownTimer();

        final CuepointPlaylist.Builder cuepointPlaylistBuilder = new CuepointPlaylist.Builder();
        cuepointPlaylistBuilder.encodedManifest = cuepointPlaylistInfo.getEncodedManifest();
        cuepointPlaylistBuilder.pauseBehavior = cuepointPlaylistInfo.getPauseBehavior();
        cuepointPlaylistBuilder.additionalMetadata = metadataBuilder.build();
        // The info's manifest format is non-null here, since its name is read directly.
        cuepointPlaylistBuilder.format = ManifestFormat.forValue(cuepointPlaylistInfo.getManifestFormat().name());
        return cuepointPlaylistBuilder.build();
    }
}
