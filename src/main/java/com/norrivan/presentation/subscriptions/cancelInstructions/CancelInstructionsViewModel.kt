/*
 * Loads cancel instructions once, when created, turning each Result into data or an error. It
 * publishes them as InstructionParagraph items on the post-execution scheduler. A successful load
 * clears isLoading, while errors go to the ErrorHandler and leave the flag set. It also queues the
 * cancellation-confirmation analytics event and raises the message-center event on request.
 */
package com.norrivan.presentation.subscriptions.cancelInstructions

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrivan.domain.model.Result
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.analytics.Step
import com.norrivan.domain.analytics.events.CancelServiceEvent
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.domainnow.interactor.GetCancelInstructionsInteractor
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class CancelInstructionsViewModel(
  getCancelInstructions: GetCancelInstructionsInteractor,
  schedulerProvider: SchedulerProvider,
  private val trackEvent: TrackEventInteractor,
  errorHandler: ErrorHandler
) : ViewModel(), CancelInstructionsContract.ViewModel {
  override val instructions: MutableLiveData<List<InstructionParagraph>> = MutableLiveData()
  override val isLoading: ObservableField<Boolean> = ObservableField(true)
  override val openMessageCenter: SingleLiveEvent<Boolean> = SingleLiveEvent()

  override fun onContactUsClicked() {
    openMessageCenter.value = true
  }

  override fun sendCancelEvent() {
    trackEvent.enqueue(CancelServiceEvent(Step.CANCELLATION_CONFIRMATION))
  }

  private val subscriptions: CompositeDisposable = CompositeDisposable()

  init {
    subscriptions.add(getCancelInstructions.execute(Unit)
      .switchMap {
        // A Result.Error becomes an Observable error, which ends the stream and routes the
        // exception to errorHandler::onError; a success passes its data through unchanged.
        when (it) {
          is Result.Success -> {
            Observable.just(it.data)
          }
          is Result.Error -> {
            Observable.error(it.error)
          }
        }
      }
      .observeOn(schedulerProvider.postExecutionScheduler)
      .subscribe({
        // Each domain Instructions item is wrapped one-to-one, so an empty list yields an empty
        // adapter.
        instructions.value = it.instructions.map { InstructionParagraph(it) }
        isLoading.set(false)
      }, errorHandler::onError)
    )
  }
}
