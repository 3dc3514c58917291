package com.norrivan.presentation.register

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
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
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
                    RegisterScreen(
                        navController = findNavController()::navigate,
                        args = args
                    )
                }
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so a fragment kept on the back stack does not hold its
        // destroyed view hierarchy.
        fragmentBinding = null
    }
}
