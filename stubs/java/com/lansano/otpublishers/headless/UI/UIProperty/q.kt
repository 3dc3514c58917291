/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): the banner UI property, only the members its data models call. */
package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * Banner UI property; h() holds the banner flag, whose c() is its text ("true" or "false").
 */
class q(private val bannerFlag: Flag = Flag()) {

    fun h(): Flag = bannerFlag

    class Flag(private val text: String = "false") {
        fun c(): String = text
    }
}
