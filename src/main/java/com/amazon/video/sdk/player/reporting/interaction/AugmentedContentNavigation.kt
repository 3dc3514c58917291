/*
 * Describes a navigation to augmented content by its content type, always typed as
 * AugmentedContent; as a data class, equality compares only augmentedContentType.
 */
package com.amazon.video.sdk.player.reporting.interaction

import com.amazon.video.sdk.player.reporting.interfacebody.AugmentedContentType

data class AugmentedContentNavigation(
    val augmentedContentType: AugmentedContentType
) : Navigation(type = Interaction.NavigationType.AugmentedContent)
