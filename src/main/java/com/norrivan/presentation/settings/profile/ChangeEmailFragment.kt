/*
 * Hosts the change-email form. It binds the Koin-provided view model to the inflated layout, seeds
 * the current email from navigation arguments, and pops the back stack when the view model signals
 * navigation. The binding exists only between onCreateView and onDestroyView. Event observers are
 * set up once in onCreate, and the editor listeners are reattached on each onStart.
 */
package com.norrivan.presentation.settings.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.norrivan.presentation.databinding.FragmentChangeEmailBinding

import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangeEmailFragment : Fragment() {
    private var fragmentBinding: FragmentChangeEmailBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, outside the view's lifetime.
     */
    private val binding get() = checkNotNull(fragmentBinding)

    private val viewModel: ChangeEmailContract.ViewModel by viewModel<ChangeEmailViewModel>()
    /**
     * Missing arguments fall back to an empty bundle, so parsing still runs.
     */
    private val args: ChangeEmailFragmentArgs by lazy { ChangeEmailFragmentArgs.fromBundle(arguments ?: Bundle()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        fragmentBinding = FragmentChangeEmailBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        setListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the view exists, so the observer is tied to the fragment's lifecycle
        // rather than the view's and is added once per fragment instance.
        listenToEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    private fun listenToEvents() {
        viewModel.apply {
            email.set(args.email)
            // Any emitted value, true or false, pops the back stack.
            navigateToProfile.observe(this@ChangeEmailFragment, Observer { findNavController().popBackStack() })
        }
    }

    private fun setListeners() {
        binding.confirmNewEmailInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE)
                viewModel.onSave()
            // Returning true consumes every editor action, not just Done.
            true
        }

        binding.confirmNewEmailInput.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus)
                hideKeyboard(view)
        }
    }

    private fun hideKeyboard(view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
