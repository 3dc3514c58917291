/*
 * Defines the bindable fields and one-shot events that a change-email view model exposes, with
 * onSave as its single action.
 */
package com.norrivan.presentation.settings.profile

import androidx.databinding.ObservableField

import com.norrivan.presentationcommon.core.SingleLiveEvent

class ChangeEmailContract {
    interface ViewModel {
        val newEmail: ObservableField<String>
        val confirmEmail: ObservableField<String>
        val newEmailValidationError: ObservableField<String?>
        val confirmedNewEmailValidationError: ObservableField<String?>
        val email: ObservableField<String>
        val missMatchError: ObservableField<String>

        // One-shot events
        val navigateToProfile: SingleLiveEvent<Boolean>
        val showEmailMissmatchError: SingleLiveEvent<Boolean>

        /**
         * The fragment calls this when the keyboard's Done action fires on the confirm field.
         */
        fun onSave()
    }

    interface View
}
