/*
 * Shows the legal settings list from a LegalViewModel built with this screen's navigation
 * arguments, and turns the view model's navigation events into NavController moves or a call to
 * showPreferenceCenterUI on the injected SDK. Observers are registered in onCreate with the
 * fragment as owner, before any view exists, while the binding lives only from onCreateView to
 * onDestroyView. onResume registers the Braze in-app message manager, asks the view model to
 * populate and sets the activity's title; onPause unregisters the manager. When the user confirms
 * choices on the preference screen, an event listener reports it back to the view model.
 */
package com.norrivan.presentation.settings.legal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentLegalBinding
import com.norrivan.presentation.settings.ItemViewModel
import com.norrivan.presentation.settings.SettingsCollectionAdapter
import com.lansano.otpublishers.headless.Public.OTEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LegalFragment : Fragment() {

    /**
     * Koin passes args into LegalViewModel, so the first access to viewModel (listenToEvents in
     * onCreate) also triggers reading the arguments.
     */
    private val viewModel: LegalContract.ViewModel by viewModel<LegalViewModel> {
        parametersOf(args)
    }

    private val oneTrustSdk: OTPublishersHeadlessSDK by inject()

    private val args: LegalFragmentArgs by lazy {
        // A null arguments becomes an empty Bundle, so fromBundle throws IllegalArgumentException
        // for the missing terms_url rather than building defaults.
        LegalFragmentArgs.fromBundle(arguments ?: Bundle())
    }

    private var fragmentBinding: FragmentLegalBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, when
     * fragmentBinding is null.
     */
    private val binding
        get() = fragmentBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenToEvents()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The binding is inflated with attachToRoot false because the fragment manager attaches
        // the returned root itself.
        if (fragmentBinding == null) {
            fragmentBinding = FragmentLegalBinding.inflate(inflater, container, false)
            binding.viewModel = viewModel
            // Using the view's lifecycle lets data-bound LiveData stop updating once the view is
            // destroyed, even though the fragment lives on.
            binding.lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the manager holds this activity only while the
        // fragment is resumed.
        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(requireActivity())
        // Runs on every resume, so the list is rebuilt whenever the user comes back, for example
        // from the web view.
        viewModel.populate()
        // The ?. leaves the title unchanged when the activity's layout has no settings_title view.
        requireActivity().findViewById<TextView>(R.id.settings_title)?.text = getString(R.string.settings_legal)
    }

    override fun onPause() {
        super.onPause()
        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
    }

    private fun listenToEvents() {
        // Each emitted list replaces the adapter with a new SettingsCollectionAdapter rather than
        // updating the current one.
        viewModel.legalItems.observe(this) { list: List<ItemViewModel> ->
            binding.legalItems.adapter = SettingsCollectionAdapter(context as Context,
                list)
        }
        // event.name is a string resource id resolved here; event.url is passed through unchanged.
        viewModel.navigateToWebView.observe(this) { event: Tuple ->
            findNavController().navigate(LegalFragmentDirections.actionLegalDestToLegalItemDest(
                event.url,
                getString(event.name),
                false))
        }

        viewModel.navigateToOpenSourceLicenses.observe(this) {
            findNavController().navigate(LegalFragmentDirections.actionLegalDestToOsmDest())
        }

        viewModel.navigateToDeleteAccount.observe(this) {
            findNavController().navigate(LegalFragmentDirections.actionLegalToDeleteAccount())
        }

        viewModel.navigateToDoNotSellPersonalInfo.observe(this) {
            // The listener is added only after showPreferenceCenterUI has been called.
            oneTrustSdk.showPreferenceCenterUI(requireActivity())
            setOneTrustEventListener()
        }
    }

    private fun setOneTrustEventListener() {
        // Only onPreferenceCenterConfirmChoices acts; every other callback is overridden with an
        // empty body, so those events are ignored.
        oneTrustSdk.addEventListener(object: OTEventListener() {
            override fun onPreferenceCenterConfirmChoices() {
                viewModel.onPrivacyConsentConfirmed()
            }

            override fun allSDKViewsDismissed(interactionType: String?) {}

            override fun onBannerClickedAcceptAll() {}

            override fun onBannerClickedRejectAll() {}

            override fun onHideBanner() {}

            override fun onHidePreferenceCenter() {}

            override fun onHideVendorList() {}

            override fun onPreferenceCenterAcceptAll() {}

            override fun onPreferenceCenterPurposeConsentChanged(purposeId: String?, consentStatus: Int) {}

            override fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String?, legitInterest: Int) {}

            override fun onPreferenceCenterRejectAll() {}

            override fun onShowBanner(reason: OTUIDisplayReason?) {}

            override fun onShowPreferenceCenter(reason: OTUIDisplayReason?) {}

            override fun onShowVendorList() {}

            override fun onVendorConfirmChoices() {}

            override fun onVendorListVendorConsentChanged(vendorId: String?, consentStatus: Int) {}

            override fun onVendorListVendorLegitimateInterestChanged(vendorId: String?, legitInterest: Int) {}
        })
    }
}
