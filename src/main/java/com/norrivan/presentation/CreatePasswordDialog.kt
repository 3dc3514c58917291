/*
 * Shows a non-cancellable bottom sheet where the user types a new password, can toggle whether it
 * is visible, and saves it or closes the sheet. The constructor flag decides whether the "don't
 * show again" checkbox and its label appear, and closing the sheet stores the checkbox state
 * through one interactor. Saving runs the password-change interactor in the given coroutine scope,
 * and its failure branch picks one of three outcomes: show an inline error, close the sheet, or
 * hand the error to the shared handler. Any later edit to the field hides the inline error. Both
 * ways of closing call onDismiss before dismissing the sheet, so callers see the same callback
 * either way.
 */
package com.norrivan.presentation

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.norrivan.domain.interactor.ChangePasswordInteractor
import com.norrivan.domain.interactor.ChangePasswordParams
import com.norrivan.domain.interactor.SetShowCreatePasswordInteractor
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.DefaultError
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.exceptions.CompositeException
import kotlinx.coroutines.CoroutineScope
import org.koin.java.KoinJavaComponent.inject

class CreatePasswordDialog(
    context: Context,
    private val showPreventShowingCheckBox: Boolean,
    private val coroutineScope: CoroutineScope,
    private val onDismiss: () -> Unit = {}
) {
    private val errorHandler: ErrorHandler by inject(ErrorHandler::class.java)
    private val changePassword: ChangePasswordInteractor by inject(ChangePasswordInteractor::class.java)
    private val setShowCreatePassword: SetShowCreatePasswordInteractor by inject(
        SetShowCreatePasswordInteractor::class.java
    )
    private val bottomSheetDialog = BottomSheetDialog(context)

    init {
        bottomSheetDialog.setContentView(R.layout.create_password_dialog)
        // Because the sheet is not cancellable, back presses and outside touches do nothing, so it
        // closes only through the close button or the save path.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
        bottomSheetDialog.findViewById<TextView>(R.id.checkbox_text)?.visibility =
            if (showPreventShowingCheckBox) View.VISIBLE else View.GONE
        bottomSheetDialog.findViewById<CheckBox>(R.id.checkbox)?.visibility =
            if (showPreventShowingCheckBox) View.VISIBLE else View.GONE
        setClickListeners()
        setEditTextListeners()
        // Looks up the sheet's container view so that its BottomSheetBehavior can open fully
        // expanded instead of in the peek height.
        val dialog =
            bottomSheetDialog.findViewById<View>(com.lansano.otpublishers.headless.R.id.design_bottom_sheet) as FrameLayout
        val behaviour = BottomSheetBehavior.from(dialog).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        // With skipCollapsed, a drag down from expanded goes straight to hidden and never rests in
        // the collapsed state.
        behaviour.skipCollapsed = true
    }

    fun show() {
        bottomSheetDialog.show()
    }

    private fun setClickListeners() {
        bottomSheetDialog.findViewById<ImageView>(R.id.close_button)?.setOnClickListener {
            // A missing checkbox counts as unchecked, so the stored preference becomes false.
            val isBoxChecked = bottomSheetDialog.findViewById<CheckBox>(R.id.checkbox)?.isChecked ?: false
            // The checkbox state is saved without waiting for the result, and the sheet closes
            // right after.
            saveReminderCheckBoxState(isBoxChecked)
            onDismiss()
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.findViewById<TextView>(R.id.show_new_password)?.setOnClickListener {
            showInputText(
                bottomSheetDialog.findViewById(R.id.show_new_password),
                bottomSheetDialog.findViewById(R.id.hide_new_password),
                bottomSheetDialog.findViewById(R.id.new_password_input)
            )
        }
        bottomSheetDialog.findViewById<TextView>(R.id.hide_new_password)?.setOnClickListener {
            hideInputText(
                bottomSheetDialog.findViewById(R.id.show_new_password),
                bottomSheetDialog.findViewById(R.id.hide_new_password),
                bottomSheetDialog.findViewById(R.id.new_password_input)
            )
        }
        bottomSheetDialog.findViewById<Button>(R.id.save_new_password_button)?.setOnClickListener {
            val newPassword = bottomSheetDialog.findViewById<EditText>(R.id.new_password_input)?.editableText.toString()
            onSavePasswordClicked(newPassword)
        }
    }

    private suspend fun savePassword(password: String) {
        changePassword.executeCoroutine(
            ChangePasswordParams(password, "", "")
        )
    }

    private fun onSavePasswordClicked(password: String) {
        // The first block is the work and the second receives its failure, so dismissDialog runs
        // only if savePassword returns normally.
        coroutineScope.runCoroutine({
            savePassword(password)
            dismissDialog()
        }, {
            // An account mismatch keeps the sheet open and shows the error's first message. In a
            // composite error, each mismatch inside it is shown in turn, so the last one's message
            // stays on screen and other inner errors are ignored. DefaultError closes the sheet as
            // a save would, and any other error goes to errorHandler while the sheet stays open.
            when (it) {
                is AccountMismatchError -> showNewPasswordError(it.messages.first())
                is CompositeException -> it.exceptions.forEach { exception ->
                    when (exception) {
                        is AccountMismatchError -> showNewPasswordError(exception.messages.first())
                    }
                }
                is DefaultError -> dismissDialog()
                else -> errorHandler.onError(it)
            }
        })
    }

    private fun setEditTextListeners() {
        bottomSheetDialog.findViewById<EditText>(R.id.new_password_input)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // Every edit, even one character, hides the inline error, so the message shown only
            // applies to the text that was submitted.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                hideNewPasswordErrors()
            }
        })
    }

    private fun hideNewPasswordErrors() {
        bottomSheetDialog.findViewById<TextView>(R.id.new_password_error_message)?.visibility = View.GONE
        bottomSheetDialog.findViewById<View>(R.id.new_password_error_background)?.visibility = View.GONE
    }

    // Swaps the show label for the hide label and switches the field to a visible-password type;
    // the selection call then puts the cursor back at the end after the type change.
    private fun showInputText(showLabel: TextView?, hideLabel: TextView?, input: EditText?) {
        showLabel?.visibility = View.GONE
        hideLabel?.visibility = View.VISIBLE
        input?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        input?.setSelection(input.text.length)
    }

    // Reverses showInputText by restoring the masked password type and the show label, and again
    // keeps the cursor at the end of the text.
    private fun hideInputText(showLabel: TextView?, hideLabel: TextView?, input: EditText?) {
        showLabel?.visibility = View.VISIBLE
        hideLabel?.visibility = View.GONE
        input?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        input?.setSelection(input.text.length)
    }

    private fun saveReminderCheckBoxState(isBoxChecked: Boolean) {
        // Runs without blocking the close, and any failure to store the flag goes to errorHandler.
        coroutineScope.runCoroutine({ setShowCreatePassword.executeCoroutine(isBoxChecked) }, errorHandler::onError)
    }

    private fun dismissDialog() {
        onDismiss()
        bottomSheetDialog.dismiss()
    }

    // Shows the message text together with its background view, and hideNewPasswordErrors hides
    // both again.
    private fun showNewPasswordError(errorMessage: String) {
        bottomSheetDialog.findViewById<TextView>(R.id.new_password_error_message)?.apply {
            text = errorMessage
            visibility = View.VISIBLE
        }
        bottomSheetDialog.findViewById<View>(R.id.new_password_error_background)?.apply {
            visibility = View.VISIBLE
        }
    }
}
