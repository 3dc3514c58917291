/*
 * Checks that the fragment at one URI is still held in the session's fragment store, and reports a
 * weak failure when it is not. The session and URI are fixed at construction, so the check can be
 * repeated any number of times.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.playback.sampling.FragmentHeapCheckerInfo;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class FragmentHeapCheckerInfoImpl implements FragmentHeapCheckerInfo {
    public final ContentSessionContext mSessionContext;
    public final SmoothStreamingURI mSSURI;

    public FragmentHeapCheckerInfoImpl(@Nonnull final ContentSessionContext sessionContext, @Nonnull final SmoothStreamingURI uri) {
        mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
        mSSURI = Preconditions.checkNotNull(uri, "uri");
    }

    @Override
    public void verifyFragmentIsPresentInHeap() {
        final SmoothStreamingContentStore smoothStreamingContentStore = mSessionContext.getFragmentStore();
        // When the session has no fragment store, the check passes without reporting anything.
        if (smoothStreamingContentStore != null) {
            if (!smoothStreamingContentStore.isFragmentAvailable(mSessionContext, mSSURI)) {
                // The URI is formatted into the failure message to identify the missing fragment.
                Preconditions2.failWeakly("FragmentHeapChecker failed %s", mSSURI);
            }
        }
    }
}
