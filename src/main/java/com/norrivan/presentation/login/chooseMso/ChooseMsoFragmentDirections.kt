/*
 * Builds NavDirections for the three actions that leave this screen. Each factory in the companion
 * wraps its parameters in a private data class, which pairs a resource action id with a Bundle of
 * arguments. That Bundle is rebuilt every time arguments is read. Because the data classes are
 * private, callers only see the NavDirections interface and cannot construct them directly.
 */
package com.norrivan.presentation.login.chooseMso

import android.os.Bundle
import androidx.navigation.NavDirections
import com.norrivan.presentation.R

/**
 * The private constructor blocks instances of the outer class, so only the companion factories are
 * usable.
 */
class ChooseMsoFragmentDirections private constructor() {
    private data class ToMsoLoginWebView(
        val msoName: String,
        val url: String,
        val shouldAddTopPadding: Boolean = true
    ) : NavDirections {
        override val actionId: Int = R.id.to_mso_login_web_view

        /**
         * The key names here must match the argument names the destination reads. A new Bundle is
         * built on every access, so changes made to a returned Bundle do not affect this object.
         */
        override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
                result.putString("msoName", this.msoName)
                result.putString("url", this.url)
                return result
            }
    }

    private data class ToLogin(
        val startPurchase: Boolean = false,
        val appleAuthCode: String = ""
    ) : NavDirections {
        override val actionId: Int = R.id.to_login

        override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                result.putBoolean("startPurchase", this.startPurchase)
                result.putString("appleAuthCode", this.appleAuthCode)
                return result
            }
    }

    private data class ToOffers(
        val startPurchase: Boolean = false,
        val shouldAddTopPadding: Boolean = true
    ) : NavDirections {
        override val actionId: Int = R.id.to_offers

        override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                result.putBoolean("startPurchase", this.startPurchase)
                result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
                return result
            }
    }

    companion object {
        fun toMsoLoginWebView(
            msoName: String,
            url: String,
            shouldAddTopPadding: Boolean = true
        ): NavDirections = ToMsoLoginWebView(msoName, url, shouldAddTopPadding)

        fun toLogin(startPurchase: Boolean = false, appleAuthCode: String = ""): NavDirections =
            ToLogin(startPurchase, appleAuthCode)

        /**
         * ChooseMsoFragment calls this with no arguments, so the offers destination receives
         * startPurchase false and shouldAddTopPadding true.
         */
        fun toOffers(startPurchase: Boolean = false, shouldAddTopPadding: Boolean = true):
            NavDirections = ToOffers(startPurchase, shouldAddTopPadding)
    }
}
