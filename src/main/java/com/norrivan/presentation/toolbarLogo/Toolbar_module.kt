/*
 * Provides a new ToolbarLogoViewModel on each Koin lookup, dependencies resolved by type.
 */
package com.norrivan.presentation.toolbarLogo

import org.koin.dsl.module

// region Module

val toolbarModule = module(createdAtStart = false) {
    factory { ToolbarLogoViewModel(get(), get(), get(), get(), get()) }

}

// endregion Module
