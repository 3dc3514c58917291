/*
 * Hosts the provider login web view screen inside a Fragment: it inflates a view-binding layout
 * and sets Compose content on its compose view. Navigation arguments supply the provider name and
 * the URL. The binding exists only between onCreateView and onDestroyView.
 */
package com.norrivan.presentation.login.msoLoginWebView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.databinding.FragmentComposeWebViewBinding

class MsoLoginWebViewFragment : Fragment() {

    private var fragmentBinding: FragmentComposeWebViewBinding? = null
    /**
     * Uses an empty Bundle when the fragment has no arguments, so fromBundle is never handed null;
     * lazy defers the read until onCreateView first uses it.
     */
    private val args by lazy { MsoLoginWebViewFragmentArgs.fromBundle(arguments ?: Bundle()) }
    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is null
     * then.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        fragmentBinding = FragmentComposeWebViewBinding.inflate(inflater, container, false)

        binding.webViewCompose.setContent {
            EpixTheme {
                MsoLoginWebViewScreen(
                    args.msoName,
                    args.url,
                    "streamingapp://navigate/home",
                    setTopAppBarState = {},
                )
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from keeping the destroyed view tree.
        fragmentBinding = null
    }
}
