/*
 * Declares what the cancel-instructions screen reads from its view model: the paragraph list, a
 * loading flag and a one-shot message-center event, plus its two actions.
 */
package com.norrivan.presentation.subscriptions.cancelInstructions

import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import com.norrivan.presentationcommon.core.SingleLiveEvent

interface CancelInstructionsContract {
  interface ViewModel {
    val instructions: LiveData<List<InstructionParagraph>>
    val isLoading: ObservableField<Boolean>
    val openMessageCenter: SingleLiveEvent<Boolean>
    fun onContactUsClicked()

    fun sendCancelEvent()
  }
}
