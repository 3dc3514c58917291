/*
 * Substitutes the quality level the content store reports as best available for this content, so
 * selection reuses a level already stored. The lookup runs lazily on the first selectQuality call
 * and only once. Later calls reuse the cached result or, when none was found, return the proposal
 * unchanged.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.util.PlayerDLog;

/**
 * Returns the previous session bitrate for initial quality selection.
 */
public class PreviousSessionBitrateSelectionComponent implements StreamingBitrateSelectionComponent {

    private final SmoothStreamingContentStore mContentStore;
    private ContentSessionContext mContext;

    /**
     * Whether the previous session's quality level has already been looked up.
     */
    private boolean mIsQualityLevelCached = false;
    /**
     * Stays null if the store returned nothing or the lookup failed; in either case proposals pass
     * through.
     */
    private QualityLevel mLastQualityLevel;
    
    public PreviousSessionBitrateSelectionComponent(final SmoothStreamingContentStore contentStore) {
        mContentStore = contentStore;
    }
    
    @Override
    public void initialize(final ContentSessionContext context) {
        // The store lookup and the failure log both read this context, so initialize must run
        // before selectQuality.
        mContext = context;
    }
    
    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel bitrate) {
        if (!mIsQualityLevelCached) {
            cacheLastSessionQualityLevel(state.getStream());
        }
        
        // Once a stored level is found, it replaces every later proposal regardless of buffer or
        // bandwidth.
        return (mLastQualityLevel != null) ? mLastQualityLevel : bitrate;
    }
    
    private void cacheLastSessionQualityLevel(final StreamIndex videoStreamIndex) {
        try {
            final SmoothStreamingURI baseUri = new SmoothStreamingURI(videoStreamIndex, 0);
            final SmoothStreamingURI lastUri = mContentStore.getBestQualityAvailable(mContext, baseUri);

            if (lastUri != null) {
                mLastQualityLevel = lastUri.getQualityLevel();
            }
        } catch (final ContentException ce) {
            // A content failure is only logged and never propagated to the caller.
            PlayerDLog.warnf("Failed to read existing quality level for %s", mContext.getContent());
        } finally {
            // Set in finally so that a failed or empty lookup is never retried.
            mIsQualityLevelCached = true;
        }
    }
}
