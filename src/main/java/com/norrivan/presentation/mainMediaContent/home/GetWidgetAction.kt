/*
 * A one-shot suspend action built for a single widget. It calls the view model's getWidget use
 * case and writes the result into the mediaContentItems map held by the view model's current
 * uiState.
 */
package com.norrivan.presentation.mainMediaContent.home

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.norrivan.domain.extractData
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.domain.model.WidgetItem
import com.norrivan.domain.model.WidgetTemplateType
import kotlinx.coroutines.flow.flowOf

/**
 * Ничего не делает, если [widgetTemplateType] не является промо-шаблоном.
 * В противном случае загружает виджет по [widgetId] и обновляет [HomeContract.HomeState.mediaContentItems],
 * добавляя виджет как единственный элемент закэшированного потока
 */
internal class GetWidgetAction(
    private val widgetTemplateType: WidgetTemplateType,
    private val viewModel: HomeViewModel,
    private val widgetId: String,
) {

    suspend operator fun invoke() {
        // Both promotional template types take the same getWidget path. Any other type returns
        // here, so neither extractData nor the map is touched.
        val resource = when (widgetTemplateType) {
            WidgetTemplateType.PROMOTIONAL_WIDGET,
            WidgetTemplateType.PROMOTIONAL_TEMPLATE_V2 ->
                viewModel.getWidget.invoke(widgetId)

            else -> return
        }

        // The map key is the loaded widget's own id, not the requested widgetId, and put replaces
        // any earlier flow under that key. The map is changed in place, not through setState.
        extractData(resource).let { widget: WidgetItem ->
            viewModel.uiState.value.mediaContentItems.put(
                widget.id,
                flowOf(PagingData.from(listOf(widget as MediaContentItem)))
                    .cachedIn(viewModel.viewModelScope)
            )
        }
    }
}
