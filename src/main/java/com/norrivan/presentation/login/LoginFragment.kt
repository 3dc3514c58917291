/*
 * Hosts the login screen in a fragment by inflating a layout and filling its compose view with a
 * Compose UI. The navigation arguments tell the screen whether to start a purchase. Callbacks
 * handed to the screen turn its navigation requests into actions on this fragment's nav
 * controller. The view binding lives in a nullable field that onCreateView sets and onDestroy
 * clears.
 */
package com.norrivan.presentation.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentLoginBinding
import com.norrivan.presentation.login.components.LoginScreen
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LoginFragment : Fragment() {

    /**
     * The arguments bundle is parsed lazily, the first time args is read.
     */
    private val args by navArgs<LoginFragmentArgs>()
    /**
     * The hosting activity is handed to the Koin factory as an injection parameter when the view
     * model is first created.
     */
    private val viewModel by viewModel<LoginViewModel> {
        parametersOf(activity)
    }
    private var fragmentBinding: FragmentLoginBinding? = null
    /**
     * Throws if read before onCreateView sets the field or after onDestroy clears it.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment returns the root itself and the framework
        // attaches it.
        fragmentBinding = FragmentLoginBinding.inflate(inflater, container, false)

        binding.loginCompose.setContent {
            EpixTheme {
                // The web view callback supplies name before url, but the legal item action takes
                // url first, so the two are swapped when forwarded.
                LoginScreen(
                    startPurchase = args.startPurchase,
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

    /**
     * After this point the fragment holds no reference to the inflated views.
     */
    override fun onDestroy() {
        super.onDestroy()
        fragmentBinding = null
    }
}
