package com.norrivan.presentation.main.components

import kotlinx.serialization.Serializable

/**
 * Destination for the My List & Downloads zone.
 *
 * [tab] selects which of the two tabs is meant; it defaults to [MyListTab.MY_LIST].
 */
@Serializable
internal data class MyListRoute(val tab: MyListTab = MyListTab.MY_LIST) : MainMenuRoute
