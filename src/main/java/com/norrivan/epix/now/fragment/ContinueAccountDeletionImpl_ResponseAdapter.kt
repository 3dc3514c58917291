/*
 * Converts the ContinueAccountDeletion fragment model to and from Apollo JSON, with one adapter
 * object per nested type. The top-level adapter reads __typename plus two optional sections,
 * accountDeletionCopy and confirmationMessage. Each section hands its primary action and its list
 * of secondary actions to a further adapter. Every fromJson reads fields by their index in its
 * RESPONSE_NAMES list, keeps the last value seen for each field, then builds the model and fails
 * on missing required fields. Every toJson writes the same fields in list order.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

public object ContinueAccountDeletionImpl_ResponseAdapter {
  // The nested adapter objects shadow the fragment types, so the model types are fully qualified.
  public object ContinueAccountDeletion :
      Adapter<com.norrivan.epix.now.fragment.ContinueAccountDeletion> {
    /**
     * selectName returns a position in this list, and position 0 feeds the first when branch;
     * reordering the list without reordering the branches would store values in the wrong fields.
     */
    public val RESPONSE_NAMES: List<String> = listOf("__typename", "accountDeletionCopy",
        "confirmationMessage")

    /**
     * Accepts fields in whatever order the JSON gives them and stops once selectName returns a
     * value outside 0..2. If a field repeats, the later value wins. No beginObject is called here,
     * so the reader must already be inside the fragment's object.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ContinueAccountDeletion {
      var __typename: String? = null
      var accountDeletionCopy: com.norrivan.epix.now.fragment.ContinueAccountDeletion.AccountDeletionCopy? = null
      var confirmationMessage: com.norrivan.epix.now.fragment.ContinueAccountDeletion.ConfirmationMessage? = null

      while (true) {
        // selectName maps the next name to its position in RESPONSE_NAMES, for example
        // confirmationMessage gives 2; any other result ends the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          // Here the bare names AccountDeletionCopy and ConfirmationMessage resolve to the sibling
          // adapter objects. obj() makes them read a nested JSON object, and nullable() turns a
          // JSON null into null.
          1 -> accountDeletionCopy =
              AccountDeletionCopy.obj().nullable().fromJson(reader, customScalarAdapters)
          2 -> confirmationMessage =
              ConfirmationMessage.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // __typename is the only required field at this level; if it never appeared, missingField
      // fails with its name and no model is built. Absent sections stay null.
      return com.norrivan.epix.now.fragment.ContinueAccountDeletion(
        __typename = __typename ?: missingField(reader, "__typename"),
        accountDeletionCopy = accountDeletionCopy,
        confirmationMessage = confirmationMessage
      )
    }

    /**
     * Writes the three fields in RESPONSE_NAMES order without opening or closing an object, so the
     * caller must wrap the output; null sections are written as JSON null rather than left out.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ContinueAccountDeletion,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      writer.name("accountDeletionCopy")
      AccountDeletionCopy.obj().nullable().toJson(writer, customScalarAdapters,
          value.accountDeletionCopy)

      writer.name("confirmationMessage")
      ConfirmationMessage.obj().nullable().toJson(writer, customScalarAdapters,
          value.confirmationMessage)
    }
  }

  /**
   * Adapter for the accountDeletionCopy section: an optional title, a required disclaimer, an
   * optional primary action and a required list of secondary actions.
   */
  public object AccountDeletionCopy :
      Adapter<com.norrivan.epix.now.fragment.ContinueAccountDeletion.AccountDeletionCopy> {
    public val RESPONSE_NAMES: List<String> = listOf("title", "disclaimer", "primaryAction",
        "secondaryActions")

    /**
     * title may be null or absent, but disclaimer and secondaryActions must appear or missingField
     * fails. An empty JSON array for secondaryActions is accepted and gives an empty list, because
     * a field counts as missing only if it was never seen.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ContinueAccountDeletion.AccountDeletionCopy {
      var title: String? = null
      var disclaimer: String? = null
      var primaryAction: com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction? = null
      var secondaryActions: List<com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> disclaimer = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> primaryAction =
              PrimaryAction.obj().nullable().fromJson(reader, customScalarAdapters)
          // list() without nullable() means every element is read as an object; the list itself
          // may be empty.
          3 -> secondaryActions =
              SecondaryAction.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.ContinueAccountDeletion.AccountDeletionCopy(
        title = title,
        disclaimer = disclaimer ?: missingField(reader, "disclaimer"),
        primaryAction = primaryAction,
        secondaryActions = secondaryActions ?: missingField(reader, "secondaryActions")
      )
    }

    /**
     * Follows the same field order as fromJson; the secondary action list is written element by
     * element through the SecondaryAction adapter.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ContinueAccountDeletion.AccountDeletionCopy,
    ) {
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)

      writer.name("disclaimer")
      StringAdapter.toJson(writer, customScalarAdapters, value.disclaimer)

      writer.name("primaryAction")
      PrimaryAction.obj().nullable().toJson(writer, customScalarAdapters,
          value.primaryAction)

      writer.name("secondaryActions")
      SecondaryAction.obj().list().toJson(writer, customScalarAdapters,
          value.secondaryActions)
    }
  }

  public object PrimaryAction :
      Adapter<com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction> {
    /**
     * The order is type then cta, the reverse of SecondaryAction, so index 0 means type here but
     * cta there.
     */
    public val RESPONSE_NAMES: List<String> = listOf("type", "cta")

    /**
     * cta is required and type optional; an object that carries only a type fails at missingField
     * for cta.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction {
      var type: String? = null
      var cta: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> type = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction(
        type = type,
        cta = cta ?: missingField(reader, "cta")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction,
    ) {
      writer.name("type")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.type)

      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
    }
  }

  public object SecondaryAction :
      Adapter<com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction> {
    /**
     * cta is listed first, so selectName returns 0 for cta and 1 for type.
     */
    public val RESPONSE_NAMES: List<String> = listOf("cta", "type")

    /**
     * Same rules as PrimaryAction with the indices swapped: a missing cta fails, and a missing
     * type leaves null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction {
      var cta: String? = null
      var type: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> type = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction(
        cta = cta ?: missingField(reader, "cta"),
        type = type
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction,
    ) {
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)

      writer.name("type")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.type)
    }
  }

  /**
   * Same field layout and rules as AccountDeletionCopy, but it builds ConfirmationMessage and uses
   * the PrimaryAction1 and SecondaryAction1 adapters, since the model gives this section its own
   * action types.
   */
  public object ConfirmationMessage :
      Adapter<com.norrivan.epix.now.fragment.ContinueAccountDeletion.ConfirmationMessage> {
    public val RESPONSE_NAMES: List<String> = listOf("title", "disclaimer", "primaryAction",
        "secondaryActions")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ContinueAccountDeletion.ConfirmationMessage {
      var title: String? = null
      var disclaimer: String? = null
      var primaryAction: com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction1? = null
      var secondaryActions: List<com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction1>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> disclaimer = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> primaryAction =
              PrimaryAction1.obj().nullable().fromJson(reader, customScalarAdapters)
          3 -> secondaryActions =
              SecondaryAction1.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // disclaimer and secondaryActions fail through missingField when absent; title and
      // primaryAction stay null.
      return com.norrivan.epix.now.fragment.ContinueAccountDeletion.ConfirmationMessage(
        title = title,
        disclaimer = disclaimer ?: missingField(reader, "disclaimer"),
        primaryAction = primaryAction,
        secondaryActions = secondaryActions ?: missingField(reader, "secondaryActions")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ContinueAccountDeletion.ConfirmationMessage,
    ) {
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)

      writer.name("disclaimer")
      StringAdapter.toJson(writer, customScalarAdapters, value.disclaimer)

      writer.name("primaryAction")
      PrimaryAction1.obj().nullable().toJson(writer, customScalarAdapters,
          value.primaryAction)

      writer.name("secondaryActions")
      SecondaryAction1.obj().list().toJson(writer, customScalarAdapters,
          value.secondaryActions)
    }
  }

  /**
   * Field-for-field copy of PrimaryAction that builds the PrimaryAction1 model, so a change to one
   * shape has to be made in both adapters.
   */
  public object PrimaryAction1 :
      Adapter<com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction1> {
    public val RESPONSE_NAMES: List<String> = listOf("type", "cta")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction1 {
      var type: String? = null
      var cta: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> type = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction1(
        type = type,
        cta = cta ?: missingField(reader, "cta")
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ContinueAccountDeletion.PrimaryAction1,
    ) {
      writer.name("type")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.type)

      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)
    }
  }

  /**
   * Matches SecondaryAction but builds the SecondaryAction1 model: cta at index 0 is required, and
   * type at index 1 is optional.
   */
  public object SecondaryAction1 :
      Adapter<com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction1> {
    public val RESPONSE_NAMES: List<String> = listOf("cta", "type")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction1 {
      var cta: String? = null
      var type: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> cta = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> type = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction1(
        cta = cta ?: missingField(reader, "cta"),
        type = type
      )
    }

    /**
     * Writes cta then type; a null type is emitted as JSON null.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.norrivan.epix.now.fragment.ContinueAccountDeletion.SecondaryAction1,
    ) {
      writer.name("cta")
      StringAdapter.toJson(writer, customScalarAdapters, value.cta)

      writer.name("type")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.type)
    }
  }
}
