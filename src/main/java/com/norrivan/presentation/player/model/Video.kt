/*
 * Describes one playable video: a required stream URL, optional subtitle and audio URLs, and
 * tracking off by default.
 */
package com.norrivan.presentation.player.model

data class Video(val videoUrl: String,
                 val subtitleUrl: String? = null,
                 val audioUrl: String? = null,
                 val trackable: Boolean = false,
                 val trackingId: String? = null)
