package com.amazon.avod.content.event

/**
 * This event can be used to trigger generation of the clustering label event.
 */
class GenerateNetworkClusterLabelEvent {
}
