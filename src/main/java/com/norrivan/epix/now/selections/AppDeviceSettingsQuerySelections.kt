/*
 * Describes, as a static tree, which fields the app-device-settings query reads: the non-null
 * appDeviceSettings object and, inside it, its non-null ovxVersion enum.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.AppDeviceSettings
import com.norrivan.epix.now.type.OvxVersionEnum

object AppDeviceSettingsQuerySelections {
  /**
   * Declared before __root because object properties initialize top-down and __root reads this
   * list while it is built.
   */
  private val __appDeviceSettings: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "ovxVersion",
      type = OvxVersionEnum.type.notNull()
    ).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "appDeviceSettings",
      type = AppDeviceSettings.type.notNull()
    ).selections(__appDeviceSettings).build()
  )
}
