/*
 * Drives the subscription use cases from Koin after starting the app against BackendServer. It
 * fetches offers, buys and restores through PurchaseService, and reads subscription status and
 * change-plan options, first for a lapsed account and then for a subscribed viewer. Each use case
 * is a suspend invoke run through await and unwrapped with extractData. Signing in again switches
 * the account the helper functions read.
 */
package com.norrivan.presentation

import com.norrivan.domain.extractData
import com.norrivan.domain.model.AlternativePlan
import com.norrivan.domain.model.OffersAspectRatioEnum
import com.norrivan.domain.model.PlanChangeNotSupported
import com.norrivan.domain.model.PlanSelection
import com.norrivan.domain.model.SubscriptionActionType
import com.norrivan.domain.useCase.GetChangePlan
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSubscriptionOffer
import com.norrivan.domain.useCase.GetSubscriptionOfferParams
import com.norrivan.domain.useCase.GetSubscriptionStatus
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentationcommon.purchase.PurchaseError
import com.norrivan.presentationcommon.purchase.PurchaseService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer

/** Subscriptions and Google billing (jobs 45-48) from the started app against the backend stand-in. */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SubscriptionJobsTest {

    /**
     * Koin's context is global to the JVM, so stopping it after each test lets the next app start
     * build its own.
     */
    @After
    fun endProcess() = stopKoin()

    /**
     * Jobs 45-48 from one start. The lapsed account (not entitled) gets the backend's offers (45), its subscription
     * offers to subscribe (47) and it has no plan to change (48); buying and restoring (46) stop at Google Play
     * billing, which this host lacks: the billing client reports SERVICE_DISCONNECTED (-1), so nothing is paid.
     * The subscribed viewer's subscription offers a plan change (47), to the annual plan as an upgrade (48).
     */
    @Test
    fun job45_46_47_48_offersAndPlansFromTheBackendAndBillingWithoutThePlayStore() {
        val backend = BackendServer.start()
        try {
            startApp(backend)
            val koin = GlobalContext.get()
            // The session is fetched before signIn, so the sign-in runs with a session in place.
            await("the session") { koin.get<GetSession>()(Unit) }.extractData()
            signIn("lapsed@example.com", "Lapsed1234")

            // Offers are requested for the 3:4 aspect ratio, and their external identifiers must
            // come back in this order.
            val offer = await("the offers") {
                koin.get<GetSubscriptionOffer>()(GetSubscriptionOfferParams(aspectRatio = OffersAspectRatioEnum.AR_3_4))
            }.extractData()
            assertEquals(listOf("monthly_premium", "annual_premium"), offer.offers.map { it.externalIdentifier })
            val purchases = koin.get<PurchaseService>()
            // runCatching keeps the failure; if the purchase succeeded, casting the null exception
            // to PurchaseError would throw and fail the test.
            val bought = runCatching { await("the purchase") { purchases.startPurchaseFlow(offer.offers.first().externalIdentifier) } }
            assertEquals(-1, (bought.exceptionOrNull() as PurchaseError).responseCode)
            val restorable = runCatching { await("the restorable purchase") { purchases.getPurchaseRestorableStatus() } }
            assertTrue(restorable.exceptionOrNull() is PurchaseError)

            // Reads the action type of the subscription field labelled "Plan"; first throws if no
            // such field exists.
            fun planAction() = await("the subscription") { koin.get<GetSubscriptionStatus>()(Unit) }.extractData()
                .subscriptionFieldsData!!.first { it.label == "Plan" }.subscriptionAction?.type
            // Both helpers query again on every call, so after the second signIn they answer for
            // the new account.
            fun changePlan() = await("the plans") { koin.get<GetChangePlan>()(Unit) }.extractData().changePlanType
            assertEquals(SubscriptionActionType.SUBSCRIBE, planAction())
            assertTrue(changePlan() is PlanChangeNotSupported)

            signIn("viewer@example.com", "Watch1234")
            assertEquals(SubscriptionActionType.CHANGE_PLAN, planAction())
            // single requires exactly one AlternativePlan among the offered plans.
            val other = (changePlan() as PlanSelection).plans.filterIsInstance<AlternativePlan>().single()
            assertEquals("annual_premium", other.product.externalIdentifier)
            assertTrue(other.isUpgrade)
        } finally {
            backend.stop()
        }
    }
}
