/*
 * Pairs an OVXAssetType with a path string for one asset.
 */
package com.norrivan.domain.model

data class OVXAsset(
    val type: OVXAssetType,
    val path: String
)
