/*
 * Hosts the Compose registration screen inside a view-binding layout, and reads from navigation
 * arguments whether the link-provider flow is active. Each navigation callback the screen raises
 * maps to one destination: login, choose MSO, offers, or the legal item screen for web content.
 * The binding exists only between view creation and view destruction.
 */
package com.norrivan.presentation.register

import com.norrivan.presentation.R
import com.norrivan.presentation.settings.legal.LegalItemFragmentArgs
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentRegisterBinding
import com.norrivan.presentation.register.components.RegisterScreen

class RegisterFragment : Fragment() {

    private var fragmentBinding: FragmentRegisterBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window, because the backing field
     * is null then.
     */
    private val binding get() = fragmentBinding!!
    val args: RegisterFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentBinding = FragmentRegisterBinding.inflate(inflater, container, false)
        with(binding.registerCompose) {
            setContent {
                EpixTheme {
                    // Each lambda calls findNavController when the screen fires it, not while
                    // composing. The web-view callback's (name, url) pair is swapped into
                    // LegalItemFragmentArgs(url, name).
                    RegisterScreen(
                        isOnLinkProviderFlow = args.isOnLinkProviderFlow,
                        logo = "",
                        navigateToLogin = {
                            findNavController().navigate(RegisterFragmentDirections.actionRegisterDestToLoginDest(it))
                        },
                        navigateToChooseMso = {
                            findNavController().navigate(RegisterFragmentDirections.actionRegisterDestToChooseMsoDest())
                        },
                        navigateToChoosePlan = {
                            findNavController().navigate(RegisterFragmentDirections.actionRegisterDestToOffersDest(it))
                        },
                        navigateToWebView = { name, url ->
                            findNavController().navigate(R.id.legal_item_dest, LegalItemFragmentArgs(url, name).toBundle())
                        },
                        setTopAppBarState = {},
                    )
                }
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops references to the old views, while the fragment instance
        // itself may live on.
        fragmentBinding = null
    }
}
