/*
 * Writes the variables of TvGenresQuery as JSON name/value pairs. imageType is always sent, and
 * imageVariant is sent only when it is present.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.present
import com.norrivan.epix.now.TvGenresQuery
import com.norrivan.epix.now.type.adapter.ImageTypeEnum_ResponseAdapter
import com.norrivan.epix.now.type.adapter.ImageVariantEnum_ResponseAdapter

object TvGenresQuery_VariablesAdapter {
  fun serializeVariables(writer: JsonWriter, value: TvGenresQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    writer.name("imageType")
    // imageType has no Optional wrapper, so its key appears in every request.
    ImageTypeEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.imageType)
    // The optional variant is only written when it was explicitly set
    if (value.imageVariant is Optional.Present) {
      writer.name("imageVariant")
      // present() unwraps the Optional, and nullable() lets a Present value that holds null be
      // written as an explicit JSON null, which is distinct from leaving the key out.
      ImageVariantEnum_ResponseAdapter.nullable().present().toJson(writer, customScalarAdapters, value.imageVariant)
    }
  }
}
