/*
 * Defines the environment picker's contract: the actions the view sends, the one-off effects the
 * view model emits, the state it holds, and a view model interface for data binding.
 * EnvironmentViewModel implements both sides and turns calls on the ViewModel interface into
 * EnvironmentAction values.
 */
package com.norrivan.presentation.settings.environment

import com.norrivan.domain.model.Environment
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import kotlinx.coroutines.flow.Flow

interface EnvironmentContract {

    sealed class EnvironmentAction : ViewAction {
        data class EnvironmentItemClicked(val environment: Environment) : EnvironmentAction()
        data class ApplyClicked(val environment: Environment) : EnvironmentAction()
    }

    sealed class EnvironmentEffect : ViewSideEffect {
        data class ShowSameEnvironmentToast(val currentEnvironmentValue: String) : EnvironmentEffect()
        data object RestartApp : EnvironmentEffect()
    }

    /**
     * isLoading starts true, which separates the default PROD selection from one read from
     * storage; EnvironmentViewModel sets it to false once the stored value has loaded.
     */
    data class EnvironmentState(
        val environmentItems: List<Environment> = emptyList(),
        val selectedEnvironment: Environment = Environment.PROD,
        val isLoading: Boolean = true
    ) : UiState

    /**
     * The environment screen's view model as the Fragment generation's fragment_environment binds it.
     */
    interface ViewModel {
        val environmentItems: Flow<List<EnvironmentItemViewModel>>
        val restartApp: Flow<Unit>

        fun onApplyButtonClicked()

        fun onItemSelected(itemViewModel: EnvironmentItemViewModel?)
    }
}
