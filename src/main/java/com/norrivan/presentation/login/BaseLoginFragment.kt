/*
 * Hosts the login Compose screen in a fragment layout and forwards the screen's navigation
 * callbacks to Navigation component actions. Subclasses share a Koin-created LoginViewModel that
 * receives the hosting activity as its parameter.
 */
package com.norrivan.presentation.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController

import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentLoginBinding
import com.norrivan.presentation.login.components.LoginScreen

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

abstract class BaseLoginFragment : Fragment() {

    /**
     * Created lazily on first access, so activity is read at that point rather than at
     * construction.
     */
    protected val viewModel: LoginViewModel by viewModel {
        parametersOf(activity)
    }

    private var fragmentBinding: FragmentLoginBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView has assigned fragmentBinding.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        fragmentBinding = FragmentLoginBinding.inflate(inflater, container, false)
        binding.loginCompose.setContent {
            EpixTheme {
                // The web-view callback receives name then url, but the action takes url then
                // name, so the order is swapped when forwarding.
                LoginScreen(
                    startPurchase = false,
                    errorMessage = "",
                    logo = "",
                    navigateToSignInWithAppleRoute = {
                        findNavController().navigate(LoginFragmentDirections.actionLoginDestToAppleSignInWebView())
                    },
                    navigateToChoosePlan = {
                        findNavController().navigate(LoginFragmentDirections.actionLoginDestToOffersDest(it))
                    },
                    navigateToWebView = { name, url ->
                        findNavController().navigate(LoginFragmentDirections.actionLoginDestToLegalItemDest(url, name))
                    },
                    setTopAppBarState = {},
                )
            }
        }
        return binding.root
    }

}
