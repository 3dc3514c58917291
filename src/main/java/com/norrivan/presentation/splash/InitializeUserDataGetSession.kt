package com.norrivan.presentation.splash

/**
 * Suspending invokable that returns the result of the view model's getSession.
 */
internal class InitializeUserDataGetSession(private val viewModel: SplashViewModel) {
    suspend operator fun invoke() = viewModel.getSession()
}
