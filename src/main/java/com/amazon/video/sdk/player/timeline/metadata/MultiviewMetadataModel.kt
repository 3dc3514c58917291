/*
 * Marker type with no members, referenced as FeatureMetadata's optional multiview metadata.
 */
package com.amazon.video.sdk.player.timeline.metadata

interface MultiviewMetadataModel
