/*
 * Declares the GraphQL object type AppDeviceSettings, which implements no interfaces.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.ObjectType

class AppDeviceSettings {
  companion object {
    val type: ObjectType = ObjectType.Builder("AppDeviceSettings").build()
  }
}
