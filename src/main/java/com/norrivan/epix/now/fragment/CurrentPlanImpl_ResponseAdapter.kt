/*
 * Reads and writes CurrentPlan JSON through three adapters: the top-level one loops over field
 * names and hands label and product to the nested Label and Product adapters. Each adapter
 * collects its fields into nullable locals, then builds the data class and fails through
 * missingField for any required field that never appeared. Product reads its object twice, once
 * for __typename and once, after a rewind, through the Product fragment adapter. When writing,
 * every adapter emits its fields in the order of its RESPONSE_NAMES.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
object CurrentPlanImpl_ResponseAdapter {
  object CurrentPlan : Adapter<com.norrivan.epix.now.fragment.CurrentPlan> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.CurrentPlan {
      var label: com.norrivan.epix.now.fragment.CurrentPlan.Label? = null
      var legal: String? = null
      var product: com.norrivan.epix.now.fragment.CurrentPlan.Product? = null
      while(true) {
        // selectName gives the position of a matched name in RESPONSE_NAMES, so 0 is label, 1 is
        // legal and 2 is product; any other result ends the loop.
        when(reader.selectName(RESPONSE_NAMES)) {
          // Label may be absent or a JSON null, and in both cases it stays null without error.
          0 -> label = Label.obj().nullable().fromJson(reader,
              customScalarAdapters)
          1 -> legal = StringAdapter.fromJson(reader, customScalarAdapters)
          // The true flag makes obj buffer the product object, which lets the Product adapter
          // below rewind it and read it a second time.
          2 -> product = Product.obj(true).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Unlike label, a missing legal or product fails here instead of yielding a null field.
      return com.norrivan.epix.now.fragment.CurrentPlan(
        label = label,
        legal = legal ?: missingField(reader, "legal"),
        product = product ?: missingField(reader, "product")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.CurrentPlan
    ) {
      writer.name("label")
      // A null label is written out as a JSON null instead of leaving the key out.
      Label.obj().nullable().toJson(writer, customScalarAdapters,
          value.label)
      writer.name("legal")
      StringAdapter.toJson(writer, customScalarAdapters, value.legal)
      writer.name("product")
      Product.obj(true).toJson(writer, customScalarAdapters, value.product)
    }

    /**
     * The order of these names fixes the indices matched in fromJson, so reordering them means
     * changing the branch numbers too.
     */
    val RESPONSE_NAMES: List<String> = listOf("label", "legal", "product")
  }

  object Label : Adapter<com.norrivan.epix.now.fragment.CurrentPlan.Label> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.CurrentPlan.Label {
      var text: String? = null
      while(true) {
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> text = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // An object without text fails here, even though the label around it may be null.
      return com.norrivan.epix.now.fragment.CurrentPlan.Label(
        text = text ?: missingField(reader, "text")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.CurrentPlan.Label
    ) {
      writer.name("text")
      StringAdapter.toJson(writer, customScalarAdapters, value.text)
    }

    val RESPONSE_NAMES: List<String> = listOf("text")
  }

  object Product : Adapter<com.norrivan.epix.now.fragment.CurrentPlan.Product> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.CurrentPlan.Product {
      var __typename: String? = null
      while(true) {
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // This rewind restarts the buffered product object, so the Product fragment adapter reads
      // its fields from the start, __typename included.
      reader.rewind()
      val product = ProductImpl_ResponseAdapter.Product.fromJson(reader, customScalarAdapters)
      return com.norrivan.epix.now.fragment.CurrentPlan.Product(
        __typename = __typename ?: missingField(reader, "__typename"),
        product = product
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.CurrentPlan.Product
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment's fields are written into the same object right after __typename, with no
      // nested object around them.
      ProductImpl_ResponseAdapter.Product.toJson(writer, customScalarAdapters, value.product)
    }

    val RESPONSE_NAMES: List<String> = listOf("__typename")
  }
}
