/*
 * Checks the numeric code and domain that PlaybackErrorImpl reports for two internal error codes.
 */
package com.amazon.video.sdk.player.error

import com.amazon.avod.media.download.error.DownloadExecutionErrorCode
import com.amazon.avod.media.error.StandardErrorCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlaybackErrorImplTest {

    @Test
    fun rendererLoopingSeekErrorIsReportedWithItsCode() {
        val error = PlaybackErrorImpl(StandardErrorCode.RENDERER_LOOPING_SEEK, RuntimeEnvironment.getApplication())

        // The renderer looping-seek error keeps its own public code, 5057.
        assertEquals(5057, error.errorCode)
    }

    @Test
    fun anErroredDownloadThatCannotPlayIsReportedAsAGenericError() {
        val error = PlaybackErrorImpl(DownloadExecutionErrorCode.ERRORED_DOWNLOAD_NOT_PLAYABLE, RuntimeEnvironment.getApplication())

        // This download error has no code of its own, so it falls back to generic code 5001 in the
        // Generic domain.
        assertEquals(5001, error.errorCode)
        assertEquals(ErrorDomain.Generic, error.errorDomain)
    }
}
