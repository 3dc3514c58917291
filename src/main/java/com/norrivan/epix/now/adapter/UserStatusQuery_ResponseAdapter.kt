/*
 * Converts the JSON response of UserStatusQuery to and from its Kotlin model classes, with one
 * nested adapter object per level of the response tree. Reading descends from Data to UserStatus
 * to a list of Node, and each level accepts only the field names in its RESPONSE_NAMES. Each Node
 * reads its __typename, then rewinds and lets the union fragment adapter read the same JSON
 * object. Writing follows the same nesting and field order.
 */
package com.norrivan.epix.now.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.obj
import com.norrivan.epix.now.UserStatusQuery
import com.norrivan.epix.now.fragment.UserStatusUnionImpl_ResponseAdapter

object UserStatusQuery_ResponseAdapter {
  object Data : Adapter<UserStatusQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserStatusQuery.Data {
      var _userStatus: UserStatusQuery.UserStatus? = null
      while (true) {
        // The loop ends as soon as selectName returns anything other than 0, the only field this
        // level expects.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _userStatus = UserStatus.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If no userStatus key was read, the variable is still null and missingField is called, so
      // no Data is built.
      return UserStatusQuery.Data(
        userStatus = _userStatus ?: missingField(reader, "userStatus")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserStatusQuery.Data) {
      writer.name("userStatus")
      UserStatus.obj().toJson(writer, customScalarAdapters, value.userStatus)
    }

    /**
     * The position of a name in this list is the number selectName returns and the when branch
     * matches on.
     */
    val RESPONSE_NAMES = listOf("userStatus")
  }

  object UserStatus : Adapter<UserStatusQuery.UserStatus> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserStatusQuery.UserStatus {
      var _nodes: List<UserStatusQuery.Node>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) is passed here because Node.fromJson calls reader.rewind, which needs each
          // node object to be readable a second time.
          0 -> _nodes = Node.obj(true).list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return UserStatusQuery.UserStatus(
        nodes = _nodes ?: missingField(reader, "nodes")
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserStatusQuery.UserStatus) {
      writer.name("nodes")
      Node.obj(true).list().toJson(writer, customScalarAdapters, value.nodes)
    }

    val RESPONSE_NAMES = listOf("nodes")
  }

  object Node : Adapter<UserStatusQuery.Node> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserStatusQuery.Node {
      var _typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The union fragment is read from the start of the same object
      reader.rewind()
      val _userStatusUnion = UserStatusUnionImpl_ResponseAdapter.UserStatusUnion.fromJson(reader, customScalarAdapters)
      // __typename is required even though the union fragment has already read the object.
      return UserStatusQuery.Node(
        __typename = _typename ?: missingField(reader, "__typename"),
        userStatusUnion = _userStatusUnion
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserStatusQuery.Node) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment's fields are written with no enclosing name, so they sit in the same JSON
      // object right after __typename.
      UserStatusUnionImpl_ResponseAdapter.UserStatusUnion.toJson(writer, customScalarAdapters, value.userStatusUnion)
    }

    val RESPONSE_NAMES = listOf("__typename")
  }
}
