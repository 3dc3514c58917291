/*
 * For each task name emitted, runs the splash steps that depend on it, then rechecks overall
 * completion.
 */
package com.norrivan.presentation.splash

import kotlinx.coroutines.flow.FlowCollector

internal class StartCollectingTaskCompletionCollector(private val viewModel: SplashViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Purchase status collection starts before restorePurchase is requested.
        if (value == "splashVideoEnded") {
            viewModel.collectPurchasesStatus()
            viewModel.purchaseService.restorePurchase()
        }
        // The deeplink check runs only when the settings and deeplink tasks are finished and the
        // verification task is not; a task missing from the list counts as unfinished.
        if (viewModel.tasks.find { it.taskName == "settingsLoaded" }?.isTaskFinished == true
            && viewModel.tasks.find { it.taskName == "deeplinkSaved" }?.isTaskFinished == true
            && viewModel.tasks.find { it.taskName == "kochavaVerification" }?.isTaskFinished != true
        ) {
            viewModel.checkKochavaDeeplink()
        }
        // Runs on every emission, whatever the value.
        viewModel.checkIfTasksFinished()
    }
}
