package com.amazon.avod.media.downloadservice.internal

/**
 * Constants specific to EdgeDelivery Token Authentication Metrics
 */
const val EDGE_DELIVERY_TOKEN_AUTH_METRIC_PREFIX: String = "EdgeDeliveryTokenAuth:"
