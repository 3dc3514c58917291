/*
 * Turns the JSON of a menu response into GetMenuQuery models and writes them back, with one
 * adapter object per nesting level. Data hands the "menu" object to Menu, Menu hands each element
 * of "appSections" to AppSection, and AppSection hands each element of "images" to Image. Each
 * fromJson collects fields into local nullable variables in a loop and builds the model only after
 * the loop ends, so keys may arrive in any order. Each toJson writes the same keys in a fixed
 * order.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.GetMenuQuery

object GetMenuQuery_ResponseAdapter {
  object Data : Adapter<GetMenuQuery.Data> {
    /**
     * The loop runs until selectName gives no index from RESPONSE_NAMES; if "menu" appeared twice,
     * the later value would overwrite the earlier one.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetMenuQuery.Data {
      var _menu: GetMenuQuery.Menu? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _menu = Menu.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing "menu" key makes missingField raise an error rather than build a Data without a
      // menu.
      return GetMenuQuery.Data(
        menu = _menu ?: missingField(reader, "menu")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetMenuQuery.Data) {
      writer.name("menu")
      Menu.obj().toJson(writer, customScalarAdapters, value.menu)
    }

    val RESPONSE_NAMES: List<String> = listOf(
      "menu"
    )
  }

  object Menu : Adapter<GetMenuQuery.Menu> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetMenuQuery.Menu {
      var _appSections: List<GetMenuQuery.AppSection>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // list() reads a JSON array and applies AppSection to every element, with obj() opening
          // and closing each object; an empty array gives an empty list, not a missing field.
          0 -> _appSections = AppSection.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetMenuQuery.Menu(
        appSections = _appSections ?: missingField(reader, "appSections")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetMenuQuery.Menu) {
      writer.name("appSections")
      AppSection.obj().list().toJson(writer, customScalarAdapters, value.appSections)
    }

    val RESPONSE_NAMES: List<String> = listOf(
      "appSections"
    )
  }

  object AppSection : Adapter<GetMenuQuery.AppSection> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetMenuQuery.AppSection {
      var _name: String? = null
      var _title: String? = null
      var _images: List<GetMenuQuery.Image>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _title = StringAdapter.fromJson(reader, customScalarAdapters)
          // Unlike name and title, images goes through nullable(), so a JSON null or an absent key
          // both leave images null, while a missing name or title ends in missingField below.
          2 -> _images = Image.obj().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetMenuQuery.AppSection(
        name = _name ?: missingField(reader, "name"),
        title = _title ?: missingField(reader, "title"),
        images = _images
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetMenuQuery.AppSection) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("images")
      Image.obj().list().nullable().toJson(writer, customScalarAdapters, value.images)
    }

    /**
     * These positions are the indices the when in fromJson matches: "name" is 0, "title" 1,
     * "images" 2, so reordering this list without the branches would fill the wrong fields.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "name",
      "title",
      "images"
    )
  }

  object Image : Adapter<GetMenuQuery.Image> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetMenuQuery.Image {
      var _location: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _location = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetMenuQuery.Image(
        location = _location ?: missingField(reader, "location")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetMenuQuery.Image) {
      writer.name("location")
      StringAdapter.toJson(writer, customScalarAdapters, value.location)
    }

    val RESPONSE_NAMES: List<String> = listOf(
      "location"
    )
  }
}
