/*
 * Copies media arguments into an intent's extras under the contract keys.
 */
package com.norrivan.presentation.types

import android.content.Intent

fun MediaArgsContract.putExtra(intent: Intent) {
    (this as? MediaArgs)?.let {
        intent.putExtra(MediaArgsContract.MEDIA_ID, it.id)
        intent.putExtra(MediaArgsContract.MEDIA_TYPE, it.detailsType.name)
    }
}
