/*
 * Publishes toolbar logo state: populate, run from init, reads settings and session, saves the
 * primary logo, then fills the state flows. On failure the logo URL comes from preferences
 * instead. An MSO logo click emits the MSO URL, but only after populate has stored the MSO.
 */
package com.norrivan.presentation.toolbarLogo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrivan.domain.interactor.GetPreferencesInteractor
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.GetSettingsInteractor
import com.norrivan.domain.interactor.SaveMgmPlusLogoInteractor
import com.norrivan.domain.interactor.SaveMgmPlusLogoParams
import com.norrivan.domain.model.Mso
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class ToolbarLogoViewModel(
    private val getSessionInteractor: GetSessionInteractor,
    private val getSettingsInteractor: GetSettingsInteractor,
    private val getPreferencesInteractor: GetPreferencesInteractor,
    private val saveMgmPlusLogoInteractor: SaveMgmPlusLogoInteractor,
    private val errorHandler: ErrorHandler
) : ToolbarLogoContract.ViewModel, ViewModel() {

    override val logoUrl = MutableStateFlow("")
    override val hasMsoLogo = MutableStateFlow(false)
    override val msoLogoUrl = MutableStateFlow("")
    /**
     * Created without replay, so a URL emitted while nothing collects is lost.
     */
    override val logoClicked = MutableSharedFlow<String>()
    /**
     * Stays null until populate succeeds; msoLogoClicked emits nothing while it is null or has no
     * url.
     */
    private var mso: Mso? = null

    init {
        populate()
    }

    override fun msoLogoClicked() {
        viewModelScope.runCoroutine(
            block = {
                mso?.let {
                    it.url?.let { url ->
                        logoClicked.emit(url)
                    }
                }
            },
            errorHandler = { errorHandler.onError(it) }
        )
    }

    /**
     * Every flow is written only after all three calls return, so a failure in any of them leaves
     * earlier values in place and triggers the preferences fallback.
     */
    override fun populate() {
        viewModelScope.runCoroutine(
            block = {
                val result = getSettingsInteractor.executeCoroutine(Unit)
                val session = getSessionInteractor.executeCoroutine(Unit)
                saveMgmPlusLogoInteractor.executeCoroutine(
                    SaveMgmPlusLogoParams(result.logoPrimary)
                )

                msoLogoUrl.value = session.mso?.logos?.small ?: ""
                hasMsoLogo.value = session.mso?.options?.showLogo ?: false
                logoUrl.value = result.logoPrimary
                mso = session.mso
            },
            errorHandler = {
                // Fall back to the logo stored in preferences
                getLogoFromPreferences()
                errorHandler.onError(it)
            }
        )
    }

    /**
     * Runs in its own coroutine; a null stored logo sets an empty URL.
     */
    private fun getLogoFromPreferences() {
        viewModelScope.runCoroutine(
            block = {
                logoUrl.value = getPreferencesInteractor.executeCoroutine(Unit).mgmPlusLogo ?: ""
            },
            errorHandler = { errorHandler.onError(it) }
        )
    }
}
