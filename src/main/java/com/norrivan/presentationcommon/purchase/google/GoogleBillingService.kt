/*
 * Connects a store-neutral billing interface to Google Play Billing for subscription products. The
 * purchase and plan-change launches each start a coroutine that connects the client if needed,
 * looks up product details for the SKU, and passes the current activity and built flow params to
 * launchBillingFlow. Errors thrown there are reported to Crashlytics and logged as a Datadog
 * warning. getPurchaseDetails suspends through the same connection check, queries owned
 * subscriptions, and keeps only those whose package name matches a constant. The shared
 * BillingClient is connected lazily before every query, so callers never have to set it up first.
 */
package com.norrivan.presentationcommon.purchase.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ActivityLifecycle
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.purchase.EpixPurchase
import com.norrivan.presentationcommon.purchase.PurchaseError
import com.norrivan.presentationcommon.purchase.StoreBillingService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * The injected coroutineContext is used twice: it builds the scope for each launch and is
 * re-entered for product-detail queries.
 */
class GoogleBillingService(
    private val coroutineContext: CoroutineContext,
    private val activityLifecycle: ActivityLifecycle,
    private val billingClient: BillingClient,
    private val datadogLogger: DatadogLogger
) : StoreBillingService {
    override fun launchFlow(sku: String) {
        // If no product matches the SKU or no activity is current, the block returns quietly,
        // shows no flow and logs nothing; only thrown errors, such as a PurchaseError from a
        // failed connection or query, reach onError.
        runCoroutine(
            scope = CoroutineScope(coroutineContext),
            block = {
                val productDetails = getProductDetails(sku = sku) ?: return@runCoroutine
                val currentActivity = activityLifecycle.getCurrentActivity() ?: return@runCoroutine

                billingClient.launchBillingFlow(
                    currentActivity,
                    productDetails.toBillingFlowParams()
                )
            },
            onError = {
                FirebaseCrashlytics.getInstance().recordException(it)
                datadogLogger.logWarn(
                    throwable = it
                )
            }
        )
    }

    override fun launchSubscriptionChangeFlow(
        epixPurchase: EpixPurchase,
        newSku: String,
        isUpgrade: Boolean
    ) {
        // The old purchase token comes from casting to GooglePurchase, so only purchases built by
        // toGooglePurchase fit here; a failed cast is thrown inside the block.
        runCoroutine(
            scope = CoroutineScope(coroutineContext),
            block = {
                val productDetails = getProductDetails(sku = newSku) ?: return@runCoroutine
                val currentActivity = activityLifecycle.getCurrentActivity() ?: return@runCoroutine

                billingClient.launchBillingFlow(
                    currentActivity,
                    productDetails.toUpgradeBillingFlowParams(
                        originalPurchaseToken = (epixPurchase as GooglePurchase).purchaseToken,
                        isUpgrade = isUpgrade
                    )
                )
            },
            onError = {
                FirebaseCrashlytics.getInstance().recordException(it)
                datadogLogger.logWarn(
                    throwable = it
                )
            }
        )
    }

    /**
     * Suspends until the connection attempt reports back, or returns at once if the client is
     * already connected.
     */
    private suspend fun ensureReady(billingClient: BillingClient) {
        if (billingClient.isReady) return
        suspendCoroutine<Unit> { cont ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        cont.resume(Unit)
                    } else {
                        // The error carries the Play response code, so getPurchaseDetails fails
                        // and the launch paths reach onError instead of querying an unconnected
                        // client.
                        cont.resumeWithException(PurchaseError(billingResult.responseCode))
                    }
                }

                // Nothing is done here because every query path calls ensureReady first, and
                // ensureReady reconnects whenever isReady is false.
                override fun onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                }
            })
        }
    }

    /**
     * Only SUBS-type purchases are queried, so one-time products are never returned.
     */
    override suspend fun getPurchaseDetails(): List<EpixPurchase> {
        ensureReady(billingClient)
        val queryPurchaseResult =
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )

        // A non-OK response throws instead of returning an empty list, so an empty result means
        // the query succeeded and found no matching subscriptions.
        if (queryPurchaseResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            throw PurchaseError(
                responseCode = queryPurchaseResult.billingResult.responseCode
            )
        }

        // Purchases whose packageName differs from the constant are dropped before mapping.
        return queryPurchaseResult.purchasesList.filter { purchase ->
            // Keep only purchases made for the EPIX NOW package.
            purchase.packageName == EPIX_NOW_PACKAGE_NAME
        }.map {
            it.toGooglePurchase()
        }
    }

    private suspend fun getProductDetails(sku: String): ProductDetails? {
        ensureReady(billingClient)

        // queryProductDetails is the suspending extension from the billing library, run on the
        // injected context.
        val productDetailsResult = withContext(coroutineContext) {
            billingClient.queryProductDetails(
                params = sku.toProductDetailsParams()
            )
        }
        if (productDetailsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            throw PurchaseError(
                responseCode = productDetailsResult.billingResult.responseCode
            )
        }

        // The query names a single product, so the first entry is the only one expected. A null or
        // empty list yields null, which both launch paths treat as a reason to stop.
        return productDetailsResult.productDetailsList?.firstOrNull()
    }

    /**
     * Only the first subscription offer's token is used, so the offer bought depends on the order
     * in which Play lists the offers.
     */
    private fun ProductDetails.toBillingFlowParams(): BillingFlowParams {
        return BillingFlowParams
            .newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    this.subscriptionOfferDetails?.first()?.offerToken?.let {
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(this)
                            .setOfferToken(it)
                            .build()
                    }
                )
            )
            .build()
    }

    private fun ProductDetails.toUpgradeBillingFlowParams(
        originalPurchaseToken: String,
        isUpgrade: Boolean
    ): BillingFlowParams {
        // Pairs the old purchase token with a replacement mode, and lists the new product the same
        // way as a fresh purchase.
        return BillingFlowParams
            .newBuilder()
            .setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(originalPurchaseToken)
                    .setSubscriptionReplacementMode(
                        if (isUpgrade) {
                            // Upgrades switch at once, and unused time on the old plan is credited
                            // toward the new one.
                            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION
                        } else {
                            // Downgrades keep the old plan until its renewal, then switch to the
                            // new one.
                            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED
                        }
                    )
                    .build()
            )
            .setProductDetailsParamsList(
                listOf(
                    this.subscriptionOfferDetails?.first()?.offerToken?.let {
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(this)
                            .setOfferToken(it)
                            .build()
                    }
                )
            )
            .build()
    }

    /**
     * Treats the receiver string as a product ID and builds a one-product SUBS query.
     */
    private fun String.toProductDetailsParams(): QueryProductDetailsParams {
        return QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(this)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            )
            .build()
    }

    companion object {
        /**
         * Compared with each Purchase's packageName in getPurchaseDetails.
         */
        private const val EPIX_NOW_PACKAGE_NAME = "com.norrivan.epix.now"
    }
}
