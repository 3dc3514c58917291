/*
 * Converts account deletion preview responses between JSON and the union fragment model. The union
 * adapter first reads __typename. For each branch whose type condition matches, it rewinds the
 * reader and hands the whole object to that branch's adapter. The branch adapter reads __typename
 * again and rewinds once more, so the nested fragment adapter sees every field of the same flat
 * object. Writing emits __typename, then the fields of each non-null branch into one object.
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

object PreviewAccountDeletionUnionImpl_ResponseAdapter {
  object PreviewAccountDeletionUnion : Adapter<com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion> {
    /**
     * Only __typename is selected; any other name, or the end of the object, makes selectName
     * return a non-zero value and ends the loop, leaving the other fields for the branch adapters
     * after rewind.
     */
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion {
      var _OnContinueAccountDeletion: com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnContinueAccountDeletion? = null
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A response without __typename fails here with IllegalStateException, before either branch
      // is tried, because both type conditions depend on it.
      val __typename_ : String = __typename ?: throw IllegalStateException("__typename was not found")
      // Filled only when __typename_ is CancelSubscriptionFirst; for example, __typename
      // "ContinueAccountDeletion" leaves this null and fills the second branch instead.
      val _onCancelSubscriptionFirst : com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnCancelSubscriptionFirst?
      if (possibleTypes("CancelSubscriptionFirst").evaluate(
              customScalarAdapters.falseVariables, __typename_,
              customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // The loop above has already consumed __typename, so the branch adapter must restart from
        // the beginning of the object to read its fields.
        reader.rewind()
        _onCancelSubscriptionFirst = OnCancelSubscriptionFirst.fromJson(
            reader, customScalarAdapters)
      } else {
        _onCancelSubscriptionFirst = null
      }
      // No else branch is needed here because _OnContinueAccountDeletion starts out as null.
      if (possibleTypes("ContinueAccountDeletion").evaluate(
              customScalarAdapters.falseVariables, __typename_,
              customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        _OnContinueAccountDeletion = OnContinueAccountDeletion.fromJson(reader,
            customScalarAdapters)
      }

      // If __typename matches neither condition, both branches stay null and only the type name is
      // kept.
      return com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion(
        __typename_,
        _onCancelSubscriptionFirst,
        _OnContinueAccountDeletion
      )
    }

    /**
     * Writes into an object the caller has already opened; no beginObject or endObject is emitted
     * here.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Each non-null branch appends its fields to this same object, so branch fields end up flat
      // beside __typename rather than nested.
      if (value.onCancelSubscriptionFirst != null)
      OnCancelSubscriptionFirst.toJson(writer,
          customScalarAdapters, value.onCancelSubscriptionFirst)
      if (value.onContinueAccountDeletion != null)
      OnContinueAccountDeletion.toJson(writer,
          customScalarAdapters, value.onContinueAccountDeletion)

    }
  }

  /**
   * Builds the CancelSubscriptionFirst branch from the same object the union adapter read, pairing
   * __typename with the parsed CancelSubscriptionFirst fragment.
   */
  object OnCancelSubscriptionFirst : Adapter<com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnCancelSubscriptionFirst> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnCancelSubscriptionFirst {
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Rewinding lets the fragment adapter start from the object's first field, including the
      // field where the loop stopped.
      reader.rewind()
      val _cancelSubscriptionFirst = CancelSubscriptionFirstImpl_ResponseAdapter.CancelSubscriptionFirst.fromJson(reader,
          customScalarAdapters)
      // An absent __typename is reported through missingField, and only after the nested fragment
      // has already been parsed.
      return com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnCancelSubscriptionFirst(
        __typename = __typename ?: missingField(reader, "__typename"),
        cancelSubscriptionFirst = _cancelSubscriptionFirst
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnCancelSubscriptionFirst
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      // The fragment's fields follow __typename in the same object, matching how fromJson reads
      // them from one flat object.
      CancelSubscriptionFirstImpl_ResponseAdapter.CancelSubscriptionFirst.toJson(writer,
          customScalarAdapters, value.cancelSubscriptionFirst)
    }
  }

  /**
   * Follows the same read-rewind-delegate steps as OnCancelSubscriptionFirst, using the
   * ContinueAccountDeletion fragment adapter instead.
   */
  object OnContinueAccountDeletion : Adapter<com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnContinueAccountDeletion> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnContinueAccountDeletion {
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Without this rewind, the fragment adapter would begin after __typename and miss any fields
      // that came before it.
      reader.rewind()
      val _continueAccountDeletion = ContinueAccountDeletionImpl_ResponseAdapter.ContinueAccountDeletion.fromJson(reader,
          customScalarAdapters)
      return com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnContinueAccountDeletion(
        __typename = __typename ?: missingField(reader, "__typename"),
        continueAccountDeletion = _continueAccountDeletion
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.PreviewAccountDeletionUnion.OnContinueAccountDeletion
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      ContinueAccountDeletionImpl_ResponseAdapter.ContinueAccountDeletion.toJson(writer,
          customScalarAdapters, value.continueAccountDeletion)
    }
  }
}
