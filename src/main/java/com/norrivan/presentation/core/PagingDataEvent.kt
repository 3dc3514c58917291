/*
 * Sealed event type for paging lists; RemoveAll is its only case.
 */
package com.norrivan.presentation.core

sealed class PagingDataEvent {
    data object RemoveAll : PagingDataEvent()
}
