package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.q
import com.lansano.otpublishers.headless.UI.UIProperty.r

/**
 * Immutable data class that holds all banner UI configuration.
 *
 * @property alertMoreInfoText Alert more info text
 * @property alertAllowCookiesText Alert allow cookies text
 * @property bannerShowRejectAllButton Show reject all button
 * @property bannerRejectAllButtonText Reject all button text
 * @property bannerSettingButtonDisplayLink Setting button display link
 * @property bannerMPButtonColor MP button color
 * @property bannerMPButtonTextColor MP button text color
 * @property textColor General text color
 * @property buttonColor Button color
 * @property buttonTextColor Button text color
 * @property backgroundColor Background color
 * @property bannerLinksTextColor Link text color
 * @property showBannerAcceptButton Show accept button
 * @property showBannerCookieSetting Show cookie settings button
 * @property bannerAdditionalDescPlacement Additional description placement
 * @property isIABEnabled IAB feature enabled
 * @property iABType IAB type
 * @property bannerDPDTitle DPD title
 * @property bannerDPDDescription DPD description
 * @property otBannerUIProperty The UI property object
 * @property otGlobalUIProperty The global UI property object
 */
data class BannerData(
    val alertMoreInfoText: String,
    val alertAllowCookiesText: String?,
    val bannerShowRejectAllButton: Boolean,
    val bannerRejectAllButtonText: String,
    val bannerSettingButtonDisplayLink: Boolean,
    val bannerMPButtonColor: String?,
    val bannerMPButtonTextColor: String?,
    val textColor: String?,
    val buttonColor: String?,
    val buttonTextColor: String?,
    val backgroundColor: String?,
    val bannerLinksTextColor: String?,
    val showBannerAcceptButton: Boolean,
    val showBannerCookieSetting: Boolean,
    val bannerAdditionalDescPlacement: String,
    val isIABEnabled: Boolean,
    val iABType: String?,
    val bannerDPDTitle: String,
    val bannerDPDDescription: String,
    val otBannerUIProperty: q,
    val otGlobalUIProperty: r?
) {

    /**
     * Removes the JSON syntax characters `[`, `]`, `"` and `\` from the description data.
     * @return sanitized string.
     */
    fun removeJsonSyntax(dpdDesc:String) : String {
        // Every occurrence is stripped, including those inside the text, while commas stay; e.g.
        // ["a","b"] becomes a,b.
        return dpdDesc.replace("[","").replace("]","").replace("\"","").replace("\\","")
    }

    /**
     * @return the result of [checkSettingsButtonVisible] for the given type.
     */
    fun isSettingsButtonVisible(isSDKV2Enabled : Int) : Boolean{
        return checkSettingsButtonVisible(isSDKV2Enabled)
    }

    /**
     * Checks if the settings control is visible based on the provided type and banner settings.
     *
     * @param isSDKV2Enabled When 0, visible if cookie settings are shown and [bannerSettingButtonDisplayLink] is set.
     * When 1, visible if cookie settings are shown and [bannerSettingButtonDisplayLink] is not set.
     * Any other value hides it.
     */
    fun checkSettingsButtonVisible(isSDKV2Enabled : Int): Boolean {
        // 0 and 1 require opposite values of bannerSettingButtonDisplayLink; e.g. with cookie
        // settings shown and the link flag false, only 1 returns true.
        return if (isSDKV2Enabled == 0) {
            showBannerCookieSetting && bannerSettingButtonDisplayLink
        } else {
            // Any value other than 0 or 1, such as -1 or 2, always returns false here.
            isSDKV2Enabled == 1 && showBannerCookieSetting &&!bannerSettingButtonDisplayLink
        }
    }

    /**
     * Determines whether the "Allow Cookies" text should be visible in the Banner.
     * This functionality depends on two conditions:
     * 1. [showBannerAcceptButton] must be true.
     * 2. [alertAllowCookiesText] must not be null or empty.
     *
     * When both conditions are met, the text will be visible; otherwise, it will be hidden.
     *
     * @return true if the "Allow Cookies" text should be visible, false otherwise.
     */
    fun isAllowCookiesTextVisible(): Boolean {
        // Text of only spaces still counts as visible; only null or empty text hides it.
        return showBannerAcceptButton && !alertAllowCookiesText.isNullOrEmpty()
    }

    /**
     * Checks if the banner flag held by [otBannerUIProperty] is set to "true".
     *
     * @return true if the flag is enabled, false otherwise
     */
    fun isBannerFlagEnabled(): Boolean {
        // Only the text "true", in any letter case, gives true; any other text gives false.
        return otBannerUIProperty.h().c().toBoolean()
    }

    /**
     * Determines whether the "DPD Description" should be visible in the Banner.
     *
     * If [isIabTypeVisible] is true and title is not empty, the "DPD Description" will be shown;
     * otherwise, it will be hidden.
     *
     * @return true if "DPD Description" should be shown, false otherwise.
     */
    fun isDpdDescriptionVisible(): Boolean {
        // This checks the title, not bannerDPDDescription, so it can return true while the
        // description is empty.
        return isIabTypeVisible() && bannerDPDTitle.isNotEmpty()
    }


    /**
     * Determines whether the "IAB Type" should be visible in the Banner.
     *
     * This functionality depends on two conditions:
     * 1. [isIABEnabled] must be true.
     * 2. [iABType] must not be null or empty.
     *
     * If both conditions are met, the "IAB Type" will be shown; otherwise, it will be hidden.
     *
     * @return true if the "IAB Type" should be visible, false otherwise.
     */
    fun isIabTypeVisible(): Boolean {
        // Both parts must hold; an empty or null iABType hides the type even with IAB enabled.
        return isIABEnabled && !iABType.isNullOrEmpty()
    }
}
