/*
 * A ref-marker source whose page action can be replaced after it is created.
 */
package com.amazon.avod.clickstream;

/**
 * A {@link RefMarkerSource} whose page action can be set, e.g. through
 * {@link com.amazon.avod.clickstream.util.RefMarkerUtils#setPageAction(Object, PageAction)}.
 */
@Deprecated
public interface RefMarkable extends RefMarkerSource {
    void setPageAction(PageAction pageAction);
}
