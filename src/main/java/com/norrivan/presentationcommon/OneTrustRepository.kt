/*
 * Starts a headless privacy-consent SDK with a synced user profile whenever device session
 * information is updated. updateInformation builds the SDK params from the session's token and
 * identifier. It then calls startSDK with the storage location and language from string resources
 * and the injected domain identifier. The result arrives asynchronously through a callback, and
 * failures are reported to Crashlytics and to the Datadog logger as warnings.
 */
package com.norrivan.presentationcommon

import android.content.Context
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.useCase.PrivacyPoliciesRepository
import com.norrivan.presentationcommon.core.DatadogLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse

class OneTrustRepository(
    private val context: Context,
    private val oTPublishersHeadlessSDK: OTPublishersHeadlessSDK,
    private val logger: DatadogLogger,
    private val domainIdentifier: String,
) : PrivacyPoliciesRepository {
    override fun updateInformation(deviceSession: DeviceSession) {
        val sdkParams = buildOTSdkParams(deviceSession.oneTrustToken, deviceSession.oneTrustIdentifier)
        oTPublishersHeadlessSDK.startSDK(
            context.resources.getString(R.string.one_trust_storage_location),
            domainIdentifier,
            context.resources.getString(R.string.one_trust_preferred_language),
            sdkParams,
            object : OTCallback {
                override fun onSuccess(response: OTResponse) {
                }

                override fun onFailure(response: OTResponse) {
                    // Wraps the SDK's response message in a Throwable so both reporting paths
                    // receive an exception object carrying that message.
                    val throwable = Throwable(response.responseMessage)
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                    logger.logWarn(throwable = throwable)
                }
            },
        )
    }

    private fun buildOTSdkParams(
        oneTrustToken: String,
        oneTrustIdentifier: String,
    ): OTSdkParams {
        // Asks the SDK to create a profile and sync it, authenticating with the session token and
        // keyed by the session identifier, with the country code taken from resources; both flags
        // are passed as the string "true".
        val params =
            OTSdkParams.SdkParamsBuilder.newInstance()
                .setOTCountryCode(context.resources.getString(R.string.one_trust_country_code))
                .shouldCreateProfile("true")
                .setProfileSyncParams(
                    OTProfileSyncParams(
                        OTProfileSyncParams.OTProfileSyncParamsBuilder()
                            .setSyncProfile("true")
                            .setSyncProfileAuth(oneTrustToken)
                            .setIdentifier(oneTrustIdentifier),
                    ),
                )

        return OTSdkParams(params)
    }
}
