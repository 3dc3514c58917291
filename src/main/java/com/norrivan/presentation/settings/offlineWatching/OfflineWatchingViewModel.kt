package com.norrivan.presentation.settings.offlineWatching

import androidx.lifecycle.viewModelScope
import com.norrivan.data.dataStore.DownloadOnlyOnWifiOptionDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.model.OvxQualityEnum
import com.norrivan.domain.useCase.GetUserOvxVersion
import com.norrivan.domain.useCase.SetUserOvxVersion
import com.norrivan.presentation.settings.offlineWatching.OfflineWatchingContract.OfflineWatchingAction
import com.norrivan.presentation.settings.offlineWatching.OfflineWatchingContract.OfflineWatchingEffect
import com.norrivan.presentation.settings.offlineWatching.OfflineWatchingContract.OfflineWatchingState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.firstOrNull

/**
 * A [BaseViewModel] implementation for managing the offline watching settings screen.
 *
 * This ViewModel handles user interactions for offline download options, such as toggling HD quality
 * and downloading only on Wi-Fi, and updates the UI state based on user actions.
 *
 * @property getUserOvxVersion Case to retrieve the currently set user OVX version (e.g., HD).
 * @property setUserOvxVersion Case to update the user OVX version.
 * @property downloadOnlyOnWifiOptionDataStore Persistence for the "download only on Wi-Fi" setting.
 * @property errorHandler Handles errors during preference updates or retrieval.
 *
 * @see OfflineWatchingContract
 */
class OfflineWatchingViewModel(
    private val getUserOvxVersion: GetUserOvxVersion,
    private val setUserOvxVersion: SetUserOvxVersion,
    private val downloadOnlyOnWifiOptionDataStore: DownloadOnlyOnWifiOptionDataStore,
    private val errorHandler: ErrorHandler
) :
    BaseViewModel<OfflineWatchingAction, OfflineWatchingState, OfflineWatchingEffect>() {

    override fun setInitialState(): OfflineWatchingState {
        // Holds defaults until OnResume loads the stored settings.
        return OfflineWatchingState()
    }

    override fun handleViewAction(action: OfflineWatchingAction) {
        when (action) {
            is OfflineWatchingAction.ToggleDownloadAsHDOption -> {
                setDownloadAsHDOption(action.checked)
            }

            is OfflineWatchingAction.ToggleDownloadOnlyOnWifiOption -> {
                setDownloadOnlyOnWifiOption(action.checked)
            }

            is OfflineWatchingAction.OnResume -> {
                // Reloading on each resume picks up values changed while the screen was not
                // showing.
                getOfflineViewingState()
            }

        }
    }

    private fun setDownloadAsHDOption(checked: Boolean) {
        runCoroutine(viewModelScope, {
            setUserOvxVersion(checked)
            // The state is set only after the save call returns, so the toggle reflects what was
            // stored rather than the tap alone.
            setState {
                copy(downloadAsHDOptionToggleState = checked)
            }
        }, {
            errorHandler.onError(it)
        })
    }

    private fun setDownloadOnlyOnWifiOption(checked: Boolean) {
        runCoroutine(viewModelScope, {
            downloadOnlyOnWifiOptionDataStore.saveDownloadOnlyOnWifiOption(checked)
            // Same order as the HD toggle: persist first, then reflect it in state.
            setState {
                copy(downloadOnlyOnWifiOptionToggleState = checked)
            }
        }, {
            errorHandler.onError(it)
        })
    }

    private fun getOfflineViewingState() {
        runCoroutine(viewModelScope, {
            // Any value other than HD, whatever extractData returns, shows the HD option as
            // unchecked.
            val isHd = getUserOvxVersion.invoke(Unit).extractData() == OvxQualityEnum.HD
            // firstOrNull reads only the current value and stops collecting; an empty flow falls
            // back to false, so the Wi-Fi restriction shows as off.
            val onlyWifi =
                downloadOnlyOnWifiOptionDataStore.getDownloadOnlyOnWifiOption().firstOrNull()
                    ?: false
            setState {
                copy(downloadAsHDOptionToggleState = isHd, downloadOnlyOnWifiOptionToggleState = onlyWifi)
            }
        }, {
            errorHandler.onError(it)
        })
    }
}
