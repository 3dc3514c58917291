/*
 * Shows cancellation instructions in a list whose header title names the provider from the
 * fragment arguments. onCreate subscribes to the view model's LiveData with the fragment as
 * lifecycle owner and records the cancel analytics step. onCreateView then inflates the list and
 * header bindings, and onViewCreated attaches the header. Each emitted instruction list replaces
 * the list adapter, and the message-center event launches that activity.
 */
package com.norrivan.presentation.subscriptions.cancelInstructions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.CancelInstructionsHeaderBinding
import com.norrivan.presentation.databinding.FragmentCancelInstructionsBinding
import com.norrivan.presentation.feedback.MessageCenterActivityArgs
import org.koin.androidx.viewmodel.ext.android.viewModel

class CancelInstructionsFragment : Fragment() {
  private var fragmentBinding: FragmentCancelInstructionsBinding? = null
  private var cancelInstructionsBinding: CancelInstructionsHeaderBinding? = null
  private val binding: FragmentCancelInstructionsBinding
    get() = fragmentBinding!!

  private val args: CancelInstructionsFragmentArgs by lazy {
    // Missing arguments fall back to an empty Bundle, so fromBundle always receives one.
    CancelInstructionsFragmentArgs.fromBundle(arguments ?: Bundle())
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    super.onCreateView(inflater, container, savedInstanceState)
    fragmentBinding = FragmentCancelInstructionsBinding.inflate(inflater, container, false)
    // The header is inflated here but only added to the list in setupHeader, after the view
    // exists.
    cancelInstructionsBinding =
      CancelInstructionsHeaderBinding.inflate(inflater, container, false)
    binding.viewModel = viewModel
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupHeader()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    listenToEvents()
    viewModel.sendCancelEvent()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    fragmentBinding = null
  }

  private val viewModel: CancelInstructionsContract.ViewModel
      by viewModel<CancelInstructionsViewModel>()

  private fun listenToEvents() {
    // Observers use the fragment, not its view, as lifecycle owner, so they are registered once
    // per fragment instance rather than per created view; each emission builds a new adapter.
    viewModel.instructions.observe(this, Observer {
      binding.instructions.adapter = CancelInstructionsAdapter(context as Context, it)
    })

    viewModel.openMessageCenter.observe(this, Observer {
      MessageCenterActivityArgs(context as Context).launch()
    })
  }

  private fun setupHeader() {
    binding.instructions.addHeaderView(cancelInstructionsBinding?.root)
    cancelInstructionsBinding?.title?.text = resources.getString(
      R.string.settings_manage_subscriptions_cancel_title, args.provider)
  }
}
