/*
 * Carries only a playlist id, the single detail this extras model keeps.
 */
package com.norrivan.domain.model

data class ExtrasDetails(val playlistId: String)
