/*
 * Shows the view model's purchase error resources and API errors as long toasts while the given
 * lifecycle owner is active.
 */
package com.norrivan.presentationcommon.purchase

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class PurchaseView(private val context: Context, private val viewModel: PurchaseContract.ViewModel) {

    fun listenToEvents(lifecycleOwner: LifecycleOwner) {
        viewModel.purchaseErrorResId.observe(lifecycleOwner, Observer { messageResId ->
            showToast(messageResId)
        })
        // The observed value is an ApiError whose messages are joined with commas, so ["a","b"]
        // shows as "a,b".
        viewModel.apiErrors.observe(lifecycleOwner, Observer { messageResId ->
            showToast(messageResId.messages.joinToString(","))
        })
    }

    /**
     * Overload resolution picks this version for string resource ids and the String version for
     * text.
     */
    private fun showToast(@StringRes messageId: Int) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show()
    }

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
