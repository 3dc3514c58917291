package com.norrivan.presentationcommon

/**
 * The screens that can be shown at app startup
 */
enum class StartupScreen {
    /**
     * Adding a constant breaks exhaustive when expressions over this enum until they handle it.
     */
    LOGIN,

    REGISTER,

    DEFAULT,

    DEFAULT_ENTITLED,

    OFFERS,

    REGISTER_WITH_LWA,

    CREATE_PASSWORD,
}
