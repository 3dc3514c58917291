/*
 * Backs the FAQ screen: on creation it loads the FAQ collection list, fetches each group
 * concurrently and stores them in state. User actions then either toggle expansion of a group or
 * topic through copied state, or emit one-off effects that open a web view.
 */
package com.norrivan.presentation.faq

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.faq.FaqGroupParams
import com.norrivan.domain.useCase.faq.GetFaqCollections
import com.norrivan.domain.useCase.faq.GetFaqGroup
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class FaqViewModel(
    private val getFaqCollections: GetFaqCollections,
    private val getFaqGroup: GetFaqGroup,
    private val errorHandler: ErrorHandler,
) : BaseViewModel<FaqContract.FaqAction, FaqContract.FaqState, FaqContract.FaqEffect>() {

    init {
        populateGroups()
    }

    override fun setInitialState()  = FaqContract.FaqState()

    override fun handleViewAction(action: FaqContract.FaqAction){
        when(action){
            is FaqContract.FaqAction.FaqGroupClicked -> {
                // Flips isExpanded only on groups whose id matches, e.g. a collapsed and b
                // expanded with groupId a gives both expanded.
                val updatedGroups = uiState.value.groups.map { group ->
                    if (group.id == action.groupId) group.copy(isExpanded = !group.isExpanded)
                    else group
                }
                setState { copy(groups = updatedGroups, currentSelectedGroupIndex = action.groupIndex) }
            }
            is FaqContract.FaqAction.TopicItemClicked -> {
                // faqGroupIndex must be a valid position in groups; its id is used to find the
                // same group when rebuilding the list.
                val groupId = uiState.value.groups[action.faqGroupIndex].id

                val updatedItems = uiState.value.groups[action.faqGroupIndex].items.map { topic ->
                    if (topic.id == action.topicId) topic.copy(isExpanded = !topic.isExpanded)
                    else topic
                }

                val updatedGroups = uiState.value.groups.map { group ->
                    if (group.id == groupId) group.copy(items = updatedItems)
                    else group
                }

                setState { uiState.value.copy(groups = updatedGroups) }
            }
            FaqContract.FaqAction.ContactUsTextViewClicked -> {
                setEffect { FaqContract.FaqEffect.OpenContactWebView }
            }
            is FaqContract.FaqAction.UrlClicked -> {
                setEffect { FaqContract.FaqEffect.OpenWebView(action.url) }
            }
        }
    }

    private fun populateGroups() {
        runCoroutine(viewModelScope, {
            //faq groups short names
            val faqGroups = extractData(getFaqCollections(Unit))

            //faq group metadata
            val emptyFaqGroups = coroutineScope {
                // Runs one async fetch per short name; awaitAll keeps the order of faqGroups. If
                // any fetch fails, coroutineScope cancels the rest and rethrows, so no state is
                // set.
                faqGroups.map {
                    async { getFaqGroup(it.shortName) }
                }.awaitAll()
            }

            setState { copy(groups = emptyFaqGroups, isLoading = false) }
        }, errorHandler::onError)
    }

    /**
     * The FaqGroupParams argument selects the use case's invoke; its result is unwrapped and
     * mapped to the screen's FaqGroup.
     */
    private suspend fun getFaqGroup(shortName: String): FaqGroup {
        return extractData(getFaqGroup(FaqGroupParams(shortName))).toFaqGroup()
    }

}
