/*
 * Defines the FAQ screen's contract: actions the view sends, one-shot effects it receives, and the
 * state it renders.
 */
package com.norrivan.presentation.faq

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface FaqContract {

  sealed class FaqEffect : ViewSideEffect {
    data class OpenWebView(val url: String) : FaqEffect()
    data object OpenContactWebView : FaqEffect()
  }

  sealed class FaqAction : ViewAction {
    /**
     * Carries both the group's id and its position in FaqState.groups.
     */
    data class FaqGroupClicked(val groupId: Int, val groupIndex: Int) : FaqAction()
    data class TopicItemClicked(val faqGroupIndex: Int, val topicId: String) : FaqAction()
    data class UrlClicked(val url: String) : FaqAction()
    data object ContactUsTextViewClicked : FaqAction()
  }

  /**
   * Initial state is loading with no groups, yet index 0 is already selected.
   */
  data class FaqState(
    val groups: List<FaqGroup> = emptyList(),
    val currentSelectedGroupIndex: Int = 0,
    val isLoading: Boolean = true
  ) : UiState
}
