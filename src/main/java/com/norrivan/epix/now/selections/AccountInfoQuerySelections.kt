/*
 * Declares the selection tree for the account info query as Apollo compiled fields. The root field
 * accountInfo is non-null and selects requiredActions, and each action selects five non-null
 * fields. Object properties initialize in textual order, so each inner list is declared before the
 * builder that passes it to selections(). Reordering them would hand a not-yet-initialized list to
 * the builder.
 */
package com.norrivan.epix.now.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.AccountInfo
import com.norrivan.epix.now.type.AccountInfoRequiredUserActionTypeEnum
import com.norrivan.epix.now.type.GraphQLString
import com.norrivan.epix.now.type.RequiredUserAction

@Suppress(
  "UNCHECKED_CAST",
  "RedundantVisibilityModifier",
)
object AccountInfoQuerySelections {
  /**
   * __typename is selected along with the four data fields, so each action carries its concrete
   * type name.
   */
  private val __requiredActions: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "__typename",
          type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
          name = "type",
          type = AccountInfoRequiredUserActionTypeEnum.type.notNull()
      ).build(),
      CompiledField.Builder(
          name = "title",
          type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
          name = "description",
          type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
          name = "cta",
          type = GraphQLString.type.notNull()
      ).build()
  )

  private val __accountInfo: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "requiredActions",
          type = RequiredUserAction.type.notNull().list()
      )
      .selections(__requiredActions)
      .build()
  )

  /**
   * __root is the only public member and is the entry point for the whole tree.
   */
  val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "accountInfo",
          type = AccountInfo.type.notNull()
      )
      .selections(__accountInfo)
      .build()
  )
}
