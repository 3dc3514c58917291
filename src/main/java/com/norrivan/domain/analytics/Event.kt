/*
 * Gives all analytics events one common shape: each exposes the EventName it reports.
 */
package com.norrivan.domain.analytics

/**
 * An analytics event; its name says which kind it is.
 */
interface Event {
    val name: EventName
}
