/*
 * Runs a screen that lists sign-in providers, lets the user filter them by text and turns choices
 * into navigation effects. On creation it loads the provider list, the device session and the
 * current environment once, keeps the URL parts and an unfiltered copy of the list, then publishes
 * the list with loading turned off. All view input enters through handleViewAction, which updates
 * state or emits one effect per action. The sign-in URL parts are only filled after that load
 * succeeds, so a selection made earlier builds its URL from a default-constructed
 * MsoUrlParameters.
 */
package com.norrivan.presentation.login.chooseMso

import androidx.lifecycle.viewModelScope
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.Environment
import com.norrivan.domain.model.LoginMso
import com.norrivan.domain.model.MsoUrlParameters
import com.norrivan.domain.useCase.GetLoginMsos
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.BackButtonClicked
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.ClearTextClicked
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.MsoItemSelected
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.OnResume
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.SearchQueryChange
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.SeeAllAvailableOffersSelected
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoEffect
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.first

class ChooseMsoViewModel(
    private val getLoginMsos: GetLoginMsos,
    private val getSession: GetSession,
    private val environmentDataStore: EnvironmentDataStore,
    private val trackEvent: TrackEvent,
    errorHandler: ErrorHandler
) : BaseViewModel<
    ChooseMsoAction,
    ChooseMsoState,
    ChooseMsoEffect
    >() {

    // Master copy of the loaded providers; filtering always starts from it, so widening a query
    // after narrowing it brings hidden entries back.
    private val initialMsoList = mutableListOf<LoginMso>()
    private var msoUrlParameters = MsoUrlParameters()

    init {
        viewModelScope.runCoroutine(
            {
                // The three loads run one after another; if any step throws, errorHandler::onError
                // receives it, setState is not reached and the screen keeps its initial state.
                val msoList = getLoginMsos(Unit).extractData()
                val deviceSession = getSession(Unit).extractData()
                val environment = environmentDataStore.getEnvironment().first()
                // Every environment whose URL is not the production URL gets the QA top-level
                // domain.
                msoUrlParameters = MsoUrlParameters(
                    session = deviceSession.sessionToken,
                    apiEnvironmentUrl = environment.url,
                    tld = if (environment.url != Environment.PROD.url) QA_ENV_TLD else PROD_ENV_TLD,
                    msoSignInPath = "v2/user_session/new?return_url=epixnow://navigate/home&mso_name="
                )

                // Filled once here and never cleared, so it holds exactly the list from this load.
                initialMsoList.addAll(msoList)
                setState { copy(msoList = msoList, isLoading = false) }
            },
            errorHandler::onError
        )
    }

    override fun setInitialState(): ChooseMsoState = ChooseMsoState()

    override fun handleViewAction(action: ChooseMsoAction) {
        when (action) {
            is SearchQueryChange -> {
                // The query text is stored before filtering so the field shows what was typed even
                // when nothing matches.
                setState { copy(queryText = action.searchQuery) }
                queryMso(action.searchQuery)
            }
            is ClearTextClicked -> setState { copy(queryText = "", msoList = initialMsoList) }
            is MsoItemSelected -> setEffect {
                ChooseMsoEffect.NavigateToMso(
                    msoName = action.msoName,
                    url = buildMsoUrl(msoName = action.msoName)
                )
            }
            is SeeAllAvailableOffersSelected -> setEffect {
                ChooseMsoEffect.NavigateToAllAvailableOffers
            }
            is OnResume -> onResume()
            is BackButtonClicked -> onBackButtonClicked(action.isChoosePlanParent)
        }
    }

    private fun queryMso(text: String) {
        setState { copy(isLoading = true) }
        // Case-insensitive substring match on displayName: "ca" matches "Cable", and an empty
        // query matches every entry.
        val msoList = initialMsoList.filter { it.displayName.lowercase().contains(text.lowercase()) }
        setState { copy(msoList = msoList, isLoading = false) }
    }

    // The second-level domain depends on whether the API environment is production
    private fun buildMsoUrl(msoName: String): String {
        // Same production check as the top-level domain in init, so production gets both
        // production parts and any other URL gets both QA parts.
        val sld = if (msoUrlParameters.apiEnvironmentUrl == Environment.PROD.url) {
            PROD_ENV_SLD
        } else QA_ENV_SLD

        return "https://${msoUrlParameters.apiEnvironmentUrl}$sld" +
            "${msoUrlParameters.tld}/" +
            msoUrlParameters.msoSignInPath +
            msoName + "&X-Session-Token=" + msoUrlParameters.session
    }

    private fun onResume() {
        // Queued on every resume, so returning to the screen records another view event.
        trackEvent.enqueue(ViewInterfaceEvent(EventScreen.ORDER_PROVIDERS))
    }

    private fun onBackButtonClicked(isChoosePlanParent: Boolean) {
        // Reached from the plan chooser, back returns to the offers screen instead of closing the
        // activity.
        if (isChoosePlanParent) {
            setEffect { ChooseMsoEffect.NavigateToAllAvailableOffers }
            return
        }
        setEffect { ChooseMsoEffect.CloseActivity }
    }

    companion object {
        private const val PROD_ENV_SLD = ".epixnow"
        private const val PROD_ENV_TLD = ".com"
        private const val QA_ENV_SLD = ".mgmplus"
        private const val QA_ENV_TLD = ".services"
    }
}
