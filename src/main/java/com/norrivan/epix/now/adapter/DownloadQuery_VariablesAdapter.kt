/*
 * Writes DownloadQuery's variables: the required identifier string on every call, then context
 * only when it is Optional.Present.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.present
import com.norrivan.epix.now.DownloadQuery

object DownloadQuery_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: DownloadQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    writer.name("identifier")
    StringAdapter.toJson(writer, customScalarAdapters, value.identifier)
    // If context is Absent, the key is left out, which GraphQL treats differently from
    // Present(null); Present(null) is written as "context": null.
    if (value.context is Optional.Present) {
      writer.name("context")
      // present() unwraps the Optional, and nullable() lets its value be null.
      StringAdapter.nullable().present().toJson(writer, customScalarAdapters, value.context)
    }
  }
}
