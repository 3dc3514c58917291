package com.norrivan.presentation.splash

/**
 * Exposes the view model's onInitializeUserDataCompletion as a no-argument () -> Unit callback.
 */
internal class InitializeUserDataCompletion(private val viewModel: SplashViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onInitializeUserDataCompletion()
    }
}
