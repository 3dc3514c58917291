/*
 * Declares what the personal-info screen binds to: three editable text fields, a one-shot
 * navigation event and a save action.
 */
package com.norrivan.presentation.settings.profile

import androidx.databinding.ObservableField
import com.norrivan.presentationcommon.core.SingleLiveEvent

class PersonalInfoContract {

    interface ViewModel {

        val firstName: ObservableField<String>
        val lastName: ObservableField<String>
        val zipCode: ObservableField<String>
        val navigateToProfile: SingleLiveEvent<Boolean>

        fun onSave()
    }
}
