/*
 * Lists the stores or channels the app may be installed from.
 */
package com.amazon.video.sdk

enum class InstallationSource {
    AMAZON_APP_STORE,
    GOOGLE_PLAY,
    SAMSUNG_GALAXY_APP_STORE,
    SYSTEM_FIRMWARE,
    AUTOMOTIVE,
    OCULUS_QUEST_STORE,
    XIAOMI_STORE
}
