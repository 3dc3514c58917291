/*
 * Hosts the plan-selection Compose screen inside a data-bound layout and turns its navigation
 * callbacks into Navigation component actions. onCreateView inflates the binding, sets the Compose
 * content, then reads the startPurchase argument; if it is true, it sends ContinueClicked to the
 * activity-scoped view model. onDestroyView clears the binding, so the binding can only be used
 * between these two calls.
 */
package com.norrivan.presentation.choosePlan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.norrivan.presentation.R
import com.norrivan.presentation.choosePlan.components.ChoosePlanScreen
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentChoosePlanBinding
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf

internal class ChoosePlanFragment : Fragment() {

    //region binding
    // Enables type safe access to views.
    private var fragmentBinding: FragmentChoosePlanBinding? = null
    /**
     * The non-null assertion throws if this is read before onCreateView or after onDestroyView.
     */
    private val binding: FragmentChoosePlanBinding get() = fragmentBinding!!

    companion object {
        /**
         * This must match the key that ChoosePlanFragmentArgs writes to the arguments bundle.
         */
        private const val START_PURCHASE_NAV_ARG = "startPurchase"
    }
    //endregion

    //region properties
    // Lazy instance of our viewmodel.
    private val viewModel: ChoosePlanViewModel by activityViewModel{ parametersOf(activity) }
    /**
     * Parsed from the fragment arguments; shouldAddTopPadding is true when the caller did not pass
     * it.
     */
    private val args by navArgs<ChoosePlanFragmentArgs>()
    //endregion

    //region fragment lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates view only if not done yet.
        if (fragmentBinding == null) {
            // attachToParent is false because the fragment manager adds the returned root to the
            // container itself.
            fragmentBinding = FragmentChoosePlanBinding.inflate(
                inflater,
                container,
                false
            )
            // Ties LiveData bindings in the layout to the view lifecycle, which ends before the
            // fragment's does.
            binding.lifecycleOwner = viewLifecycleOwner
            binding.choosePlanCompose.setContent {
                EpixTheme {
                    // navigateToWebView receives name first and url second, but the legal-item
                    // action takes url first, so the order is swapped here.
                    ChoosePlanScreen(
                        startPurchase = false,
                        isStartupParent = true,
                        logo = "",
                        navigateToRegister = {
                            findNavController().navigate(ChoosePlanFragmentDirections.actionOffersDestToRegisterDest(it))
                        },
                        navigateToWebView = { name, url ->
                            findNavController().navigate(
                                ChoosePlanFragmentDirections.actionOffersDestToLegalItemDest(url, name, args.shouldAddTopPadding)
                            )
                        },
                        navigateToChooseMso = {
                            findNavController().navigate(ChoosePlanFragmentDirections.actionOffersDestToChooseMsoDest(args.shouldAddTopPadding))
                        },
                        navigateToLogin = { findNavController().navigate(R.id.login_dest) },
                        setTopAppBarState = {},
                    )
                }
            }
        }

        //if the start purchase flag is set, trigger the continue action and clear the arguments
        arguments?.let {
            // getBoolean returns false when the key is absent, so fragments opened without the
            // flag skip this block.
            if (it.getBoolean(START_PURCHASE_NAV_ARG) ) {
                viewModel.setAction(ChoosePlanContract.ChoosePlanAction.ContinueClicked)
                // The arguments outlive the view, so without clearing them a recreated view (for
                // example after returning from the back stack) would send ContinueClicked again.
                it.clear()
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the old view hierarchy while the fragment stays on the back stack; because the
        // binding is null again, the next onCreateView inflates a fresh one.
        fragmentBinding = null
    }
    //endregion

}
