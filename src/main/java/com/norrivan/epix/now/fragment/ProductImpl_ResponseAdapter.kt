/*
 * Converts the Product fragment between its Kotlin value and GraphQL response JSON. Product reads
 * four fields and hands the nested price object to Price through obj(), which opens and closes
 * that inner JSON object around Price's own field loop. Neither adapter begins or ends its own
 * object, so the reader must already be inside the object and the writer must already have it
 * open. Reading checks every field after the loop, so one absent field fails the whole parse.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj

@Suppress("NAME_SHADOWING")
object ProductImpl_ResponseAdapter {
  object Product : Adapter<com.norrivan.epix.now.fragment.Product> {
    /**
     * selectName returns an index into this list, so the order here must match the branches of the
     * when in fromJson.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "externalIdentifier",
      "name",
      "displayBillingCycle",
      "price"
    )
    
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Product {
      var externalIdentifier: String? = null
      var name: String? = null
      var displayBillingCycle: String? = null
      var price: com.norrivan.epix.now.fragment.Product.Price? = null
      // Fields may arrive in any order, and the loop ends once selectName gives an index that no
      // branch below handles.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> externalIdentifier = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> displayBillingCycle = StringAdapter.fromJson(reader, customScalarAdapters)
          // obj() wraps Price so that the begin and end of the nested JSON object are consumed
          // around its field loop.
          3 -> price = Price.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // missingField throws, so a null left here never reaches the constructor.
      if (externalIdentifier == null) {
        missingField(reader, "externalIdentifier")
      }
      if (name == null) {
        missingField(reader, "name")
      }
      if (displayBillingCycle == null) {
        missingField(reader, "displayBillingCycle")
      }
      if (price == null) {
        missingField(reader, "price")
      }
      return com.norrivan.epix.now.fragment.Product(
        externalIdentifier = externalIdentifier,
        name = name,
        displayBillingCycle = displayBillingCycle,
        price = price
      )
    }
    
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.Product
    ) {
      writer.name("externalIdentifier")
      StringAdapter.toJson(writer, customScalarAdapters, value.externalIdentifier)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("displayBillingCycle")
      StringAdapter.toJson(writer, customScalarAdapters, value.displayBillingCycle)
      writer.name("price")
      // obj() writes the braces around price's single field, so the output nests formattedAmount
      // inside a price object.
      Price.obj().toJson(writer, customScalarAdapters, value.price)
    }
  }
  
  object Price : Adapter<com.norrivan.epix.now.fragment.Product.Price> {
    val RESPONSE_NAMES: List<String> = listOf(
      "formattedAmount"
    )
    
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.Product.Price {
      var formattedAmount: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> formattedAmount = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A price object without formattedAmount, such as an empty one, fails here instead of
      // yielding an empty Price.
      if (formattedAmount == null) {
        missingField(reader, "formattedAmount")
      }
      return com.norrivan.epix.now.fragment.Product.Price(
        formattedAmount = formattedAmount
      )
    }
    
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.Product.Price
    ) {
      writer.name("formattedAmount")
      StringAdapter.toJson(writer, customScalarAdapters, value.formattedAmount)
    }
  }
}
