package com.norrivan.presentation.splash

/**
 * Suspending invokable that returns the result of the view model's getSettingsData.
 */
internal class InitializeUserDataGetSettingsData(private val viewModel: SplashViewModel) {
    suspend operator fun invoke() = viewModel.getSettingsData()
}
