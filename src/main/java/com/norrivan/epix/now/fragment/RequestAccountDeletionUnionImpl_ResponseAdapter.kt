/*
 * Parses and writes the account-deletion result union by reading __typename first and then letting
 * the matching inline fragment adapter re-read the same JSON object. RequestAccountDeletionUnion
 * rewinds the reader for OnSuccess or OnFailResult. Each of those reads __typename again, rewinds
 * once more and hands the whole object to the Success or FailResult fragment adapter. The reader
 * must be able to rewind to the start of the current object, because one object is traversed up to
 * three times. On write, the nested adapters add their fields to the object the caller has open,
 * so all fields sit side by side in one object.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.possibleTypes

@Suppress("NAME_SHADOWING")
object RequestAccountDeletionUnionImpl_ResponseAdapter {
  object RequestAccountDeletionUnion : Adapter<com.norrivan.epix.now.fragment.RequestAccountDeletionUnion> {
    val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )
    
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.RequestAccountDeletionUnion {
      var __typename: String? = null
      var onSuccess: com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnSuccess? = null
      var onFailResult: com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnFailResult? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // No inline fragment can be chosen without __typename, so this fails with
      // IllegalStateException instead of missingField.
      if (__typename == null) {
        throw IllegalStateException("__typename was not found".toString())
      }
      // Each matching inline fragment re-reads the same object from the start.
      if (possibleTypes("Success").evaluate(
            customScalarAdapters.falseVariables,
            __typename,
            customScalarAdapters.deferredFragmentIdentifiers, null)) {
          reader.rewind()
          onSuccess = OnSuccess.fromJson(reader, customScalarAdapters)
        }
      // Example: a __typename of FailResult fails the check above, leaving onSuccess null, and
      // passes this one, so only onFailResult is built. A typename matching neither check leaves
      // both branches null.
      if (possibleTypes("FailResult").evaluate(
            customScalarAdapters.falseVariables,
            __typename,
            customScalarAdapters.deferredFragmentIdentifiers, null)) {
          reader.rewind()
          onFailResult = OnFailResult.fromJson(reader, customScalarAdapters)
        }
      return com.norrivan.epix.now.fragment.RequestAccountDeletionUnion(
        __typename = __typename,
        onSuccess = onSuccess,
        onFailResult = onFailResult
      )
    }
    
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.RequestAccountDeletionUnion
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Only a branch that was read gets written, so a null branch adds nothing beyond __typename.
      if (value.onSuccess != null) {
        OnSuccess.toJson(writer, customScalarAdapters, value.onSuccess)
      }
      if (value.onFailResult != null) {
        OnFailResult.toJson(writer, customScalarAdapters, value.onFailResult)
      }
    }
  }
  
  object OnSuccess : Adapter<com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnSuccess> {
    val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )
    
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnSuccess {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The loop above has already consumed __typename, and rewinding lets the Success adapter see
      // the object from its first field.
      reader.rewind()
      val success = SuccessImpl_ResponseAdapter.Success.fromJson(reader, customScalarAdapters)
      // This check comes after the Success read, so any error from that adapter surfaces before a
      // missing __typename is reported.
      if (__typename == null) {
        missingField(reader, "__typename")
      }
      return com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnSuccess(
        __typename = __typename,
        success = success
      )
    }
    
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnSuccess
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Success writes its fields straight into this same object, after __typename.
      SuccessImpl_ResponseAdapter.Success.toJson(writer, customScalarAdapters, value.success)
    }
  }
  
  object OnFailResult : Adapter<com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnFailResult> {
    val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )
    
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnFailResult {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // This follows the same pattern as OnSuccess: rewind so that FailResult parses the object
      // from its first field.
      reader.rewind()
      val failResult = FailResultImpl_ResponseAdapter.FailResult.fromJson(reader, customScalarAdapters)
      if (__typename == null) {
        missingField(reader, "__typename")
      }
      return com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnFailResult(
        __typename = __typename,
        failResult = failResult
      )
    }
    
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.norrivan.epix.now.fragment.RequestAccountDeletionUnion.OnFailResult
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // FailResult adds its fields to the same open object instead of a nested one.
      FailResultImpl_ResponseAdapter.FailResult.toJson(writer, customScalarAdapters,
          value.failResult)
    }
  }
}
