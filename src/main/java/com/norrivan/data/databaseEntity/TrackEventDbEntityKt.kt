/*
 * Copies each field of a domain track event into a new Room row, leaving id at 0 so Room generates
 * the key.
 */
package com.norrivan.data.databaseEntity

import com.norrivan.domain.model.DomainTrackEventDB

fun DomainTrackEventDB.toTrackEventDbEntity(): TrackEventDbEntity {
    return TrackEventDbEntity(
        screen = this.screen,
        eventName = this.eventName,
        resourceId = this.resourceId,
        eventTimestamp = this.eventTimestamp,
        cta = this.cta
    )
}
