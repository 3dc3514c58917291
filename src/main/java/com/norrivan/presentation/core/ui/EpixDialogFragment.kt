/*
 * Base dialog fragment that sets itself cancelable in onCreate, with a nested argument holder for
 * a dialog type, optional title and message, and a settable completion callback.
 */
package com.norrivan.presentation.core.ui

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.norrivan.presentation.support.ICallback

open class EpixDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }

    enum class DialogType {
        ALERT;
    }

    class DialogArgs @JvmOverloads constructor(
        val type: DialogType,
        val title: String? = null,
        val message: String? = null
    ) {
        var onComplete: ICallback? = null
    }
}
