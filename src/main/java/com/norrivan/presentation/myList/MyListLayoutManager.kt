/*
 * Lays out rows in a vertical list like LinearLayoutManager, but reports no support for predictive
 * item animations.
 */
package com.norrivan.presentation.myList

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class MyListLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
