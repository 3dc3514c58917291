/*
 * Defines the two callbacks a fragment reporter receives, download and consumption; each
 * implementation decides at which event a fragment's metrics get reported.
 */
package com.amazon.avod.qos.listeners.fragmentreporter;

import com.amazon.avod.content.event.ContentEventFragmentConsumed;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;

import javax.annotation.Nonnull;

public interface FragmentReporter {

    /**
     * A fragment was downloaded.
     */
    void onFragmentDownloaded(@Nonnull ContentEventFragmentDownloaded fragment);

    /**
     * A fragment was consumed.
     */
    void onFragmentConsumed(@Nonnull ContentEventFragmentConsumed consumedFragment);

}
