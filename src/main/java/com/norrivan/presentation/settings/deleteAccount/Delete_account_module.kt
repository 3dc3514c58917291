/*
 * Koin module for the delete-account screen. It creates the view model through the viewModel DSL
 * and binds the three use cases as singletons to their interfaces. Each get() in these definitions
 * is resolved by type from the Koin container.
 */
package com.norrivan.presentation.settings.deleteAccount

import com.norrivan.domain.useCase.DeleteAccount
import com.norrivan.domain.useCase.DeleteAccountImpl
import com.norrivan.domain.useCase.deleteAccount.PreviewAccountDeletion
import com.norrivan.domain.useCase.deleteAccount.PreviewAccountDeletionImpl
import com.norrivan.domain.useCase.deleteAccount.RequestAccountDeletion
import com.norrivan.domain.useCase.deleteAccount.RequestAccountDeletionImpl
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val deleteAccountModule = module {
    viewModel { DeleteAccountViewModel(get(), get(), get()) }
    single<PreviewAccountDeletion> { PreviewAccountDeletionImpl(get()) }
    single<RequestAccountDeletion> { RequestAccountDeletionImpl(get(), get()) }
    single<DeleteAccount> { DeleteAccountImpl(get(), get()) }
}
