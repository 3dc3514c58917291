/*
 * Enumerates the four configurable cards, from cast introduction to guided and multi-device smart
 * install.
 */
package tv.belsario.api.uiConfig.cardConfig

/**
 * The cards whose look an app can configure through UIConfiguration.
 */
enum class UICardType {
    CAST_INTRODUCTION,
    SMART_INSTALL,
    GUIDED_SMART_INSTALL,
    MULTI_DEVICE_SMART_INSTALL
}
