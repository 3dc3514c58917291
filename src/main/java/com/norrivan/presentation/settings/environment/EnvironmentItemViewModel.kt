/*
 * Per-row state: a title resource id, an environment, and an observable checked flag for data
 * binding, unchecked by default.
 */
package com.norrivan.presentation.settings.environment

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.norrivan.domain.model.Environment

class EnvironmentItemViewModel(
    val title: Int,
    val environment: Environment,
    val isChecked: ObservableField<Boolean> = ObservableField(false)
) : ViewModel()
