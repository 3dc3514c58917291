/*
 * Shows a grid of purchase offers and turns the results of a purchase into dialogs, screen changes
 * or an activity result. The activity-scoped view model feeds two paths. Flows, collected while
 * the view is started, push offer lists to the adapter and start moves to the legal, register and
 * choose-mso screens. A LiveData of startup screens decides whether to open the create-password
 * dialog, report success to the calling activity, or finish it. The dialog's visibility is saved
 * in the instance state and the dialog is shown again on restore. onCreateView must set the
 * binding before onViewCreated wires up the list and the collectors.
 */
package com.norrivan.presentation.offers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.norrivan.domain.model.DeviceType
import com.norrivan.presentation.CreatePasswordDialog
import com.norrivan.presentation.R
import com.norrivan.presentation.choosePlan.ChoosePlanFragmentDirections
import com.norrivan.presentation.core.getDeviceType
import com.norrivan.presentation.databinding.FragmentOffersBinding
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.purchase.PurchaseView
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

class OffersFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so the same instance outlives this fragment's view and is
     * built with the activity as its parameter.
     */
    private val viewModel: OffersContract.ViewModel by activityViewModel<OffersViewModel> { parametersOf(activity) }
    /**
     * Built around the same view model instance, so purchase events and this fragment's state come
     * from one source.
     */
    private val purchaseView: PurchaseView by inject { parametersOf(viewModel) }

    private var fragmentBinding: FragmentOffersBinding? = null
    /**
     * Throws if read while no binding exists; the shown code never sets it back to null, so the
     * binding lives as long as the fragment.
     */
    private val binding: FragmentOffersBinding
        get() = fragmentBinding!!

    // Phones show one offer per row, larger devices two; non-offer items always span the full row
    private val gridLayoutManager: GridLayoutManager by lazy {
        val spanCount = when (getDeviceType(requireActivity().applicationContext)) {
            DeviceType.PHONE -> ALL_SPANS_OCCUPIED
            else -> HALF_SPANS_OCCUPIED
        }
        GridLayoutManager(context, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // On a tablet spanCount is 2, so an offer gets 1 of 2 spans (half a row) and any
                // other item gets 2. The lookup casts the adapter, so it needs setupRecyclerView
                // to have run before layout.
                override fun getSpanSize(position: Int): Int {
                    return when {
                        (binding.offers.adapter as OffersAdapter).isOfferItem(position) -> 1
                        else -> spanCount
                    }
                }
            }
        }
    }

    /**
     * Kept up to date so onSaveInstanceState can record whether the dialog must be shown again
     * after recreation.
     */
    private var isCreatePasswordDialogVisible = false
    private var createPasswordDialog: CreatePasswordDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated only once and reused when the view is recreated, so viewModel
        // is bound only on the first creation; lifecycleOwner is the lifecycle of each new view.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentOffersBinding.inflate(inflater, container, false)
            binding.viewModel = viewModel
        }
        binding.lifecycleOwner = viewLifecycleOwner
        // The arguments are cleared after use, so a recreated view does not start the purchase a
        // second time.
        if (arguments?.getBoolean(START_PURCHASE_NAV_ARG) == true) {
            viewModel.onContinueClicked()
            arguments?.clear()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        startCollectingStates()
        listenToEvents()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(CREATE_PASSWORD_DIALOG_VISIBILITY, isCreatePasswordDialogVisible)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Falls back to false when there is no saved state, such as on first creation.
        isCreatePasswordDialogVisible = savedInstanceState?.getBoolean(CREATE_PASSWORD_DIALOG_VISIBILITY) ?: false
        if (isCreatePasswordDialogVisible) {
            showCreatePasswordDialog()
        }
    }

    private fun showCreatePasswordDialog() {
        createPasswordDialog = CreatePasswordDialog(
            context as Context,
            true,
            lifecycleScope
        ) {
            // The flag is cleared before reporting success, so a state save during finishing does
            // not show the dialog again.
            isCreatePasswordDialogVisible = false
            onPurchaseSuccess()
        }
        createPasswordDialog?.show()
        // Set after show() so the saved state records the dialog as open.
        isCreatePasswordDialogVisible = true
    }

    private fun listenToEvents() {
        purchaseView.listenToEvents(viewLifecycleOwner)
        viewModel.navigateToScreen.observe(viewLifecycleOwner) {
            navigateTo(it)
        }
    }

    private fun navigateTo(screen: StartupScreen) {
        when (screen) {
            // CREATE_PASSWORD and DEFAULT_ENTITLED are handled here; any other screen finishes the
            // activity without setting a result.
            StartupScreen.CREATE_PASSWORD -> showCreatePasswordDialog()
            StartupScreen.DEFAULT_ENTITLED -> onPurchaseSuccess()
            else -> {
                activity?.finish()
            }
        }
    }

    private fun onPurchaseSuccess(){
        // The caller gets RESULT_FIRST_USER with user_logged_in set to true.
        val resultData = Intent().putExtra("user_logged_in", true)
        activity?.let {
            it.setResult(Activity.RESULT_FIRST_USER, resultData)
            it.finish()
        }
    }

    private fun setupRecyclerView() {
        binding.offers.apply {
            // A new adapter is made for each view and tied to that view's lifecycle.
            adapter = OffersAdapter(
                viewModel,
                viewLifecycleOwner,
                getString(R.string.terms_of_use_and_privacy_policy)
            )
            layoutManager = gridLayoutManager
        }
    }

    private fun startCollectingStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors are cancelled when the view drops below STARTED and started again on
            // return, so no navigation runs while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collect suspends, so each flow needs its own child coroutine to be collected
                // alongside the others.
                launch {
                    viewModel.offers.collect {
                        (binding.offers.adapter as OffersAdapter).submitList(it)
                    }
                }
                launch {
                    viewModel.navigateToLegalWebLink.collect {
                        findNavController().navigate(
                            ChoosePlanFragmentDirections.actionOffersDestToLegalItemDest(it.url, getString(it.name), true)
                        )
                    }
                }
                launch {
                    viewModel.navigateToRegister.collect {
                        findNavController().navigate(ChoosePlanFragmentDirections.actionOffersDestToRegisterDest(it.isOnLinkProviderFlow))
                    }
                }
                launch {
                    viewModel.navigateToChooseMso.collect {
                        findNavController().navigate(ChoosePlanFragmentDirections.actionOffersDestToChooseMsoDest())
                    }
                }
            }
        }
    }

    companion object {
        private const val ALL_SPANS_OCCUPIED = 1
        private const val HALF_SPANS_OCCUPIED = 2
        private const val CREATE_PASSWORD_DIALOG_VISIBILITY = "create_password_dialog_visibility"
        private const val START_PURCHASE_NAV_ARG = "startPurchase"
    }
}
