/*
 * Drives the environment picker. On creation it reads the stored environment once, fills the state
 * with every Environment entry and selects the stored one. View calls go through setAction into
 * handleViewAction: an item click only changes the selection in state, while apply compares the
 * selection with the environment loaded at start. A different choice is saved, the injector is
 * restarted and a RestartApp effect is emitted, which restartApp exposes as Unit; choosing the
 * same environment emits the toast effect instead.
 */
package com.norrivan.presentation.settings.environment

import androidx.databinding.ObservableField
import androidx.lifecycle.viewModelScope
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.model.Environment
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.environment.EnvironmentContract.EnvironmentAction
import com.norrivan.presentation.settings.environment.EnvironmentContract.EnvironmentEffect
import com.norrivan.presentation.settings.environment.EnvironmentContract.EnvironmentState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.InjectorManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class EnvironmentViewModel(
    private val environmentDataStore: EnvironmentDataStore,
    private val injectorManager: InjectorManager,
    private val errorHandler: ErrorHandler
) : BaseViewModel<EnvironmentAction, EnvironmentState, EnvironmentEffect>(), EnvironmentContract.ViewModel {

    /**
     * The Fragment generation's EnvironmentFragment (EnvironmentContract.ViewModel): the loaded
     * state's environments, the selected one checked.
     */
    override val environmentItems: Flow<List<EnvironmentItemViewModel>> = uiState.filter { !it.isLoading }.map { state ->
        state.environmentItems.map { EnvironmentItemViewModel(title(it), it, ObservableField(it == state.selectedEnvironment)) }
    }

    /**
     * The effects as that fragment takes them: it restarts the app; it shows no same-environment
     * toast.
     */
    override val restartApp: Flow<Unit> = effect.filterIsInstance<EnvironmentEffect.RestartApp>().map { }

    /**
     * Holds the environment read at init, not the on-screen selection, and apply compares against
     * it. It stays PROD until the load finishes, so applying early with PROD selected shows the
     * toast.
     */
    private var currentEnvironment: Environment = Environment.PROD

    init {
        runCoroutine(
            viewModelScope,
            {
                val environment = environmentDataStore.getEnvironment().first()
                currentEnvironment = environment
                // Environment.entries follows declaration order, so items appear in the enum's
                // order; setting isLoading to false lets environmentItems emit.
                setState { copy(environmentItems = Environment.entries.toList(), selectedEnvironment = environment, isLoading = false) }
            },
            errorHandler::onError
        )
    }

    override fun setInitialState(): EnvironmentState = EnvironmentState()

    override fun handleViewAction(action: EnvironmentAction) {
        when (action) {
            is EnvironmentAction.EnvironmentItemClicked -> setState { copy(selectedEnvironment = action.environment) }
            is EnvironmentAction.ApplyClicked -> environmentApplyClicked(action.environment)
        }
    }

    /**
     * Takes the selection from the current state value rather than from an argument, so apply uses
     * whatever the last EnvironmentItemClicked stored.
     */
    override fun onApplyButtonClicked() = setAction(EnvironmentAction.ApplyClicked(uiState.value.selectedEnvironment))

    override fun onItemSelected(itemViewModel: EnvironmentItemViewModel?) {
        // A null item is ignored and sends no action.
        itemViewModel?.let { setAction(EnvironmentAction.EnvironmentItemClicked(it.environment)) }
    }

    /**
     * This when is exhaustive, so adding an Environment entry stops compilation until the entry
     * gets a string resource here.
     */
    private fun title(environment: Environment): Int = when (environment) {
        Environment.PROD -> R.string.environment_prod
        Environment.QA1 -> R.string.environment_qa1
        Environment.QA2 -> R.string.environment_qa2
        Environment.QA3 -> R.string.environment_qa3
        Environment.QA4 -> R.string.environment_qa4
        Environment.PQA2 -> R.string.environment_pqa2
    }

    private fun environmentApplyClicked(environment: Environment) {
        if (environment == currentEnvironment) {
            setEffect { EnvironmentEffect.ShowSameEnvironmentToast(environment.value) }
            return
        }

        runCoroutine(
            viewModelScope,
            {
                // These steps run in order in one coroutine; if saving or restarting throws,
                // errorHandler receives the error and no RestartApp effect is sent.
                environmentDataStore.saveEnvironment(environment.url)
                injectorManager.restartInjector()
                setEffect { EnvironmentEffect.RestartApp }
            },
            errorHandler::onError
        )
    }
}
