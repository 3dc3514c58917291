/*
 * Holds two fixed, immutable groupings of UserDownloadState: the five states of downloads still in
 * the download queue and the two deletion states.
 */
package com.amazon.avod.userdownload.internal;

import com.amazon.avod.userdownload.UserDownloadState;
import com.google.common.collect.ImmutableSet;

/**
 * Defines the base sets of download states used by download queues.
 */
public class BaseDownloadQueueFactory {

    /**
     * ERROR is included, so failed downloads are still counted as download-queue entries.
     */
    public static final ImmutableSet<UserDownloadState> DOWNLOAD_STATES = ImmutableSet
            .of(UserDownloadState.QUEUED, UserDownloadState.PAUSED, UserDownloadState.WAITING,
                    UserDownloadState.DOWNLOADING, UserDownloadState.ERROR);

    public static final ImmutableSet<UserDownloadState> DELETE_STATES = ImmutableSet
            .of(UserDownloadState.DELETING, UserDownloadState.DELETE_REQUESTED);

}
