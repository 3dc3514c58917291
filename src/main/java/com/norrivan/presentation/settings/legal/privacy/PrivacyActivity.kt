/*
 * Shows the OneTrust headless preference center from an activity that sets no layout of its own,
 * and tracks the screen as a Datadog RUM view. After creation it opens the SDK's preference center
 * UI and attaches a listener, and that listener's callbacks decide when the activity closes.
 * Confirming choices logs a tap action, starts background work that loads the device session and
 * passes it to the privacy-policy use case, then finishes.
 */
package com.norrivan.presentation.settings.legal.privacy

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.domain.extractData
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.useCase.ChangePrivacyPolicies
import com.norrivan.domain.useCase.ChangePrivacyPoliciesParams
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.core.datadogTracking.PrivacyPreferencesTrackAction
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.lansano.otpublishers.headless.Public.OTEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.android.inject

class PrivacyActivity : AppCompatActivity() {
    private val oneTrustSdk: OTPublishersHeadlessSDK by inject()
    internal val getSession: GetSession by inject()
    internal val changePrivacyPolicies: ChangePrivacyPolicies by inject()
    private val errorHandler: ErrorHandler by inject()

    /**
     * The preference center is opened here rather than in onCreate, so the SDK UI is shown once
     * the activity's creation has completed; the listener is attached right after.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        oneTrustSdk.showPreferenceCenterUI(this)
        setOneTrustEventListener(oneTrustSdk)
    }

    override fun onResume() {
        // The same value serves as both key and name, and stopView in onDestroy closes the view by
        // that key. The view is started on every resume but stopped only at destroy.
        GlobalRumMonitor.get().startView(TrackView.PRIVACY_PREFERENCE.value, TrackView.PRIVACY_PREFERENCE.value)
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalRumMonitor.get().stopView(TrackView.PRIVACY_PREFERENCE.value)
    }

    private fun setOneTrustEventListener(oneTrustSdk: OTPublishersHeadlessSDK) {
        oneTrustSdk.addEventListener(object : OTEventListener() {
            // Closing the preference center in any way ends this screen, because it has nothing
            // else to display.
            override fun onHidePreferenceCenter() {
                finish()
            }

            override fun onPreferenceCenterConfirmChoices() {
                GlobalRumMonitor.get().addAction(
                    RumActionType.TAP,
                    PrivacyPreferencesTrackAction.CONFIRM.value,
                    emptyMap()
                )
                // A new scope on the IO dispatcher is not tied to this activity, so the session
                // lookup and policy update keep running after finish(). Errors are routed to
                // errorHandler.onError.
                CoroutineScope(Dispatchers.IO).runCoroutine({
                    val deviceSessionResult =
                        getSession
                            .invoke(Unit)
                    // The session is taken out of the GetSession result with extractData before it
                    // is wrapped in ChangePrivacyPoliciesParams.
                    val session: DeviceSession = deviceSessionResult.extractData()
                    changePrivacyPolicies
                        .invoke(
                            ChangePrivacyPoliciesParams(
                                session
                            )
                        )
                    return@runCoroutine
                }, errorHandler::onError)
                // This runs right after the coroutine is launched, without waiting for the policy
                // update to complete.
                finish()
            }

            // The remaining callbacks are empty overrides; only hiding and confirming the
            // preference center affect this screen.
            override fun allSDKViewsDismissed(interactionType: String?) {}

            override fun onBannerClickedAcceptAll() {}

            override fun onBannerClickedRejectAll() {}

            override fun onHideBanner() {}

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
