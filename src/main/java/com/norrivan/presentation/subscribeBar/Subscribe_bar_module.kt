/*
 * Registers SubscribeBarViewModel with Koin, resolving its three constructor dependencies.
 */
package com.norrivan.presentation.subscribeBar

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val subscribeBarModule = module {
    viewModel { SubscribeBarViewModel(get(), get(), get()) }
}
