/*
 * Shows each message as a short Android Toast, built from the string resource id with the given
 * context.
 */
package com.norrivan.presentation.core

import android.content.Context
import android.widget.Toast

class NotificationServiceImpl(private val context: Context) : NotificationService {
    override fun showToast(stringId: Int) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show()
    }
}
