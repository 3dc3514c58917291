/*
 * Runs the details top app bar. On creation it starts two coroutines: one reads the primary logo
 * from settings once, the other follows the device session flow for the MSO logo, its visibility
 * and its URL. Each writes to the state with a setState copy that changes only its own fields. The
 * MSO URL is kept outside the state and read when MsoClicked arrives.
 */
package com.norrivan.presentation.details.topAppBar

import androidx.lifecycle.viewModelScope

import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.presentation.details.topAppBar.DetailsTopAppBarContract.DetailsTopAppBarAction
import com.norrivan.presentation.details.topAppBar.DetailsTopAppBarContract.DetailsTopAppBarEffect
import com.norrivan.presentation.details.topAppBar.DetailsTopAppBarContract.DetailsTopAppBarState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

import kotlinx.coroutines.flow.collectLatest

class DetailsTopAppBarViewModel(
  private val getSessionInteractor: GetSession,
  private val getSettingsInteractor: GetSettings,
  private val errorHandler: ErrorHandler,
) : BaseViewModel<DetailsTopAppBarAction, DetailsTopAppBarState, DetailsTopAppBarEffect>() {

  /**
   * Stays empty until a session with an MSO URL arrives, and goes back to empty when a later
   * session has no MSO or URL.
   */
  private var msoUrl = ""

  init {
    populateMgmLogo()
    collectDeviceSessions()
  }

  override fun setInitialState() = DetailsTopAppBarState()

  override fun handleViewAction(action: DetailsTopAppBarAction) {
    when(action) {
      DetailsTopAppBarAction.MsoClicked -> {
        // A click that arrives while the URL is empty produces no effect.
        if (msoUrl.isNotEmpty()) {
          setEffect { DetailsTopAppBarEffect.NavigateToBrowser(msoUrl) }
        }
      }
    }
  }

  private fun collectDeviceSessions() {
    viewModelScope.runCoroutine({
      getSessionInteractor.deviceSessionFlow.collectLatest { session ->
        msoUrl = session.mso?.url.orEmpty()
        // showMsoLogo is true only when showLogo is explicitly true; a missing mso or options
        // counts as false.
        setState {
          copy(
            msoLogo = session.mso?.logos?.small.orEmpty(),
            showMsoLogo = session.mso?.options?.showLogo == true,
          )
        }
      }
    }, errorHandler::onError)
  }

  private fun populateMgmLogo() {
    viewModelScope.runCoroutine({
      val settings = getSettingsInteractor(Unit).extractData()
      setState { copy(logo = settings.logoPrimary) }
    }, errorHandler::onError)
  }
}
