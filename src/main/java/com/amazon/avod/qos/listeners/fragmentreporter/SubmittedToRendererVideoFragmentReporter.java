/*
 * Delays the reporting of video fragments until they are consumed. Download events are stored by
 * chunk index, and a later consumption of a video chunk with the same index removes and reports
 * the stored event. A consumed chunk that was never stored only logs a warning.
 */
package com.amazon.avod.qos.listeners.fragmentreporter;

import com.amazon.avod.content.event.ContentEventFragmentConsumed;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

public class SubmittedToRendererVideoFragmentReporter extends FragmentReporterBase {
    /**
     * Keyed by chunk index, so a second download of the same index replaces the earlier entry, and
     * entries for chunks that are never consumed stay in the map.
     */
    private final Map<Integer, ContentEventFragmentDownloaded> downloadedFragments = Maps.newHashMap();

    @Override
    public void onFragmentDownloaded(@Nonnull final ContentEventFragmentDownloaded fragment) {
        Preconditions.checkNotNull(fragment, "fragment");
        downloadedFragments.put(fragment.getFragmentInformationHolder().getChunkIndex(), fragment);
    }

    @Override
    public void onFragmentConsumed(@Nonnull final ContentEventFragmentConsumed consumedFragment) {
        Preconditions.checkNotNull(consumedFragment, "consumedFragment");
        if (consumedFragment.getURI().isVideo()) {
            int chunkIndex = consumedFragment.getURI().getChunkIndex();
            // Uses remove rather than get, so each download is reported at most once. For example,
            // a download of chunk 5 followed by two consumptions of chunk 5 gives one report and
            // one warning.
            final ContentEventFragmentDownloaded expectedFragment = downloadedFragments.remove(chunkIndex);
            if (expectedFragment != null) {
                reportFragment(expectedFragment);
            } else {
                PlayerDLog.warnf("Consumed fragment index %s which is not in downloaded indices", chunkIndex);
            }
        }
    }
}
