/*
 * Registers LegalViewModel with Koin, resolving all four constructor arguments through get().
 */
package com.norrivan.presentation.settings.legal

import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val legalModule = module {
    viewModel { LegalViewModel(get(), get(), get(), get()) }
}
