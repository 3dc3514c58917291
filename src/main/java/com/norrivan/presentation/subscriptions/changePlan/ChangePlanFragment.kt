/*
 * Shows the change-plan screen by inflating a layout and setting ChangePlanScreen as the content
 * of its compose view. It maps the screen's back, FAQ and web-view callbacks onto NavController
 * calls. The not-supported reason comes from the fragment arguments, and once the view exists the
 * activity's settings title is relabelled.
 */
package com.norrivan.presentation.subscriptions.changePlan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.legal.LegalItemFragmentArgs
import com.norrivan.presentation.components.SetRequestedOrientation
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentChangePlanBinding
import com.norrivan.presentationcommon.getActivity

class ChangePlanFragment : Fragment() {
    private var fragmentBinding: FragmentChangePlanBinding? = null
    /**
     * Non-null view of fragmentBinding, so reading it before onCreateView assigns the binding
     * throws.
     */
    private val binding: FragmentChangePlanBinding get() = fragmentBinding!!
    internal val args by lazy {
        // Missing arguments fall back to an empty Bundle, so both fields then read as empty
        // strings.
        ChangePlanFragmentArgs.fromBundle(arguments ?: Bundle())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentBinding = FragmentChangePlanBinding.inflate(inflater, container, false)
        super.onCreateView(inflater, container, savedInstanceState)

        binding.changePlanCompose.setContent {
            EpixTheme {
                BoxWithConstraints {
                    // Passes the host activity and the maximum width measured by
                    // BoxWithConstraints.
                    SetRequestedOrientation(activity?.getActivity(), maxWidth)
                    // The web-view callback builds LegalItemFragmentArgs with the URL first and
                    // the name second, which is the reverse of the lambda's parameter order.
                    ChangePlanScreen(
                        navigateBack = { findNavController().popBackStack() },
                        navigateToFaq = { findNavController().navigate(R.id.to_faq_dest) },
                        navigateToWebView = { name, url ->
                            findNavController().navigate(R.id.legal_item_dest, LegalItemFragmentArgs(url, name).toBundle())
                        },
                        changePlanNotSupportedReason = args.changePlanNotSupportedReason,
                        setTopAppbarState = {},
                    )
                }
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each safe call skips the update when the fragment has no activity or the activity has no
        // settings_title view.
        activity?.findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_manage_subscription)
    }

    companion object {
        const val LEGAL_ITEM_NAME_TAG = "name"
        const val LEGAL_ITEM_URL_TAG = "url"
    }
}
