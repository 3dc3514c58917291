/*
 * Keeps the startup top app bar state in step with the settings and the network status. On
 * creation it starts two coroutines in viewModelScope. One reads the settings once and stores the
 * primary logo. The other collects the network status flow and rewrites both dialog flags on each
 * emission. Failures in either coroutine are passed to errorHandler::onError. The dismiss action
 * from the view sets only the dismissed flag, and the next status emission overwrites it.
 */
package com.norrivan.presentation.startup

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.extractData
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.collectLatest

class StartupTopAppBarViewModel(
    private val networkStatusTracker: NetworkStatusTracker,
    getSettings: GetSettings,
    private val errorHandler: ErrorHandler
) : BaseViewModel<
        StartupTopAppBarContract.StartupTopAppBarAction,
        StartupTopAppBarContract.StartupTopAppBarState,
        StartupTopAppBarContract.StartupTopAppBarEffect
        >() {

    init {
        // If reading or extracting the settings fails, the logo keeps its empty default and the
        // failure goes to the error handler.
        runCoroutine(
            scope = viewModelScope,
            block = {
                val settings = getSettings(Unit).extractData()
                val logo = settings.logoPrimary
                setState {
                    copy(
                        logo = logo
                    )
                }
            },
            errorHandler::onError
        )
        startCollectingNetworkStatus()
    }

    override fun setInitialState()
        = StartupTopAppBarContract.StartupTopAppBarState()

    override fun handleViewAction(action: StartupTopAppBarContract.StartupTopAppBarAction) {
        when(action) {
            // Leaves hasInternetConnection unchanged, so the view can hide the dialog while the
            // state still records that the connection is down.
            StartupTopAppBarContract.StartupTopAppBarAction.DismissNetworkDialog -> {
                setState {
                    copy(
                        dismissedNetworkDialog = true
                    )
                }
            }
        }
    }

    // The flow is collected for as long as viewModelScope is active, unless the flow itself
    // completes.
    private fun startCollectingNetworkStatus() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                networkStatusTracker.networkStatus.collectLatest { status ->
                    if (status == NetworkStatus.AVAILABLE) {
                        // A restored connection also marks the dialog as dismissed, so it is
                        // hidden without any user action.
                        setState {
                            copy(
                                hasInternetConnection = true,
                                dismissedNetworkDialog = true
                            )
                        }
                    } else {
                        // Each non-available status clears the dismissal, so the dialog comes back
                        // on a new drop even if the user dismissed it during an earlier one.
                        setState {
                            copy(
                                hasInternetConnection = false,
                                dismissedNetworkDialog = false
                            )
                        }
                    }
                }
            },
            errorHandler::onError
        )
    }

}
