/*
 * Turns the purchase view model's two error streams into long toasts: billing errors are mapped
 * from their response code to a string resource, while API errors show their own message text.
 * Nothing is shown until listenToEvents registers the observers, which then follow the given
 * lifecycle owner.
 */
package com.norrivan.presentation.purchase

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.norrivan.domain.ApiError
import com.norrivan.presentation.R
import com.norrivan.presentationcommonnow.purchase.PurchaseContract
import com.norrivan.presentationcommonnow.purchase.PurchaseError

class PurchaseView(
        private val context: Context,
        private val viewModel: PurchaseContract.ViewModel
) {

    fun listenToEvents(lifecycleOwner: LifecycleOwner) {
        viewModel.purchaseErrors.observe(lifecycleOwner, Observer<PurchaseError> {
            // Null emissions are skipped, so no empty toast appears.
            it ?: return@Observer

            val toastMsg = buildErrorMessage(it.responseCode)

            if (toastMsg != null) {
                showToast(toastMsg)
            }
        })

        viewModel.apiErrors.observe(lifecycleOwner, Observer<ApiError> {
            it ?: return@Observer

            // All messages share one toast, e.g. ["a", "b"] shows "a,b".
            showToast(it.messages.joinToString(","))
        })
    }

    // Maps billing response codes to user-facing messages; null means no message is shown
    private fun buildErrorMessage(responseCode: Int): Int? =
            when (responseCode) {
                3 -> R.string.billing_not_available
                -2 -> R.string.feature_not_supported_error_message
                7 -> R.string.item_already_owned
                // For these codes the observer shows nothing at all.
                1, 6 -> null
                -3, -1, 2 -> R.string.service_error_message
                else -> R.string.general_error_message
            }

    private fun showToast(messageId: Int) = Toast.makeText(context, messageId, Toast.LENGTH_LONG).show()

    /**
     * Takes ready text, while the Int overload above takes a string resource id.
     */
    private fun showToast(message: String) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
