/*
 * Names the three kinds of download that a failover rule can be limited to.
 */
package com.amazon.avod.content.urlvending;

/**
 * The kind of object a download fetches.
 */
public enum DownloadType {
    MANIFEST,
    INIT_FRAGMENT,
    FRAGMENT
}
