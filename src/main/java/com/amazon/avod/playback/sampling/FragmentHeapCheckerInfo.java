package com.amazon.avod.playback.sampling;

/**
 * Information used to check that a fragment is still present in the heap.
 */
public interface FragmentHeapCheckerInfo {

    /**
     * Verifies that the fragment is present in the heap.
     */
    void verifyFragmentIsPresentInHeap();
}
