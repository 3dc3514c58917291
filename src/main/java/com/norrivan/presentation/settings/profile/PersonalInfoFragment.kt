/*
 * Shows the personal-info form. It inflates the binding, attaches a Koin-provided view model,
 * fills the fields from navigation arguments and pops the back stack when the view model signals
 * navigation. Pressing Done on the zip code keyboard triggers save, and leaving that field or
 * finishing navigation hides the soft keyboard.
 */
package com.norrivan.presentation.settings.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.databinding.FragmentPersonalInfoBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class PersonalInfoFragment : Fragment() {

    private val viewModel: PersonalInfoContract.ViewModel by viewModel<PersonalInfoViewModel>()
    /**
     * Read lazily from the fragment arguments, with an empty Bundle used when none were set.
     */
    private val args: PersonalInfoFragmentArgs by lazy { PersonalInfoFragmentArgs.fromBundle(arguments ?: Bundle()) }
    private var fragmentBinding: FragmentPersonalInfoBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; after onDestroyView the backing field is
     * null and this getter throws.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        fragmentBinding = FragmentPersonalInfoBinding.inflate(inflater, container, false)

        binding.viewModel = viewModel

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        setListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate with the fragment itself as lifecycle owner, so the fields are seeded
        // and the observer registered once per fragment instance, not on every view creation.
        listenToEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }


    private fun listenToEvents() {
        viewModel.firstName.set(args.firstName)
        viewModel.lastName.set(args.lastName)
        viewModel.zipCode.set(args.zipcode)
        viewModel.navigateToProfile.observe(this, Observer {
            findNavController().popBackStack()
            hideKeyboard(requireView())
        })
    }

    private fun setListeners() {
        binding.zipCodeInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                viewModel.onSave()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default Done
            // handling still runs after save.
            return@setOnEditorActionListener false
        }

        binding.zipCodeInput.setOnFocusChangeListener { view, focus ->
            if (!focus) {
                hideKeyboard(view)
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 hide the keyboard with no extra conditions, using the window token of the given
        // view.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
