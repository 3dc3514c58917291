/*
 * Registers the my-list dependencies with Koin, and get() fills each constructor argument by type.
 * Each request gets a new ViewModel, while the notification service, the my-list use case and the
 * pager flow are shared singletons.
 */
package com.norrivan.presentation.myList

import com.norrivan.domain.useCase.GetMyList
import com.norrivan.domain.useCase.GetMyListImpl
import com.norrivan.presentation.myList.myListTab.MyListTabViewModel
import com.norrivan.presentation.myList.myListTab.QueuePagerFlow
import com.norrivan.presentation.myList.myListTab.QueuePagerFlowImpl
import com.norrivan.presentation.core.NotificationService
import com.norrivan.presentation.core.NotificationServiceImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val myListModule: Module = module {

    factory { MyListTabViewModel(get(), get(), get(), get(), get(), get()) }
    factory { MyListViewModel(get(), get(), get(), get(), get(), get(), get()) }
    // androidContext() needs a context to be registered when Koin starts.
    single<NotificationService> { NotificationServiceImpl(androidContext()) }
    single<GetMyList> { GetMyListImpl(get(), get()) }
    single<QueuePagerFlow> { QueuePagerFlowImpl() }
}
