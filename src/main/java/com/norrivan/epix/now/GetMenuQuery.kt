/*
 * Describes the GraphQL query that reads the menu's app sections, limited to the section names the
 * caller passes, along with each section's name, title and icon image locations. The Apollo
 * runtime writes the one variable through serializeVariables and sends the text from document()
 * under name() and id(). It reads the reply through adapter() into Data, Menu, AppSection and
 * Image, and rootField() gives the same selection tree rooted at the Query type.
 */
package com.norrivan.epix.now

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.adapter.GetMenuQuery_ResponseAdapter
import com.norrivan.epix.now.adapter.GetMenuQuery_VariablesAdapter
import com.norrivan.epix.now.selections.GetMenuQuerySelections

data class GetMenuQuery(
  val supportedAppSections: List<String>,
) : Query<GetMenuQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      withDefaultValues: Boolean) {
    GetMenuQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = GetMenuQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.norrivan.epix.now.type.Query.type
  ).selections(
    selections = GetMenuQuerySelections.__root
  ).build()

  data class Data(
    val menu: Menu,
  ) : Query.Data

  data class Menu(
    val appSections: List<AppSection>,
  )

  data class AppSection(
    val name: String,
    val title: String,
    val images: List<Image>?,
  )

  data class Image(
    val location: String,
  )

  companion object {
    const val OPERATION_ID: String =
        "80b1854cea397e0fcc12242a8cd70d379afecaefeba6b7ee9ea70b284b5c1312"

    /**
     * Only supportedAppSections varies between calls, and the declared type [String!]! forbids a
     * null list or null entries. The image filter (icon, AR_4_4, small) is fixed in this text.
     */
    val OPERATION_DOCUMENT: String
      get() =
          "query GetMenu(\$supportedAppSections: [String!]!) { menu(supportedAppSections: \$supportedAppSections) { appSections { name title images(types: [{ type: icon aspectRatio: AR_4_4 size: small } ]) { location } } } }"

    const val OPERATION_NAME: String = "GetMenu"
  }
}
