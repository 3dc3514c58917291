/*
 * Declares what a collection screen observes: a shared stream of paged items and a title state
 * that always holds a value.
 */
package com.norrivan.presentation.collection

import androidx.paging.PagingData

import com.norrivan.domain.model.CollectionItem

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface CollectionContract {

    interface ViewModel {

        val collectionItems: SharedFlow<PagingData<CollectionItem>>
        val collectionTitle: StateFlow<String>
    }
}
