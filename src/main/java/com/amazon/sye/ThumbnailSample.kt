/*
 * Turns a thumbnail sample's bytes into a Bitmap by copying dataLength bytes into an array and
 * decoding them.
 */
package com.amazon.sye

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

fun ThumbnailSample.bitmap(): Bitmap? {
    val byteArray = ByteArray(dataLength.toInt())
    copyToByteArray(byteArray)
    return byteArray.let {
        val bitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
        // BitmapFactory returns null for data it cannot decode; that null is logged and returned
        // to the caller.
        if (bitmap == null) {
            Log.w(ThumbnailSample::class.java.name, "The image could not be decoded by BitmapFactory.")
        }
        bitmap
    }
}
