/*
 * Immutable value describing a period found by a manifest refresh, identified by its id, stream
 * type and language, with equality and hashing over all three.
 */
package com.amazon.avod.content.smoothstream.manifest;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event emitted by the Manifest Refresh when it finds out that a new period has been added.
 */
public final class ManifestRefreshFoundNewPeriodEvent {

    @Nonnull private final String mId;
    @Nonnull private final StreamType mStreamType;
    @Nonnull private final String mLanguage;

    /**
     * Null arguments become an empty string or UNSUPPORTED, so the getters, equals and hashCode
     * never see null; as a result, an event built with a null id equals one built with an empty
     * id.
     */
    public ManifestRefreshFoundNewPeriodEvent(@Nullable final String id,
                                              @Nullable final StreamType streamType,
                                              @Nullable final String language) {
        mId = (id == null) ? "" : id;
        mStreamType = (streamType == null) ? StreamType.UNSUPPORTED : streamType;
        mLanguage = (language == null) ? "" : language;
    }

    @Nonnull
    public String getId() {
        return mId;
    }

    @Nonnull
    public StreamType getStreamType() {
        return mStreamType;
    }

    @Nonnull
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        ManifestRefreshFoundNewPeriodEvent objCasted = (ManifestRefreshFoundNewPeriodEvent) obj;
        // A compareTo result of zero means String equality for id and language and identity for
        // the enum, so two events are equal only when all three fields match.
        final int idComparisonResult = mId.compareTo(objCasted.mId);
        final int streamTypeComparisonResult = mStreamType.compareTo(objCasted.mStreamType);
        final int languageComparisonResult = mLanguage.compareTo(objCasted.mLanguage);
        return idComparisonResult == 0 && streamTypeComparisonResult == 0 && languageComparisonResult == 0;
    }

    @Override
    public int hashCode() {
        // XOR of the three field hashes; it stays consistent with equals because equal events have
        // equal fields.
        int result = mId.hashCode() ^ mStreamType.hashCode();
        result = result ^ mLanguage.hashCode();
        return result;
    }
}
