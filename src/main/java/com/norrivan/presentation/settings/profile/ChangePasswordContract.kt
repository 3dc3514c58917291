/*
 * Declares the data-binding surface of a change-password screen. It has three password inputs,
 * per-field, global and mismatch error texts, visibility toggles exposed as single-shot events,
 * and a navigation event. The view side is an empty marker interface.
 */
package com.norrivan.presentation.settings.profile

import androidx.databinding.ObservableField
import com.norrivan.presentationcommon.core.SingleLiveEvent

class ChangePasswordContract {
    interface View

    interface ViewModel {
        // Fields
        val currentPassword: ObservableField<String>
        val newPassword: ObservableField<String>
        val confirmNewPassword: ObservableField<String>
        val newPasswordErrorMessage: ObservableField<String>
        val confirmNewPasswordErrorMessage: ObservableField<String>
        val globalErrorMessages: ObservableField<String>
        val missMatchError: ObservableField<String>
        /**
         * Single-shot events, so each value is delivered once rather than kept as state.
         */
        val showPasswordMissmatchError: SingleLiveEvent<Boolean>
        val isNewPasswordTextVisible: SingleLiveEvent<Boolean>
        val isConfirmedNewPasswordTextVisible: SingleLiveEvent<Boolean>
        val isCurrentPasswordTextVisible: SingleLiveEvent<Boolean>
        val navigateToProfile: SingleLiveEvent<Boolean>

        // Methods
        fun onSave()
        /**
         * Each show or hide click method takes no arguments and returns nothing, so any visibility
         * state must live in the implementation.
         */
        fun onShowHideConfirmPasswordClicked()
        fun onShowHideNewPasswordClicked()
        fun onShowHideCurrentPasswordClicked()
    }
}
