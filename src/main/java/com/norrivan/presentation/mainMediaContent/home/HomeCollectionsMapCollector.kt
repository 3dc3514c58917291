/*
 * Wraps a downstream collector so that each PagingData passing through is mapped item by item.
 * Each HomeCollection triggers a load in the view model based on its type. The item itself reaches
 * downstream unchanged.
 */
package com.norrivan.presentation.mainMediaContent.home

import androidx.paging.PagingData
import androidx.paging.map
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.HomeCollection
import kotlinx.coroutines.flow.FlowCollector

/**
 * Для каждого элемента страницы запускает загрузку виджета или элементов коллекции
 * и передаёт элемент дальше без изменений
 */
internal class HomeCollectionsMapCollector(
    private val downstream: FlowCollector<PagingData<HomeCollection>>,
    private val viewModel: HomeViewModel
) : FlowCollector<PagingData<HomeCollection>> {
    override suspend fun emit(value: PagingData<HomeCollection>) {
        downstream.emit(value.map {
            // WIDGET items load with id and widgetTemplateType, and COLLECTION items with id and
            // shortName. Any other type starts no load.
            when (it.type) {
                CollectionItemType.WIDGET -> viewModel.getWidget(it.id, it.widgetTemplateType)

                CollectionItemType.COLLECTION -> viewModel.getCollectionItems(it.id, it.shortName)

                else -> Unit
            }
            // Every item that passes clears hasLoadFailed. NetworkStatusAction reads this flag to
            // decide whether to re-collect when the network returns.
            viewModel.setState { copy(hasLoadFailed = false) }
            it
        })
    }
}
