package com.amazon.avod.aavpui.feature.dataprovider

/**
 * Represents the resource type for a [PlaybackResourceDataModel].
 */
interface PlaybackResourceType
