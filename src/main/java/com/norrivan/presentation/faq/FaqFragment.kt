/*
 * Hosts the Compose FaqScreen inside an inflated view binding and keeps that one binding for the
 * fragment's whole lifetime.
 */
package com.norrivan.presentation.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.norrivan.presentation.databinding.FragmentFaqBinding

class FaqFragment : Fragment() {

    private var fragmentBinding: FragmentFaqBinding? = null
    /**
     * Throws if read after onDestroy has cleared fragmentBinding.
     */
    private val binding get() = fragmentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When the view is recreated, the binding is reused and the same root view is returned
        // again, because it is released only in onDestroy and not in onDestroyView.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentFaqBinding.inflate(inflater, container, false).apply {
                faqCompose.setContent {
                    FaqScreen()
                }
            }
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentBinding = null
    }
}
