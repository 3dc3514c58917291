package com.norrivan.domain.interactor

/**
 * The history item ids to remove.
 */
data class RemoveFromHistoryParams(val historyItemsId: List<String>)
