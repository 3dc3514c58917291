package com.norrivan.presentation.mainMediaContent.components

/**
 * Helper data class to track pending undo operations
 */
data class PendingUndoInfo(
  val playlistId: String,
  val index: Int
)
