/*
 * Falls back to the model's default binge action, but only while binge buttons are shown.
 */
package com.norrivan.presentation.amazonPlayer

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun handleBingeFlowError(model: AmazonPlayerViewModel) {
    if (model.uiState.value.showBingeButtons)
        model.executeDefaultBingeAction()
}
