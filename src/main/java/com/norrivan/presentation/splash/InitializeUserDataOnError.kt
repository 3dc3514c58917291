package com.norrivan.presentation.splash

/**
 * Adapts SplashViewModel.onError into a (Throwable) -> Unit callback for failures.
 */
internal class InitializeUserDataOnError(private val viewModel: SplashViewModel) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        viewModel.onError(throwable)
    }
}
