/*
 * Registers Koin bindings for collection details: one view model per identifier and one shared
 * CollectionPagerFlow.
 */
package com.norrivan.presentation.collection

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val collectionDetailsModule = module {
  viewModel { (identifier: String) -> CollectionDetailsViewModel(identifier, get()) }
  single<CollectionPagerFlow> { CollectionPagerFlowImpl() }
}
