/*
 * Writes GetMenuQuery's single required variable, supportedAppSections, as a JSON array of strings
 * inside an object the caller opens.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.norrivan.epix.now.GetMenuQuery

object GetMenuQuery_VariablesAdapter {
  /**
   * Writes the operation variables; optional ones only when set.
   */
  fun serializeVariables(writer: JsonWriter, value: GetMenuQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    writer.name("supportedAppSections")
    // list() writes each string in order, and an empty list is still sent as [].
    StringAdapter.list().toJson(writer, customScalarAdapters, value.supportedAppSections)
  }
}
