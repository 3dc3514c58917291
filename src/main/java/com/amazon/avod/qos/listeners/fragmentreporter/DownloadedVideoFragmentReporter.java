/*
 * Reports each video fragment's heuristic metrics as soon as its download event arrives and
 * ignores consumption events.
 */
package com.amazon.avod.qos.listeners.fragmentreporter;

import com.amazon.avod.content.event.ContentEventFragmentConsumed;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class DownloadedVideoFragmentReporter extends FragmentReporterBase {

    @Override
    public void onFragmentDownloaded(@Nonnull final ContentEventFragmentDownloaded fragment) {
        // Fails fast with a NullPointerException here, before reportFragment dereferences the
        // fragment for its heuristics.
        Preconditions.checkNotNull(fragment);
        super.reportFragment(fragment);
    }

    @Override
    public void onFragmentConsumed(@Nonnull final ContentEventFragmentConsumed consumedFragment) {
        // Fragments are reported when downloaded; nothing to do on consumption.
    }
}
