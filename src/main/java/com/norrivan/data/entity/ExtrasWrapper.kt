/*
 * Wraps a single nullable playlistId string, which may be absent.
 */
package com.norrivan.data.entity

data class ExtrasWrapper(
    val playlistId: String?
)
