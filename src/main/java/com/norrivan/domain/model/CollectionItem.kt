/*
 * Holds one entry of a collection: identity, text, images, playback and navigation links, and
 * metadata. Only id, title, labels, type, contentType and images lack defaults, so an item can
 * still be built from partial data.
 */
package com.norrivan.domain.model

/**
 * Omitted fields become empty strings, zero, an empty list or null. rating defaults to an empty
 * string yet accepts null, and displayConfiguration defaults to three identical poster, universal
 * device entries.
 */
data class CollectionItem(
    val id: String,
    val title: String,
    val widgetTemplateType: WidgetTemplateType = WidgetTemplateType.UNKNOWN,
    val labels: List<String>,
    val type: CollectionItemType,
    val contentType: CollectionItemType,
    val images: Images,
    val description: String = "",
    val displayConfiguration: DisplayConfiguration = DisplayConfiguration(
        DeviceDisplayConfiguration(
            ImageType.POSTER, DisplayType.UNIVERSAL
        ),
        DeviceDisplayConfiguration(
            ImageType.POSTER, DisplayType.UNIVERSAL
        ),
        DeviceDisplayConfiguration(
            ImageType.POSTER, DisplayType.UNIVERSAL
        )
    ),
    val synopsis: String = "",
    val releaseYear: Int = 0,
    val years: String = "",
    val duration: Double = 0.0,
    val rating: String? = "",
    val shortName: String = "",
    val trailerUrl: String = "",
    val playlistId: String = "",
    val playDeepLink: String = "",
    val navigateDeepLink: String = "",
    val action: String = "",
    val promotionalMessage: String = "",
    val collectionShortname: String = "",
    val genres: List<String> = emptyList(),
    val seasonsEpisodesTitle: String = "",
    val collectionTitle: String = "",
    val imdbData: ImdbData? = null,
    val descriptiveAudio: DescriptiveAudioData? = null
)
