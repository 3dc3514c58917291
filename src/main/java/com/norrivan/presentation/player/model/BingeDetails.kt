/*
 * Immutable bundle of display texts, an image reference and a trigger time used to fill a binge
 * prompt.
 */
package com.norrivan.presentation.player.model

data class BingeDetails(val image: String,
                        val seriesTitle: String,
                        val episodeTitle: String,
                        val seasonAndEpisodeNumber: String,
                        val nextEpisodeContext: String,
                        val cancelContext: String,
                        val showBingeAt: Long)
