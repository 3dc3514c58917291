/*
 * Turns Amazon In-App Purchasing callbacks into app-level purchase results and stored receipts. A
 * successful user-data response fills the userId, marketPlace and hasLwaConsent fields, which
 * purchase and purchase-update handling later read, so a purchase reports NO_USER_ID until user
 * data has arrived. Purchase responses are published on a state flow that holds only the latest
 * result. Purchase updates are written to the Room database, and further pages are requested while
 * the store reports more. Error codes are plain Int constants, limited by an IntDef annotation.
 */
package com.norrivan.presentationcommon.purchase.amazon

import androidx.annotation.IntDef
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.LWAConsentStatus
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserDataResponse
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.PurchaseError
import com.norrivan.presentationcommon.purchase.PurchaseListener
import com.norrivan.presentationcommon.purchase.StorePurchaseResponse
import com.norrivan.presentationcommon.purchase.amazon.db.AmazonPurchaseDB
import com.norrivan.presentationcommon.purchase.amazon.db.AmazonPurchaseEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class AmazonPurchasingListener(
    private val purchaseDB : AmazonPurchaseDB,
    private val errorHandler: ErrorHandler
) : PurchasingListener, PurchaseListener {
    /**
     * These three fields are written only by a successful onUserDataResponse and keep their
     * defaults (false, null) until then.
     */
    private var hasLwaConsent : Boolean = false
    private var marketPlace : String? = null
    private var userId : String? = null

    /**
     * Starts as null, meaning no purchase result yet; as a StateFlow it skips a value equal to the
     * current one.
     */
    private val _purchasesFlow : MutableStateFlow<StorePurchaseResponse?> = MutableStateFlow(null)
    override val purchasesFlow: Flow<StorePurchaseResponse?>
        get() = _purchasesFlow

    /**
     * A null or unsuccessful response leaves the stored user data as it was.
     */
    override fun onUserDataResponse(userDataResponse: UserDataResponse?) {
        when(userDataResponse?.requestStatus) {
            UserDataResponse.RequestStatus.SUCCESSFUL -> {
                userDataResponse.userData.run {
                    // Inside run, a bare userId would resolve to the UserData property, so the
                    // label is needed to assign the class field.
                    this@AmazonPurchasingListener.userId = this.userId
                    marketPlace = this.marketplace
                    hasLwaConsent = this.lwaConsentStatus == LWAConsentStatus.CONSENTED
                }
            }
            else -> {

            }

        }
    }

    /**
     * A null response has a null status, so it reaches the else branch and yields UNKNOWN_ERROR.
     */
    override fun onPurchaseResponse(purchaseResponse: PurchaseResponse?) {
        when(purchaseResponse?.requestStatus) {
            PurchaseResponse.RequestStatus.SUCCESSFUL -> {
                purchaseResponse.receipt.run {
                    // userId is filled with the stored user ID, not with a value from the
                    // receipt.
                    if(userId != null) {
                        // For example, stored userId "u1" and consent true give
                        // Success(AmazonPurchase("u1", receiptId, true)).
                        _purchasesFlow.value = StorePurchaseResponse.Success(
                            AmazonPurchase(
                                userId = userId ?: "",
                                receiptId = this.receiptId,
                                hasLwaConsent = hasLwaConsent
                            )
                        )
                    }else {
                        _purchasesFlow.value = StorePurchaseResponse.Error(PurchaseError(AmazonPurchaseError.NO_USER_ID))
                    }
                }
            }
            PurchaseResponse.RequestStatus.FAILED -> {
                _purchasesFlow.value = StorePurchaseResponse.Error(PurchaseError(AmazonPurchaseError.FAILED))
            }
            // Each remaining store status maps one-to-one onto an AmazonPurchaseError code wrapped
            // in an Error result.
            PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> {_purchasesFlow.value = StorePurchaseResponse.Error(PurchaseError(AmazonPurchaseError.ALREADY_PURCHASED))}
            PurchaseResponse.RequestStatus.INVALID_SKU -> {_purchasesFlow.value = StorePurchaseResponse.Error(PurchaseError(AmazonPurchaseError.INVALID_SKU))}
            PurchaseResponse.RequestStatus.NOT_SUPPORTED -> {_purchasesFlow.value = StorePurchaseResponse.Error(PurchaseError(AmazonPurchaseError.NOT_SUPPORTED))}
            else -> {_purchasesFlow.value = StorePurchaseResponse.Error(PurchaseError(AmazonPurchaseError.UNKNOWN_ERROR))}
        }
    }

    /**
     * A null or unsuccessful response is ignored; nothing is published or stored.
     */
    override fun onPurchaseUpdatesResponse(purchaseUpdatesResponse: PurchaseUpdatesResponse?) {
        when(purchaseUpdatesResponse?.requestStatus) {
            PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL -> {
                // Receipts for a different user than the one stored are skipped. Each matching
                // receipt is inserted in its own IO coroutine, so insert order is not guaranteed,
                // and insert failures go to errorHandler. Canceled or deferred receipts are stored
                // with isValid = false.
                purchaseUpdatesResponse.receipts.forEach { receipt ->
                    if(purchaseUpdatesResponse.userData.userId == userId) {
                        runCoroutine(
                            CoroutineScope(Dispatchers.IO),
                            {
                                purchaseDB.amazonPurchaseDao().insert(AmazonPurchaseEntity(
                                    userId =  purchaseUpdatesResponse.userData.userId,
                                    marketplace =  purchaseUpdatesResponse.userData.marketplace,
                                    hasLwaConsent =  hasLwaConsent,
                                    isValid = !receipt.isCanceled && !receipt.isDeferred,
                                    receiptId =  receipt.receiptId,
                                ))
                            },
                            errorHandler::onError
                        )
                    }
                }
                // Passing false asks for the next page without resetting, and that page comes back
                // through this same method, so paging repeats until hasMore is false.
                if(purchaseUpdatesResponse.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false)
                }
            }
            else -> {
            }

        }
    }

    /**
     * Product data responses are ignored.
     */
    override fun onProductDataResponse(productDataResponse: ProductDataResponse?) {}


    /**
     * Lets lint reject any Int other than these six where this annotation marks a parameter or
     * property.
     */
    @IntDef(
        AmazonPurchaseError.FAILED,
        AmazonPurchaseError.ALREADY_PURCHASED,
        AmazonPurchaseError.INVALID_SKU,
        AmazonPurchaseError.NOT_SUPPORTED,
        AmazonPurchaseError.NO_USER_ID,
        AmazonPurchaseError.UNKNOWN_ERROR
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AmazonPurchaseError {
        companion object {
            const val FAILED = 0
            const val ALREADY_PURCHASED = 1
            const val INVALID_SKU = 2
            const val NOT_SUPPORTED = 3
            const val NO_USER_ID = 4
            const val UNKNOWN_ERROR = 5
        }
    }
}
