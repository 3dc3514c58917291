/*
 * Models a GraphQL fragment's data as immutable classes: optional deletion copy and confirmation
 * blocks, each with a required disclaimer and secondary-action list plus an optional title and
 * primary action.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

/**
 * __typename holds the GraphQL type name of the selected object.
 */
data class ContinueAccountDeletion(
  val __typename: String,
  val accountDeletionCopy: AccountDeletionCopy?,
  val confirmationMessage: ConfirmationMessage?
) : Fragment.Data {
  data class AccountDeletionCopy(
    val title: String?,
    val disclaimer: String,
    val primaryAction: PrimaryAction?,
    val secondaryActions: List<SecondaryAction>
  )

  data class PrimaryAction(
    val type: String?,
    val cta: String
  )

  data class SecondaryAction(
    val cta: String,
    val type: String?
  )

  data class ConfirmationMessage(
    val title: String?,
    val disclaimer: String,
    val primaryAction: PrimaryAction1?,
    val secondaryActions: List<SecondaryAction1>
  )

  /**
   * Same fields as PrimaryAction, but a distinct type, so the two blocks' actions are not
   * interchangeable.
   */
  data class PrimaryAction1(
    val type: String?,
    val cta: String
  )

  data class SecondaryAction1(
    val cta: String,
    val type: String?
  )
}
