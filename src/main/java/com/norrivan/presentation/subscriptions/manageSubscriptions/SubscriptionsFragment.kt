/*
 * Hosts a Compose subscription details screen inside a view-binding layout and wraps it in the app
 * theme. The screen's callbacks for choosing or changing a plan become NavController navigations
 * built from the generated directions. Once the view exists, the fragment sets the title text on a
 * TextView that belongs to the host activity. The binding field is set in onCreateView, so reading
 * the binding before that call throws.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.R
import com.norrivan.presentation.components.SetRequestedOrientation
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentSubscriptionsBinding
import com.norrivan.presentation.subscriptions.manageSubscriptions.components.SubscriptionDetailsScreen
import com.norrivan.presentationcommon.getActivity

class SubscriptionsFragment : Fragment() {

    private var fragmentBinding: FragmentSubscriptionsBinding? = null

    /**
     * The !! throws a NullPointerException if this is read before onCreateView assigns
     * fragmentBinding.
     */
    private val binding
        get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false leaves attaching the root to the fragment manager, which adds the returned
        // view itself.
        fragmentBinding = FragmentSubscriptionsBinding.inflate(inflater, container, false)

        binding.subscriptionsCompose.setContent {
            EpixTheme {
                BoxWithConstraints {
                    // BoxWithConstraints supplies maxWidth, the width available to this content,
                    // which is passed on with the host activity.
                    SetRequestedOrientation(activity = activity?.getActivity(), width = maxWidth)
                    // The change-plan route forwards only the reason, so provider keeps its
                    // default empty string; the top app bar callback does nothing here.
                    SubscriptionDetailsScreen(
                        navigateToChoosePlan = {
                            findNavController().navigate(SubscriptionsFragmentDirections.toOffersDest())
                        },
                        navigateToChangePlan = { reason ->
                            findNavController().navigate(
                                SubscriptionsFragmentDirections.toChangePlanDest(changePlanNotSupportedReason = reason)
                            )
                        },
                        setTopAppbarState = {},
                    )
                }
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ?. chain skips the update when the fragment has no activity or the activity has no
        // settings_title view.
        activity?.findViewById<TextView?>(R.id.settings_title)?.text =
            getString(R.string.settings_title)
    }
}
