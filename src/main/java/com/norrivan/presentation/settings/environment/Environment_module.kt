/*
 * Registers EnvironmentViewModel with Koin, which resolves its three dependencies by type.
 */
package com.norrivan.presentation.settings.environment

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val environmentModule = module {
    viewModel { EnvironmentViewModel(get(), get(), get()) }
}
