package com.amazon.avod.clickstream;

/**
 * Provides standard ref marker information for clickstream events and the UI views that
 * need to consume them. This class is responsible for providing content path ref markers and page
 * actions.
 */
@Deprecated
public interface RefMarkerSource {
    /**
     * Ref marker of the content path, paired with getPageAction.
     */
    String getRefMarker();

    PageAction getPageAction();
}
