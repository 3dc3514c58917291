/*
 * Hosts the Apple sign-in web view screen in a Fragment through a view-binding layout with Compose
 * content, and sends the screen's callbacks to the navigation graph. One callback opens the offers
 * destination and the other returns to the login destination. The binding is created only when
 * none is held, and onDestroyView clears it, so each new view inflates the layout and sets the
 * content again.
 */
package com.norrivan.presentation.login.signInWithApple

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentSignInWithAppleBinding
import com.norrivan.presentation.login.LoginFragmentDirections
import kotlinx.coroutines.launch

class SignInWithAppleWebViewFragment : Fragment() {

    private var fragmentBinding: FragmentSignInWithAppleBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Skips inflating and setting content again if onCreateView runs while a binding is still
        // held.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentSignInWithAppleBinding.inflate(inflater, container, false)
            binding.signInWithAppleWebViewCompose.setContent {
                EpixTheme {
                    SignInWithAppleWebViewScreen(
                        logo = "",
                        navigateToChoosePlan = {
                            findNavController().navigate(LoginFragmentDirections.actionLoginDestToOffersDest())
                        },
                        setTopAppBarState = {},
                        navigateToLogin = { _ ->
                            lifecycleScope.launch() {
                                // Runs inside a coroutine on the fragment's lifecycleScope. The
                                // callback's argument is ignored, so the login direction uses its
                                // defaults: startPurchase false and an empty appleAuthCode.
                                findNavController().navigate(
                                    SignInWithAppleWebViewFragmentDirections.actionAppleSignInWebViewToLoginDest(),
                                )
                            }
                        },
                    )
                }
            }
        }

        return binding.root
    }

    private val binding get() = fragmentBinding!!

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }
}
