/*
 * Converts the AlternativePlan fragment between JSON and Kotlin objects, with one adapter for the
 * plan and one each for its label and product. The plan adapter reads fields by name in any order
 * and hands nested objects to the Label and Product adapters and the direction to the enum
 * adapter. It then fails if a required field never appeared. The Product adapter reads its object
 * twice, first for __typename and then through the product fragment's own adapter, so the plan
 * adapter must give it a buffered object.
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
import com.norrivan.epix.now.type.ChangePlanDirectionEnum
import com.norrivan.epix.now.type.adapter.ChangePlanDirectionEnum_ResponseAdapter

object AlternativePlanImpl_ResponseAdapter {
  object AlternativePlan : Adapter<com.norrivan.epix.now.fragment.AlternativePlan> {
    /**
     * Each name's index here is the branch number in fromJson's when, so reordering this list
     * changes which variable a key is stored in.
     */
    val RESPONSE_NAMES: List<String> = listOf("label", "legal", "product",
        "changeDirection")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.AlternativePlan {
      var label: com.norrivan.epix.now.fragment.AlternativePlan.Label? = null
      var legal: String? = null
      var product: com.norrivan.epix.now.fragment.AlternativePlan.Product? = null
      var changeDirection: ChangePlanDirectionEnum? = null
      // Keys may arrive in any order, and a repeated key overwrites the earlier value; the loop
      // stops once selectName returns anything other than 0 to 3.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> label = AlternativePlanImpl_ResponseAdapter.Label.obj().nullable().fromJson(reader, customScalarAdapters)
          1 -> legal = StringAdapter.fromJson(reader, customScalarAdapters)
          // obj(true) buffers the product object so that Product.fromJson can rewind and read it a
          // second time for the fragment fields.
          2 -> product = AlternativePlanImpl_ResponseAdapter.Product.obj(true).fromJson(reader, customScalarAdapters)
          3 -> changeDirection =
              ChangePlanDirectionEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // label is not checked because its type is nullable. missingField never returns, which is
      // what lets legal, product and changeDirection be passed on as non-null.
      if (legal == null) missingField(reader, "legal")
      if (product == null) missingField(reader, "product")
      if (changeDirection == null) missingField(reader, "changeDirection")
      return com.norrivan.epix.now.fragment.AlternativePlan(
        label = label,
        legal = legal,
        product = product,
        changeDirection = changeDirection
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.AlternativePlan
    ) {
      // Writes all four fields in list order, writing label as JSON null when it is absent, with
      // the same adapter wrappers that fromJson uses.
      writer.name("label")
      AlternativePlanImpl_ResponseAdapter.Label.obj().nullable().toJson(writer,
          customScalarAdapters, value.label)
      writer.name("legal")
      StringAdapter.toJson(writer, customScalarAdapters, value.legal)
      writer.name("product")
      AlternativePlanImpl_ResponseAdapter.Product.obj(true).toJson(writer, customScalarAdapters,
          value.product)
      writer.name("changeDirection")
      ChangePlanDirectionEnum_ResponseAdapter.toJson(writer, customScalarAdapters,
          value.changeDirection)
    }
  }

  object Label : Adapter<com.norrivan.epix.now.fragment.AlternativePlan.Label> {
    val RESPONSE_NAMES: List<String> = listOf("text")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.AlternativePlan.Label {
      var text: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> text = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // An object without a text key fails here instead of producing a Label.
      if (text == null) missingField(reader, "text")
      return com.norrivan.epix.now.fragment.AlternativePlan.Label(
        text = text
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.AlternativePlan.Label
    ) {
      writer.name("text")
      StringAdapter.toJson(writer, customScalarAdapters, value.text)
    }
  }

  object Product : Adapter<com.norrivan.epix.now.fragment.AlternativePlan.Product> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.AlternativePlan.Product {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Read the same object again for the fragment fields.
      reader.rewind()

      // The product adapter sees the whole object again, __typename included, and reads its own
      // fields from it; __typename is checked only after this read.
      val product = ProductImpl_ResponseAdapter.Product.fromJson(reader, customScalarAdapters)
      if (__typename == null) missingField(reader, "__typename")
      return com.norrivan.epix.now.fragment.AlternativePlan.Product(
        __typename = __typename,
        product = product
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.AlternativePlan.Product
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      // No new object is opened here, so the fragment's fields are written into the same JSON
      // object right after __typename.
      ProductImpl_ResponseAdapter.Product.toJson(writer, customScalarAdapters, value.product)
    }
  }
}
