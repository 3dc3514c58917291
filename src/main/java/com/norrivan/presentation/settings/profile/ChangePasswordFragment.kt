/*
 * Lets the user change their password through three password fields, each with a show and a hide
 * control. The show and hide methods switch the controls and the field's input type together. The
 * view model owns the save action and three LiveData visibility flags, and the fragment starts
 * observing them in onCreate. The layout binding receives the view model in onCreateView. When
 * navigateToProfile fires, the fragment pops itself off the back stack, and on recreation
 * onViewCreated re-applies each field's visibility from the saved bundle.
 */
package com.norrivan.presentation.settings.profile

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.databinding.FragmentChangePasswordBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangePasswordFragment : Fragment() {
    /**
     * Koin resolves this as ChangePasswordViewModel, but the fragment only uses it through the
     * contract interface.
     */
    private val viewModel: ChangePasswordContract.ViewModel by viewModel<ChangePasswordViewModel>()
    /**
     * Non-null only between onCreateView and onDestroyView, and the binding getter below throws
     * outside that window.
     */
    private var fragmentBinding: FragmentChangePasswordBinding? = null
    private val binding get() = fragmentBinding!!

    /**
     * All three fields share this flag: show sets it to true and hide sets it to false, so it
     * reflects only the most recent call of either.
     */
    private var isPasswordVisible = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        fragmentBinding = FragmentChangePasswordBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, but each setter keeps only one listener, so the new listeners
        // replace the old ones rather than stacking.
        setListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenToEvents()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(CURRENT_PASSWORD_VISIBILITY, isPasswordVisible)
        outState.putBoolean(NEW_PASSWORD_VISIBILITY, isPasswordVisible)
        outState.putBoolean(CONFIRMED_PASSWORD_VISIBILITY, isPasswordVisible)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no bundle, as on first creation, every field takes the hidden branch. getBoolean
        // also returns false for an absent key, so each field starts masked unless true was saved.
        if (savedInstanceState != null && savedInstanceState.getBoolean(CURRENT_PASSWORD_VISIBILITY)) {
            show(binding.showCurrentPassword, binding.hideCurrentPassword, binding.confirmCurrentPasswordInput)
        } else {
            hide(binding.showCurrentPassword, binding.hideCurrentPassword, binding.confirmCurrentPasswordInput)
        }
        if (savedInstanceState != null && savedInstanceState.getBoolean(NEW_PASSWORD_VISIBILITY)) {
            show(binding.showNewPassword, binding.hideNewPassword, binding.newPasswordInput)
        } else {
            hide(binding.showNewPassword, binding.hideNewPassword, binding.newPasswordInput)
        }
        if (savedInstanceState != null && savedInstanceState.getBoolean(CONFIRMED_PASSWORD_VISIBILITY)) {
            show(binding.showConfirmPassword, binding.hideConfirmPassword, binding.confirmNewPasswordInput)
        } else {
            hide(binding.showConfirmPassword, binding.hideConfirmPassword, binding.confirmNewPasswordInput)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    // Observed with the fragment's own lifecycle, as this runs in onCreate before any view exists.
    private fun listenToEvents() {
        viewModel.navigateToProfile.observe(this) {
            findNavController().popBackStack()
        }
        viewModel.isCurrentPasswordTextVisible.observe(this) {
            if (it) {
                show(binding.showCurrentPassword, binding.hideCurrentPassword, binding.confirmCurrentPasswordInput)
            } else {
                hide(binding.showCurrentPassword, binding.hideCurrentPassword, binding.confirmCurrentPasswordInput)
            }
        }
        viewModel.isNewPasswordTextVisible.observe(this) {
            if (it) {
                show(binding.showNewPassword, binding.hideNewPassword, binding.newPasswordInput)
            } else {
                hide(binding.showNewPassword, binding.hideNewPassword, binding.newPasswordInput)
            }
        }
        viewModel.isConfirmedNewPasswordTextVisible.observe(this) {
            if (it) {
                show(binding.showConfirmPassword, binding.hideConfirmPassword, binding.confirmNewPasswordInput)
            } else {
                hide(binding.showConfirmPassword, binding.hideConfirmPassword, binding.confirmNewPasswordInput)
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 asks for the keyboard to be hidden without any extra conditions.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun setListeners() {
        // Only the last field submits: the keyboard's done action calls onSave. Returning true for
        // every action consumes it, so the keyboard does not process it further.
        binding.confirmNewPasswordInput.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> viewModel.onSave()
            }
            true
        }

        // Closes the keyboard when the last field loses focus.
        binding.confirmNewPasswordInput.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                hideKeyboard(view)
            }
        }
    }

    /**
     * Here show is the control offered while the text is masked, so revealing the text hides it
     * and displays the other control.
     */
    private fun show(show: TextView, hide: TextView, input: EditText) {
        isPasswordVisible = true
        show.visibility = View.GONE
        hide.visibility = View.VISIBLE
        // The visible-password variation shows plain characters. The cursor is then placed after
        // the last character, for example at index 8 for an eight-character entry.
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        input.setSelection(input.text.length)
    }

    private fun hide(show: TextView, hide: TextView, input: EditText) {
        isPasswordVisible = false
        show.visibility = View.VISIBLE
        hide.visibility = View.GONE
        // The same text class combined with the password variation masks the characters again, and
        // the cursor again goes to the end.
        input.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        input.setSelection(input.text.length)
    }

    companion object {
        /**
         * These bundle keys are written in onSaveInstanceState and read back in onViewCreated, so
         * each must match in both places.
         */
        private const val CURRENT_PASSWORD_VISIBILITY = "current_password_visibility"
        private const val NEW_PASSWORD_VISIBILITY = "new_password_visibility"
        private const val CONFIRMED_PASSWORD_VISIBILITY = "confirmed_password_visibility"
    }

}
