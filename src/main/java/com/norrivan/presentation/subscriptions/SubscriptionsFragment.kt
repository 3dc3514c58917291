/*
 * Hosts the subscription management screen: it binds the layout to a Koin-provided
 * SubscriptionsViewModel, reloads status on each resume and turns the ViewModel's navigation
 * events into navigation actions. The cancel path launches a feedback activity first. It then
 * reaches the cancel instructions either through that activity's callback or, when the screen
 * resumes, through a flag set when the survey was requested.
 */
package com.norrivan.presentation.subscriptions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentSubscriptionsBinding
import com.norrivan.presentation.feedback.ApptentiveEvents
import com.norrivan.presentation.feedback.FeedbackActivityArgs

import org.koin.androidx.viewmodel.ext.android.viewModel

class SubscriptionsFragment : Fragment() {

    private val viewModel: SubscriptionsContract.ViewModel by viewModel<SubscriptionsViewModel>()

    /**
     * Set when the survey launches and cleared on each navigation to the cancel instructions, so
     * later resumes do not repeat that navigation.
     */
    private var canNavigateToCancelInstructions: Boolean = false

    /**
     * Provider received with the survey event and passed on to the cancel instructions
     * destination; it stays empty until that event arrives.
     */
    private var provider: String =""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding =
            DataBindingUtil.inflate<FragmentSubscriptionsBinding>(
                inflater, R.layout.fragment_subscriptions,
                container, false
            )
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered here with the fragment as lifecycle owner, so they are set up
        // once per fragment instance rather than once per view.
        listenToEvents()
        // Sent in onCreate, so the manage-subscription analytics step is recorded once per
        // fragment creation, not on each resume.
        viewModel.sendSubscriptionCancelEvent()
    }

    override fun onResume() {
        super.onResume()
        viewModel.populate()

        if(canNavigateToCancelInstructions) navigateToCancelInstructions() //canNavigateToCancelInstructions is set to true in listenToEvents when the survey is requested, hence when the view resumes after the feedback screen, continue to the cancel instructions
    }

    private fun listenToEvents() {
        viewModel.navigateToStartup.observe(this, {
            findNavController().navigate(SubscriptionsFragmentDirections.toStartupDest())
        })

        viewModel.navigateToSurvey.observe(this, {
            provider = it
            canNavigateToCancelInstructions = true
            FeedbackActivityArgs(
                event = ApptentiveEvents.SUBSCRIPTION_MANAGMENT_TAPPED,
                context = context as Context,
                cancellationCurrentStepAnalytics = { viewModel.sendSurveyCancelEvent()},
                openCancellationSurvey = {navigateToCancelInstructions()}
            ).launch()
        })
    }

    internal fun navigateToCancelInstructions() {
        canNavigateToCancelInstructions = false
        findNavController().navigate(SubscriptionsFragmentDirections.toCancelInstructionsDest(provider))
    }
}
