/*
 * Enumerates host client variants, each reporting its fixed string as the clickstream value.
 */
package com.amazon.avod.clickstream

/** Host Client variant. */
enum class ClientVariant constructor(
        private val mClientVariant: String
) : ClickstreamParam {

    ANDROID_CLIENT("androidClient");

    override fun getReportableString(): String = mClientVariant
}
