/*
 * Gives subclasses a one-way loop: setAction forwards to handleViewAction, which changes state
 * through setState reducers and emits effects with setEffect.
 */
package com.norrivan.presentationcommon.builders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Base of the screen view models: actions come in through setAction, the screen state is a
 * StateFlow, and one-shot effects (navigation, toasts) go out through a channel, each to one
 * collector.
 */
abstract class BaseViewModel<Action : ViewAction, State : UiState, Effect : ViewSideEffect> : ViewModel() {

    /**
     * The state the screen starts with. Read lazily, so subclasses may use their own fields.
     */
    abstract fun setInitialState(): State

    abstract fun handleViewAction(action: Action)

    private val initialState: State by lazy { setInitialState() }

    private val _uiState: MutableStateFlow<State> by lazy { MutableStateFlow(initialState) }
    val uiState: StateFlow<State> by lazy { _uiState.asStateFlow() }

    /**
     * A rendezvous channel: each send suspends until a collector takes the value, so an effect
     * sent with no collector waits instead of being dropped.
     */
    private val _effect: Channel<Effect> = Channel()
    val effect: Flow<Effect> = _effect.receiveAsFlow()

    fun setAction(action: Action) {
        handleViewAction(action)
    }

    fun setState(reducer: State.() -> State) {
        // update retries the reducer if another thread changed the state in between, so a reducer
        // must have no side effects.
        _uiState.update { it.reducer() }
    }

    protected fun setEffect(builder: () -> Effect) {
        val effectValue = builder()
        viewModelScope.launch { _effect.send(effectValue) }
    }
}
