/*
 * Carries the result of a download resources request: the distinct audio track ids, plus a
 * playback error that is non-null only when the request failed.
 */
package com.amazon.video.sdk.download

import com.amazon.video.sdk.player.error.PlaybackError
import com.google.common.collect.ImmutableList

class DownloadGetDownloadRequestResourcesWrapper constructor(val audioTrackIds: ImmutableList<String>,
                                                             val error: PlaybackError?)
