/*
 * Converts a domain age assurance to its Android entity and maps null to null.
 */
@file:JvmName("SessionEntityKt")

package com.norrivan.data.entity

import com.norrivan.domain.model.AgeAssurance

fun AgeAssurance?.toAgeAssuranceAndroidEntity(): AgeAssuranceAndroidEntity? {
    return if (this == null) {
        null
    } else {
        // Copies user status and age bounds into an inner entity, then wraps it.
        AgeAssuranceAndroidEntity(
            AgeAssuranceEntity(userStatus, ageLower, ageUpper)
        )
    }
}
