/*
 * Marks an object as uninitialized and supplies the message reported when it is accessed.
 */
package com.amazon.video.sdk.player.util

internal interface UninitializedInstance {
    val errorMessage: String
}
