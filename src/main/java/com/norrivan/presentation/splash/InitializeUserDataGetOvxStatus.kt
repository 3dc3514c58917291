package com.norrivan.presentation.splash

/**
 * Suspending invokable whose call returns whatever the view model's getOvxStatus returns.
 */
internal class InitializeUserDataGetOvxStatus(private val viewModel: SplashViewModel) {
    suspend operator fun invoke() = viewModel.getOvxStatus()
}
