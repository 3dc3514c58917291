/*
 * Registers the FAQ screen with Koin: the view model receives its three dependencies by type, and
 * each use case is bound once as a shared instance behind its interface.
 */
package com.norrivan.presentation.faq

import com.norrivan.domain.useCase.faq.GetFaqCollections
import com.norrivan.domain.useCase.faq.GetFaqCollectionsImpl
import com.norrivan.domain.useCase.faq.GetFaqGroup
import com.norrivan.domain.useCase.faq.GetFaqGroupImpl
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val faqModule = module {
    viewModel { FaqViewModel(get(), get(), get()) }

    single<GetFaqCollections> { GetFaqCollectionsImpl(get(), get()) }
    single<GetFaqGroup> { GetFaqGroupImpl(get(), get()) }
}
