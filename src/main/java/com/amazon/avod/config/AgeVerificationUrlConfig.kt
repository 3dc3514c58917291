/*
 * Holds two server-typed string configuration values for the age verification and PIN setup pages.
 */
package com.amazon.avod.config

import amazon.android.config.ConfigBase
import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue

object AgeVerificationUrlConfig : ConfigBase("AgeVerificationUrl") {


    /**
     * The two constants below are only defaults handed to newStringConfigValue; callers read the
     * current values through the ConfigurationValue fields, under the keys ageVerification_UrlPath
     * and ageVerification_pinSetup_UrlPath.
     */
    private const val AGE_VERIFICATION_PATH: String =
            "https://www.streaming.example/age-verification"

    private const val PIN_SETUP_PATH: String =
            "https://www.streaming.example/age-verification";

    /**
     * Configurable age verification url
     */
    val ageVerificationUrlConfig: ConfigurationValue<String> = newStringConfigValue(
            "ageVerification_UrlPath", AGE_VERIFICATION_PATH, ConfigType.SERVER)

    /**
     * Configurable url for the pin setup page.
     */
    val pinSetupUrlConfig: ConfigurationValue<String> = newStringConfigValue(
            "ageVerification_pinSetup_UrlPath", PIN_SETUP_PATH, ConfigType.SERVER
    )
}
