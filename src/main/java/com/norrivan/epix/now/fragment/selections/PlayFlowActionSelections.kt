/*
 * Selects a play-flow action according to its concrete type. __root asks for __typename and then
 * offers ten inline fragments, one per handled action type, and each one pulls in that type's own
 * fragment selections. A response object matches only the branch whose possibleTypes contains its
 * __typename, so only that type's fields are read. The branch lists sit above __root because
 * __root references them and the object initialises its properties top to bottom.
 */
package com.norrivan.epix.now.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.notNull
import com.norrivan.epix.now.type.GraphQLString

internal object PlayFlowActionSelections {
  /**
   * Each __onX list has the same shape: __typename, then a fragment on that single type that
   * delegates to the matching XSelections.__root. Supporting another action type means adding both
   * such a list and a matching branch in __root. This branch leads into
   * PlayContentSelections.__root, the largest nested selection.
   */
  private val __onPlayContent: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "PlayContent",
        possibleTypes = listOf("PlayContent")
    ).selections(PlayContentSelections.__root).build()
  )

  /**
   * ShowNotice fields come from ShowNoticeSelections.__root, the same source PlayContentSelections
   * uses for a next item's showNotice.
   */
  private val __onShowNotice: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "ShowNotice",
        possibleTypes = listOf("ShowNotice")
    ).selections(ShowNoticeSelections.__root).build()
  )

  /**
   * Read only when __typename is OpenUrl; its fields are whatever OpenUrlSelections.__root lists.
   */
  private val __onOpenUrl: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "OpenUrl",
        possibleTypes = listOf("OpenUrl")
    ).selections(OpenUrlSelections.__root).build()
  )

  private val __onLogIn: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "LogIn",
        possibleTypes = listOf("LogIn")
    ).selections(LogInSelections.__root).build()
  )

  private val __onStartBilling: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "StartBilling",
        possibleTypes = listOf("StartBilling")
    ).selections(StartBillingSelections.__root).build()
  )

  /**
   * Noop still gets its own branch, so any fields NoopSelections.__root selects are read for it as
   * well.
   */
  private val __onNoop: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "Noop",
        possibleTypes = listOf("Noop")
    ).selections(NoopSelections.__root).build()
  )

  /**
   * ContinuePlay is one of the action types that TypedPlayFlowAction lists, and it is handled here
   * through ContinuePlaySelections.__root.
   */
  private val __onContinuePlay: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "ContinuePlay",
        possibleTypes = listOf("ContinuePlay")
    ).selections(ContinuePlaySelections.__root).build()
  )

  private val __onUnlinkedProvider: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "UnlinkedProvider",
        possibleTypes = listOf("UnlinkedProvider")
    ).selections(UnlinkedProviderSelections.__root).build()
  )

  private val __onConfirmProvider: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "ConfirmProvider",
        possibleTypes = listOf("ConfirmProvider")
    ).selections(ConfirmProviderSelections.__root).build()
  )

  private val __onBrowse: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "Browse",
        possibleTypes = listOf("Browse")
    ).selections(BrowseSelections.__root).build()
  )

  /**
   * __typename comes first so each branch's condition can be tested. The ten branches cover
   * PlayContent, ShowNotice, OpenUrl, LogIn, StartBilling, Noop, ContinuePlay, UnlinkedProvider,
   * ConfirmProvider and Browse. Types that appear in TypedPlayFlowAction's list but have no branch
   * here, such as DownloadContent, OpenDetails, PreviewContent and ShowResumeNotice, get only
   * __typename from this selection.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
        typeCondition = "PlayContent",
        possibleTypes = listOf("PlayContent")
    ).selections(__onPlayContent).build(),
    CompiledFragment.Builder(
        typeCondition = "ShowNotice",
        possibleTypes = listOf("ShowNotice")
    ).selections(__onShowNotice).build(),
    CompiledFragment.Builder(
        typeCondition = "OpenUrl",
        possibleTypes = listOf("OpenUrl")
    ).selections(__onOpenUrl).build(),
    CompiledFragment.Builder(
        typeCondition = "LogIn",
        possibleTypes = listOf("LogIn")
    ).selections(__onLogIn).build(),
    CompiledFragment.Builder(
        typeCondition = "StartBilling",
        possibleTypes = listOf("StartBilling")
    ).selections(__onStartBilling).build(),
    CompiledFragment.Builder(
        typeCondition = "Noop",
        possibleTypes = listOf("Noop")
    ).selections(__onNoop).build(),
    CompiledFragment.Builder(
        typeCondition = "ContinuePlay",
        possibleTypes = listOf("ContinuePlay")
    ).selections(__onContinuePlay).build(),
    CompiledFragment.Builder(
        typeCondition = "UnlinkedProvider",
        possibleTypes = listOf("UnlinkedProvider")
    ).selections(__onUnlinkedProvider).build(),
    CompiledFragment.Builder(
        typeCondition = "ConfirmProvider",
        possibleTypes = listOf("ConfirmProvider")
    ).selections(__onConfirmProvider).build(),
    CompiledFragment.Builder(
        typeCondition = "Browse",
        possibleTypes = listOf("Browse")
    ).selections(__onBrowse).build()
  )
}
