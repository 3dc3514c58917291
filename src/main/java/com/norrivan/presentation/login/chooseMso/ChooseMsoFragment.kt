/*
 * Hosts a Compose screen inside a view-binding layout and turns the screen's two navigation
 * callbacks into Navigation component actions. A binding is created once per view, Compose content
 * is set on it, and its root is returned. The padding flag read from the fragment's arguments is
 * passed on to the web view destination.
 */
package com.norrivan.presentation.login.chooseMso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentChooseMsoBinding
import com.norrivan.presentation.login.chooseMso.components.ChooseMsoScreen

class ChooseMsoFragment : Fragment() {
    private var fragmentBinding: FragmentChooseMsoBinding? = null
    /**
     * Throws if read before onCreateView inflates the binding or after onDestroyView clears it.
     */
    private val binding: FragmentChooseMsoBinding get() = fragmentBinding!!
    val args: ChooseMsoFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Skips inflating and setting content a second time while a view still exists; once
        // onDestroyView resets the field, the next call builds a new view.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentChooseMsoBinding.inflate(inflater, container, false)
            binding.chooseMsoCompose.setContent {
                EpixTheme {
                    ChooseMsoScreen(
                        isChoosePlanParent = false,
                        logo = "",
                        setTopAppBarState = {},
                        navigateToMsoLoginWebViewRoute = { msoName, url ->
                            findNavController().navigate(
                                ChooseMsoFragmentDirections.toMsoLoginWebView(msoName, url, args.shouldAddTopPadding)
                            )
                        },
                        navigateToChoosePlan = { findNavController().navigate(ChooseMsoFragmentDirections.toOffers()) },
                    )
                }
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }
}
