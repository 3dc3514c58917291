package com.norrivan.presentation.settings.connectYourTV

import androidx.compose.runtime.Composable

object ComposableSingletonsActivateDeviceScreenContentKt
{

    // Preview content: default state and a no-op action handler
    internal val lambda = @Composable {


        val state = ActivateDeviceContract.ActivateDeviceUiState()
        // Actions are ignored, so typing or submitting changes nothing here.
        ActivateDeviceScreenContent(state = state, setAction = { })


    }



}
