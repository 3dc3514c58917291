/*
 * Holds the intent extra keys under which media arguments are stored.
 */
package com.norrivan.presentation.types

interface MediaArgsContract {
    companion object {
        const val MEDIA_ID = "media_id"
        const val MEDIA_TYPE = "media_type"
    }
}
