/*
 * Builds a BannerData from this JSONObject, reading each banner field under its own JSON key
 * through the extension a and passing the two UI property objects through unchanged. The same
 * a(key) call fills String, nullable String and Boolean fields, so each call's result type comes
 * from the parameter it is assigned to.
 */
package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.q
import com.lansano.otpublishers.headless.UI.UIProperty.r
import com.lansano.otpublishers.headless.UI.extensions.a

import org.json.JSONObject

/**
 * Maps banner data from this JSON object to [BannerData].
 */
fun JSONObject.fromJson(
    otBannerUIProperty: q,
    otGlobalUIProperty: r?
): BannerData {
    // Two keys differ from their property names, BannerSettingsButtonDisplayLink and
    // ShowBannerCookieSettings, so keep the JSON spelling when editing.
    return BannerData(
        alertMoreInfoText = a("AlertMoreInfoText"),
        alertAllowCookiesText = a("AlertAllowCookiesText"),
        bannerShowRejectAllButton = a("BannerShowRejectAllButton"),
        bannerRejectAllButtonText = a("BannerRejectAllButtonText"),
        bannerSettingButtonDisplayLink = a("BannerSettingsButtonDisplayLink"),
        bannerMPButtonColor = a("BannerMPButtonColor"),
        bannerMPButtonTextColor = a("BannerMPButtonTextColor"),
        textColor = a("TextColor"),
        buttonColor = a("ButtonColor"),
        buttonTextColor = a("ButtonTextColor"),
        backgroundColor = a("BackgroundColor"),
        bannerLinksTextColor = a("BannerLinksTextColor"),
        showBannerAcceptButton = a("ShowBannerAcceptButton"),
        showBannerCookieSetting = a("ShowBannerCookieSettings"),
        bannerAdditionalDescPlacement = a("BannerAdditionalDescPlacement"),
        isIABEnabled = a("IsIabEnabled"),
        iABType = a("IabType"),
        bannerDPDTitle = a("BannerDPDTitle"),
        bannerDPDDescription = a("BannerDPDDescription"),
        otBannerUIProperty = otBannerUIProperty,
        otGlobalUIProperty = otGlobalUIProperty
    )
}
