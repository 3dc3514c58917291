package com.norrivan.presentation.myList.download

// Suspend action that does nothing.
internal val handleViewActionNoOp: suspend () -> Unit = {}
