/*
 * Consumes a downloaded stream by reading it into one reused 16 KiB buffer and discarding the
 * data; nothing is stored or returned. Reading stops once the expected length has been consumed or
 * the stream ends, and I/O errors are logged instead of thrown.
 */
package com.amazon.avod.sonarclientsdk.monitor.speedtest

import com.amazon.avod.util.DLog

import java.io.IOException
import java.io.InputStream

/**
 * Callback that keeps reading the downloaded stream until the expected number of bytes has been consumed
 */
class SpeedTestSaveCallback {

    companion object {
        private val MEM_TRANSFER_FRAGMENT_SIZE_BYTES = 1024 * 16
    }

    private val storage: ByteArray = ByteArray(MEM_TRANSFER_FRAGMENT_SIZE_BYTES)

    fun read(inputDataStream: InputStream, expectedStreamLength: Int) {
        DLog.logf("Speed Test file contains  " + expectedStreamLength +  " bytes to download");
        var bytesRemaining = expectedStreamLength
        var totalBytesRead = 0
        try {
            // If expectedStreamLength is zero or negative, the loop never runs and nothing is
            // read.
            while (bytesRemaining > 0) {
                var bytesToReadInThisIteration: Int
                // Each read is capped at the buffer size, so an expected 40,000 bytes is requested
                // as 16,384, then 16,384, then 7,232.
                if (bytesRemaining > storage.size) {
                    bytesToReadInThisIteration = storage.size
                } else {
                    bytesToReadInThisIteration = bytesRemaining
                }
                val bytesReadInThisIteration = inputDataStream.read(
                    storage,
                    0,
                    bytesToReadInThisIteration)
                // stream ended before the expected length was reached
                if (bytesReadInThisIteration < 0) {
                    break
                }
                // read may return fewer bytes than requested, so bytesRemaining shrinks only by
                // what actually arrived.
                bytesRemaining -= bytesReadInThisIteration
                totalBytesRead += bytesReadInThisIteration
            }
            DLog.devf("Total bytes of speed test file read: " + totalBytesRead)
        } catch (ioException: IOException) {
            // The exception is swallowed, so the caller returns normally and the failure appears
            // only in the log.
            DLog.exceptionf(ioException, "unable to save input data streams")
        }
    }
}
