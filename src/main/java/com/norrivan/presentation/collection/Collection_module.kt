/*
 * Registers the collection screen with Koin: a view model built per request with its collection
 * id, one shared pager flow, and a new adapter for each injection.
 */
package com.norrivan.presentation.collection

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val collectionModule = module {

    // Callers must pass the collection id as the parameter when they request this view model.
    viewModel { (collectionId: String) ->
        CollectionViewModel(
            collectionId = collectionId,
            getCollections = get(),
            collectionPagerFlow = get(),
            errorHandler = get()
        )
    }

    single<CollectionPagerFlow> { CollectionPagerFlowImpl() }

    factory { CollectionAdapter() }
}
