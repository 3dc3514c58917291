/*
 * Declares the Mutation GraphQL type and the arguments ovxVersion, for appDeviceSettingsUpdate,
 * and id, for ovxLicenseRelease.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Mutation {
    companion object {
        /**
         * Only the argument name is set here; no default value is attached.
         */
        val __appDeviceSettingsUpdate_ovxVersion: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(name =
                "ovxVersion")
                .build()

        val __ovxLicenseRelease_id: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(name = "id")
                .build()

        val type: ObjectType = ObjectType.Builder(name = "Mutation")
                .build()
    }
}
